package unnamed;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import net.i2p.crypto.eddsa.math.Curve;
import net.i2p.crypto.eddsa.math.Field;
import net.i2p.crypto.eddsa.math.ed25519.Ed25519LittleEndianEncoding;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveSpec;
import net.i2p.crypto.eddsa.spec.EdDSANamedCurveTable;
import net.i2p.crypto.eddsa.spec.EdDSAParameterSpec;

/**
 * Shared curve parameters and helpers, set up once when the class loads. If any setup step throws,
 * the failure is logged and the JVM exits with status 0.
 */
public class CertificateHasher {

  /**
   * Name of the security provider used for digests and ciphers; null uses the default.
   */
  static private String provider = "BC";

  /**
   * Curve25519 base point, u = 9 encoded little-endian in 32 bytes.
   */
  static final byte[] basePoint = new byte[32];
  static final Field curveParams;
  static final EdDSANamedCurveSpec ed25519Spec;
  static final MessageDigest sha512;
  static final Curve ed25519Curve;
  static final Ed25519LittleEndianEncoding littleEndianEncoding;
  static final SecureRandom secureRandom;
  static final EdDSAParameterSpec groupSpec;

  static {
    basePoint[0] = 9;

    EdDSANamedCurveSpec spec = null;
    MessageDigest digest = null;
    Field params = null;
    Curve curve = null;
    Ed25519LittleEndianEncoding encoding = null;
    SecureRandom random = null;
    EdDSANamedCurveSpec group = null;

    // Locals collect the results so each static final field is assigned exactly once after the
    // try, as Java requires.
    try {
      spec = EdDSANamedCurveTable.getByName("ed25519-sha-512");

      digest = MessageDigest.getInstance("SHA-512");

      params = new Field(256, HexCodec.decodeToBytes("edffffffffffffffffffffffffffffffffffffffffffffffffffffffffffff7f"), new Ed25519LittleEndianEncoding());

      curve = new Curve(params,
          HexCodec.decodeToBytes("a3785913ca4deb75abd841414d0a700098e879777940c78c73fe6f2bee6c0352"),
          params.fromByteArray(HexCodec.decodeToBytes("b0a00e4a271beec478e42fad0618432fa7d7fb3d99004d2b0bdfc14f8024832b")));

      encoding = new Ed25519LittleEndianEncoding();

      SecureRandom newRandom = new SecureRandom();
      ProviderInstaller.install();
      group = EdDSANamedCurveTable.getByName("ed25519-sha-512");
      random = newRandom;
    } catch (Throwable throwable) {
      error(throwable);
    }

    curveParams = params;
    ed25519Spec = spec;
    sha512 = digest;
    ed25519Curve = curve;
    littleEndianEncoding = encoding;
    secureRandom = random;
    groupSpec = group;
  }

  /**
   * Affects only digests and ciphers requested afterwards. Null selects the platform default
   * provider.
   */
  public static void init(String provider) {
    CertificateHasher.provider = provider;
  }
  
  private static void error(Throwable t)
  {
    AppLog.error("CryptoNgin", "==== FAILED TO INITIALIZE CryptoNgin ====");
    AppLog.error("CryptoNgin", t.getClass().getName() + ": " + t.getMessage());
    t.printStackTrace();
    System.exit(0);
  }

  /**
   * Returns a digest for a particular algorithm and security crypto security provider
   * 
   * @param algorithm the algorithm the digest is needed for
   * @return the digest corresponding to the algorithm and provider
   * 
   * @throws NoSuchAlgorithmException
   * @throws NoSuchProviderException
   */
  static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException
  {
    // With the default "BC", that provider must be registered, or NoSuchProviderException is
    // thrown.
    if (provider != null)
    {
      return MessageDigest.getInstance(algorithm, provider);
    }
     
    return MessageDigest.getInstance(algorithm);
  }
  
  /**
   * Returns a cipher for a particular algorithm and security crypto security provider
   * 
   * @param algorithm the algorithm the cipher is needed for
   * @return the cipher corresponding to the algorithm and provider
   * 
   * @throws NoSuchAlgorithmException
   * @throws NoSuchProviderException
   * @throws NoSuchPaddingException 
   */
  static Cipher getCipher(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException
  {
    if (provider != null)
    {
      return Cipher.getInstance(algorithm, provider);
    }
     
    return Cipher.getInstance(algorithm);
  }
  
  /**
   * Creates a 512-bit digest of the submitted data
   * 
   * @param data the data to hash
   * @return the digest of the hashed data
   * @throws CertificateException2
   */
  public static byte[] hash512(byte[] data) throws CertificateException2
  {
    byte[] hash = new byte[64];
    
    digestRange(hash, 0, 64, data, 0, data.length);
    return hash;
  }
  
  /**
   * SHA-512 of the serialized certificate, its fingerprint.
   */
  public static byte[] hash(Certificate cert) throws CertificateException2
  {
    return hash512(cert.encoded);
  }

  /**
   * Writes the SHA-512 of the whole source at destStart. destLength must be at least 64 or
   * DigestException is wrapped and thrown. Returns 64.
   */
  static public int digestInto(byte[] data, int destStart, int destLength, byte[] source) throws CertificateException2
  {
    try
    {
      // A new digest each call, so concurrent callers share no state.
      MessageDigest digest = getDigest("SHA-512");
      digest.update(source);
      return digest.digest(data, destStart, destLength);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new CertificateException2(e);
    }
    catch (NoSuchProviderException e)
    {
      throw new CertificateException2(e);
    }
    catch (DigestException e)
    {
      throw new CertificateException2(e);
    }
  }
  
  /**
   * Same as digestInto, but hashes only srcLength bytes starting at srcStart.
   */
  public static int digestRange(byte[] data, int destStart, int destLength, byte[] source, int srcStart, int srcLength) throws CertificateException2
  {
    try
    {
      MessageDigest digest = getDigest("SHA-512");
      digest.update(source, srcStart, srcLength);
      return digest.digest(data, destStart, destLength);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new CertificateException2(e);
    }
    catch (NoSuchProviderException e)
    {
      throw new CertificateException2(e);
    }
    catch (DigestException e)
    {
      throw new CertificateException2(e);
    }
  }
}
