package unnamed;

/**
 * Contains the identifying bits of a certificate.
 * <p>
 * Certificate IDs pack their fields into a long:
 * 5 bit type (bits 58-62), 35 bit ID (bits 23-57) and 23 bit frame number (bits 0-22).
 * <p>
 * The raw value must not be negative.
 */
public class CertId {
  public final long raw;

  /**
   * Copy constructor.
   * @param src
   */
  public CertId(CertId src) {
    // No sign check, since src.raw was checked when src was built.
    this.raw = src.raw;
  }

  /**
   * Constructor copies a passed-in 64-bit id.
   *
   * @param rawId the raw ID
   *
   * @throws IllegalArgumentException if rawId is negative
   */
  public CertId(long rawId)
  {
    if (rawId < 0) {
      throw new IllegalArgumentException("SubCertId.raw can't be negative");
    }

    this.raw = rawId;
  }

  /**
   * Drops the 23 frame bits, keeping type and ID.
   */
  public AuthKeyId getSubOnlyId() {
    return new AuthKeyId(this);
  }

  /**
   * The host of the server shard that serves this id.
   */
  public String getHost() {
    return Strings.buildHostName(getSubOnlyId());
  }

  /**
   * The frame number, the lowest 23 bits.
   * @return the frame number
   */
  public int getFrame()
  {
    return 0x7fffff & ((int) raw);
  }

  /**
   * The type of cert this id points to.
   * @return the cert type
   */
  public int getType()
  {
    // Bit 63 is always zero because negative values are rejected, so 5 bits from bit 58 cover the
    // rest.
    return (0x1f & ((int) (raw >>> 58)));
  }

  /**
   * The ID component of the cert ID
   * @return the id
   */
  public long getCertId()
  {
    // Example: raw = (2L << 58) | (10L << 23) | 5 gives type 2, ID 10, frame 5, printed as
    // "2-10-5".
    return ((raw >>> 23) & 0x7ffffffffL);
  }

  // For logging
  public String toString()
  {
    return (getType() + "-" + getCertId() + "-" + getFrame());
  }

  /**
   * Reads a {@link CertId} from the parser and returns it.
   *
   * @return the {@link CertId} object, or null if cert id was all zeros
   * @throws TruncatedDataException if there are no bytes left to read
   */
  public static CertId readFrom(ByteReader parser) throws TruncatedDataException {
    long cert_id = parser.readLong();

    // An all-zero long means no id and yields null.
    if (cert_id == 0) {
      return null;
    }

    return new CertId(cert_id);
  }

  /**
   * Returns the raw value as a decimal string.
   * @return
   */
  public String toIdString() {
    return Long.toString(raw);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof CertId)) {
      return false;
    }

    return ((CertId) obj).raw == this.raw;
  }

  @Override
  public int hashCode() {
    // raw is never negative, so the remainder lies in [0, 0x7fffffec] and fits an int without a
    // sign change.
    return (int) (raw % 0x7fffffed);
  }
}
