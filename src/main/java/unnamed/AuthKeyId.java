package unnamed;

/**
 * The sub-certificate ID portion of a {@link CertId}.
 * <p>
 * It contains 5 bits type plus 35 bit ID, packed into the low 40 bits of a long.
 * <p>
 * The raw value must not be negative.
 */
public class AuthKeyId {


  /**
   * After a certId is converted to a sub-cert id, everything but
   * the sub-cert id portion will be lost by the bit shift, and
   * the sub-cert will be left sitting in the bottom bits of the long,
   * with no unused bits on either side of it.
   *
   * @param src
   */
  public AuthKeyId(CertId src) {
    // Example: CertId raw (2L << 58) | (10L << 23) | 5 becomes (2L << 35) | 10, giving kind 2 and
    // ID 10. No sign check is needed, since shifting a non-negative value keeps it non-negative.
    raw = src.raw >>> 23;
  }

  public AuthKeyId(long raw) {

    if (raw < 0) {
      throw new IllegalArgumentException("SubOnlyId.raw can't be negative");
    }

    this.raw = raw;
  }

  public AuthKeyId(String raw) {
    this(Long.parseLong(raw));
  }

  public final long raw;

  // The kind of subcert it is
  public int getKind() {
    return (0x1f & ((int) (raw >>> 35)));
  }

  public long getId() {
    return (raw & 0x7ffffffffL);
  }

  // For logging
  public String toString() {
    return (getKind() + "-" + getId());
  }

  /**
   * Null or empty yields null. Non-numeric text throws NumberFormatException, and a negative
   * number throws IllegalArgumentException.
   */
  public static AuthKeyId fromString(String raw) {

    if (raw == null ||
        raw.equals("")) {
      return null;
    }
    return new AuthKeyId(Long.parseLong(raw));
  }

  /**
   * Returns the positive long bits as a string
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
    if (!(obj instanceof AuthKeyId)) {
      return false;
    }

    return ((AuthKeyId) obj).raw == this.raw;
  }

  @Override
  public int hashCode() {
    return (int) (raw % 0x7fffffed);
  }
}
