/*
 * Certificate only wraps serialized bytes; the work happens in CertificateBuilder, a mutable
 * Ed25519 key holder whose keyBytes array is shared by every method: bytes 0-63 hold the private
 * part (a 64-byte hash whose first 32 bytes are the clamped scalar), 64-95 the Curve25519 public
 * key and 96-127 the Ed25519 public key. The flags hasPrivate, hasPublic and hasCurvePublic record
 * which ranges are filled, and getters fill missing ranges on demand from the private key.
 * Builders come from parsing, generation, a raw private key or hex, but only a parsed builder can
 * be encoded or built. Signing and verifying go through EdDSAEngine with SHA-512, and key
 * agreement uses Curve25519 scalar multiplication.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.i2p.crypto.eddsa.EdDSAEngine;
import net.i2p.crypto.eddsa.EdDSAPrivateKey;
import net.i2p.crypto.eddsa.EdDSAPublicKey;
import net.i2p.crypto.eddsa.math.FieldElement;
import net.i2p.crypto.eddsa.math.GroupElement;
import net.i2p.crypto.eddsa.spec.EdDSAPrivateKeySpec;
import net.i2p.crypto.eddsa.spec.EdDSAPublicKeySpec;
import org.whispersystems.curve25519.java.scalarmult;

public class Certificate {
  static final class KeyTypes {

    /**
     * Only types 3 and 4 pass, so the parsing constructor rejects every other type byte.
     */
    public static final boolean isValidKeyType(int i) {
      switch(i) {
        case KEY_TYPE_EVENT_MASTER:
          return true;
        case KEY_TYPE_EVENT:
          return true;
        default:
          return false;
      }
    }

    public static final int KEY_TYPE_EVENT = 4;
    public static final int KEY_TYPE_EVENT_MASTER = 3;
  }

  public static class CertificateBuilder {

    private CertificateBuilder(int size) {
      // this() calls reset, which nulls keyBytes, so the allocation must come after it.
      this();
      keyBytes = new byte[size];
    }

    private CertificateBuilder() {
      super();
      reset();
    }

    private void reset() {
      keyBytes = null;
      signer = null;
      verifier = null;
      hasPrivate = false;
      hasPublic = false;
      hasCurvePublic = false;
      parsed = false;
      seed = null;
      extraLength = 0;
      id = 0;
      expires = 0;
      extraData = null;
      checksum = null;
    }

    /**
     * Builds a public-only key from the first 32 decoded bytes. parsed stays false, so encode()
     * rejects the result.
     */
    static CertificateBuilder fromHex(String s) {

      CertificateBuilder ret = new CertificateBuilder();

      byte[] decoded = HexCodec.decodeToBytes(s);
      // Storage must exist before loadPublicKey writes at offset 96; the source needs at least 32
      // decoded bytes.
      ret.keyBytes = new byte[256];
      ret.loadPublicKey(decoded, 0);
      return ret;
    }

    static {
      try {
        registry = new HashMap<>();
      } catch (Exception ex) {}
    }

    void loadPrivateKey(byte source[], int offset) throws CertificateException2 {

      // The source needs 64 bytes from offset; computePublicKey then fills bytes 96-127 from the
      // scalar unless a public key is already marked present.
      System.arraycopy(source, offset, keyBytes, 0, 64);
      hasPrivate = true;

      computePublicKey();
    }

    void loadPublicKey(byte keyBytesToLoad[], int srcLoc) {
      System.arraycopy(keyBytesToLoad, srcLoc, keyBytes, 96, 32);
      hasPublic = true;
    }

    

    /**
     * Reads, in order: varint type, 32-byte public key, a 64-byte private key only for type 3,
     * id and expires as longs, varint extra length, the extra bytes, then a 64-byte checksum.
     * Trailing bytes, truncation or a bad varint all become EncodingException.
     */
    public CertificateBuilder(byte bytes[]) throws CertificateException2 {

      reset();
      // Allocated after reset for the same reason as in the sized constructor.
      keyBytes = new byte[256];

      try {
        ByteReader ptr = new ByteReader(bytes);
        int keyType = ptr.readVarInt();

        if (KeyTypes.isValidKeyType(keyType)) {} else {
          throw new EncodingException("bad type");
        }

        // Load public key
        loadPublicKey(ptr.readBytes(32), 0);

        // Only type 3 carries the 64-byte private part, so a type 4 record goes straight from the
        // public key to the id.
        if (keyType == Certificate.KeyTypes.KEY_TYPE_EVENT_MASTER) {
          setPrivateKey(ptr.readBytes(64));

          hasPrivate = true;
        }

        id = ptr.readLong();
        expires = ptr.readLong();

        // A zero length reads nothing and leaves extraData null.
        extraLength = ptr.readVarInt();

        if (extraLength > 0) {
          extraData = ptr.readBytes(extraLength);
        }

        checksum = ptr.readBytes(64);

        // Trailing bytes after the checksum are rejected just like truncation.
        if (!ptr.isEnd()) {
          throw new EncodingException("bad key");
        }
      } catch (TruncatedDataException ex) {
        throw new EncodingException("bad key");
      } catch (MalformedVarIntException ex2) {
        throw new EncodingException("bad key");
      }

      // Reached only after every field was read, so encode() works only for fully parsed input.
      parsed = true;
    }

    /**
     * New keys use 128-byte storage, enough for all three key ranges. They are not marked parsed,
     * so encode() throws for them.
     */
    public static CertificateBuilder generate() throws CertificateException2 {

      // 128 bytes cover the private, Curve25519 and Ed25519 ranges exactly.
      CertificateBuilder ret = new CertificateBuilder(128);
      ret.generateKey();
      return ret;
    }

    private void clampAndHash(byte seedBytes[]) throws CertificateException2 {
      // The 64-byte SHA-512 of the seed fills the private range, then byte 0 loses its low three
      // bits and byte 31 ends with bit 7 clear and bit 6 set; e.g. byte 31 of 0xff becomes 0x3f,
      // then 0x7f.
      CertificateHasher.digestInto(keyBytes, 0, 64, seedBytes);
      keyBytes[0] &= 0xf8;
      keyBytes[31] &= 0x3f;
      keyBytes[31] |= 0x40;
      hasPrivate = true;
    }

    private void generateKey() throws CertificateException2 {

      byte randomBytes[] = null;

      try {
        randomBytes = new byte[47];
        CertificateHasher.secureRandom.nextBytes(randomBytes);

        clampAndHash(randomBytes);
        computePublicKey();
      } finally {
        // Runs even if hashing or public key derivation throws.
        ByteWiper.wipe(randomBytes);
      }
    }

    protected EdDSAPublicKey getVerifier() throws CertificateException2 {

      if (!hasPublic) {
        throw new CertificateException2("need public key");
      }

      if (verifier == null) {
        // Built once from bytes 96-127 and cached for later calls.
        verifier = new EdDSAPublicKey(new EdDSAPublicKeySpec(HexCodec.copyRange(keyBytes, 96, 32), CertificateHasher.ed25519Spec));
      }

      return verifier;
    }

    protected boolean hasPublic;

    protected EdDSAPrivateKey getSigner() throws CertificateException2 {

      if (!hasPrivate) {
        throw new CertificateException2("need private key");
      }

      if (signer == null) {

        // The spec gets no seed, only the stored 64-byte hash, its first-half scalar and the
        // public point scalar times base, and is cached after the first call.
        byte[] expanded = HexCodec.copyRange(keyBytes, 0, 64);
        byte[] scalar = HexCodec.copyRange(keyBytes, 0, 32);

        GroupElement publicPoint = CertificateHasher.groupSpec.getB().scalarMultiply(scalar);
        signer = new EdDSAPrivateKey(new EdDSAPrivateKeySpec(null, expanded, scalar, publicPoint, CertificateHasher.ed25519Spec));
      }

      return signer;
    }

    public int sign(byte[] bytes, int offset, int length, byte[] destsignature, int destoffset) throws CertificateException2 {

      EdDSAEngine signatureengine;
      int written;

      try {
        // A fresh engine per call keeps calls independent; any failure, including a missing
        // private key, is wrapped in CertificateException2.
        MessageDigest messagedigest = MessageDigest.getInstance("SHA-512");
        signatureengine = new EdDSAEngine(messagedigest);
        signatureengine.initSign(getSigner());
        signatureengine.update(bytes, offset, length);

        written = signatureengine.sign(destsignature, destoffset, 64);
      } catch (Throwable throwable) {
        throw new CertificateException2(throwable);
      }
      return written;
    }

    public boolean verify(byte[] data, int offset, int length, byte[] signature, int signatureOffset) throws CertificateException2 {

      if (data == null) {
        throw new CertificateException2("No data to verify");
      }

      if (signature == null) {
        throw new CertificateException2("No signature to verify");
      }

      // At least 64 bytes must follow the offset; e.g. a 100-byte array at offset 40 leaves 60 and
      // is rejected.
      if (signature.length - signatureOffset < 64) {
        throw new CertificateException2("Signatyure too short");
      }

      try {

        byte[] signatureBytes = HexCodec.copyRange(signature, signatureOffset, 64);
        MessageDigest messagedigest = MessageDigest.getInstance("SHA-512");
        EdDSAEngine signatureengine = new EdDSAEngine(messagedigest);
        signatureengine.initVerify(getVerifier());
        signatureengine.update(data, offset, length);

        // A mismatch returns false; only errors throw.
        return signatureengine.verify(signatureBytes);
      } catch (Exception ex) {
        throw new CertificateException2(ex);
      }
    }

    public byte[] getPublicKey() throws CertificateException2 {

      byte[] publicKeyBytes = new byte[32];
      // Fills the public range from the private key when needed, so this throws if the builder has
      // neither.
      computePublicKey();
      System.arraycopy(keyBytes, 96, publicKeyBytes, 0, 32);
      return publicKeyBytes;
    }

    public void computePublicKey() throws CertificateException2 {

      // A public key already marked present is returned as is, without checking it against the
      // private key.
      if (hasPublic) {
        return;
      }

      if (hasPrivate) {

        byte[] publicBytes = null;
        byte[] scalar = null;

        try {
          scalar = HexCodec.copyRange(keyBytes, 0, 32);
          // The encoded point's first 32 bytes go to the Ed25519 range; the temporary scalar and
          // encoding are zeroed either way.
          publicBytes = CertificateHasher.groupSpec.getB().scalarMultiply(scalar).toByteArray();
          System.arraycopy(publicBytes, 0, keyBytes, 96, 32);
          hasPublic = true;
        } finally {
          ByteWiper.wipe(scalar);
          ByteWiper.wipe(publicBytes);
        }
      } else {
        throw new CertificateException2("need private key");
      }
    }

    public void computeCurvePublic() throws CertificateException2 {

      if (hasCurvePublic) {
        return;
      }

      if (hasPrivate) {

        byte[] curvePublic = new byte[32];
        // With a private key the Curve25519 public key is the scalar times the base point u = 9,
        // read from the start of keyBytes.
        scalarmult.crypto_scalarmult(curvePublic, keyBytes, CertificateHasher.basePoint);
        System.arraycopy(curvePublic, 0, keyBytes, 64, 32);
        hasCurvePublic = true;
        return;
      }

      if (!hasPublic) {
        throw new CertificateException2("cannot calculate curve25519 public key");
      }

      // Convert the Edwards public point to its Montgomery u-coordinate: (Z + Y) / (Z - Y)
      GroupElement point = CertificateHasher.ed25519Curve.createPoint(HexCodec.copyRange(keyBytes, 96, 32), false);
      // Y and Z are projective coordinates with y = Y/Z, so this equals (1 + y) / (1 - y) without
      // first dividing by Z.
      FieldElement montgomery = point.getZ().subtract(point.getY()).invert().multiply(point.getZ().add(point.getY()));

      byte[] converted = CertificateHasher.littleEndianEncoding.encode(montgomery);

      System.arraycopy(converted, 0, keyBytes, 64, 32);
      hasCurvePublic = true;
    }

    public int getCurvePublicKey(byte[] destination, int offset, int length) throws CertificateException2 {

      if (!hasCurvePublic) {
        computeCurvePublic();
      }

      // Only a full 32-byte key can be copied; the check runs after computing, so the cached value
      // is stored even when the length is rejected.
      if (length != 32) {
        throw new CertificateException2("invalid length requested for public key");
      }

      System.arraycopy(keyBytes, 64, destination, offset, length);
      return length;
    }

    public int agree(CertificateBuilder other, byte[] destKeys, int offset, int length) throws CertificateException2 {

      if (!hasPrivate && !other.hasPrivate) {
        throw new CertificateException2("need one private key to calculate shared secret");
      }

      // Curve25519 agreement is symmetric, so swapping roles gives the same secret when only the
      // other side holds a private key.
      if (!hasPrivate) {
        return other.agree(this, destKeys, offset, length);
      }

      if (length != 32) {
        throw new CertificateException2("invalid length requested for public key");
      }

      byte[] otherCurvePublic = new byte[32];
      byte[] s = new byte[32];

      other.getCurvePublicKey(otherCurvePublic, 0, 32);
      // Multiplies this side's scalar by the other side's Curve25519 public key; the raw result is
      // copied out and the temporary wiped.
      scalarmult.crypto_scalarmult(s, keyBytes, otherCurvePublic);
      System.arraycopy(s, 0, destKeys, offset, length);
      ByteWiper.wipe(s);

      return length;
    }

    public byte[] sharedSecret(CertificateBuilder other) throws CertificateException2 {

      byte secret[] = new byte[32];
      agree(other, secret, 0, 32);
      return secret;
    }

    public byte[] getRawPrivate() {
      return HexCodec.copyRange(keyBytes, 0, 64);
    }

    public void setPrivateKey(byte[] privateKey) {
      System.arraycopy(privateKey, 0, keyBytes, 0, 64);
      hasPrivate = true;
    }

    public byte[] encode() throws CertificateException2 {

      ByteWriter out = new ByteWriter();

      if (!parsed) {
        throw new CertificateException2("bad key type");
      }

      int keytype;
      // The type follows the current private-key flag, not the parsed type: a type 4 record given
      // a private key through setPrivateKey is written back as type 3 with its private bytes.
      if (hasPrivate) {
        keytype = KeyTypes.KEY_TYPE_EVENT_MASTER;
      } else {
        keytype = KeyTypes.KEY_TYPE_EVENT;
      }

      out.writeVarInt(keytype);
      out.writeBytes(getPublicKey());

      if (keytype == KeyTypes.KEY_TYPE_EVENT_MASTER) {
        out.writeBytes(getRawPrivate());
      }

      out.writeLong(id);
      out.writeLong(expires);
      // Written even when zero, matching the read order of the parsing constructor.
      out.writeVarInt(extraLength);

      if (extraLength > 0) {
        out.writeBytes(extraData);
      }

      out.writeBytes(checksum);
      return out.copyBytes();
    }

    public long getCreated() {

      // Returns the same first long as getId.
      return id;
    }

    /**
     * The certificate's own CertId raw value, which the server issues in the first long.
     */
    public long getId() {

      return id;
    }

    /**
     * The serialized form as a Certificate; throws like encode() for a builder that was not parsed.
     */
    public Certificate build() throws CertificateException2 {

      return new Certificate(encode());
    }

    public byte[] getExtraData() {

      return HexCodec.copy(extraData);
    }

    public static CertificateBuilder fromRawPrivate(byte privateBytes[]) throws CertificateException2 {

      CertificateBuilder key = new CertificateBuilder(128);
      // Loading the private key also derives the Ed25519 public key.
      key.loadPrivateKey(privateBytes, 0);
      return key;
    }

    protected boolean hasPrivate;

    protected boolean hasCurvePublic;

    protected byte keyBytes[];

    protected byte seed[];

    protected long id;

    protected long expires;

    protected EdDSAPublicKey verifier;
    protected EdDSAPrivateKey signer;

    protected byte extraData[];
    protected int extraLength;

    protected byte checksum[];

    protected boolean parsed;

    protected static Map<UUID, CertificateBuilder> registry;
  }

  /**
   * Serialized certificate bytes, as encode() gives them.
   */
  final byte[] encoded;

  /**
   * Only reachable through build, so every instance holds bytes that encode() produced.
   */
  private Certificate(byte[] encoded) {
    this.encoded = encoded;
  }

  /**
   * A public-only builder created when the class loads; it can verify and agree but encode() and
   * build() throw for it.
   */
  public static CertificateBuilder rootKey = CertificateBuilder.fromHex("5bbfc7319e7b01409aecccf478df7482e406371cc73318b4c77f347ed38d6e68");
}
