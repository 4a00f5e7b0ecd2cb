/*
 * Decrypts data sealed with a Curve25519 shared secret: agreement between the two builders gives
 * the secret, HexCodec.pbkdf2 derives keys from it with the salt, and AesCbc reads them as a
 * 32-byte key plus 16-byte IV.
 */
package unnamed;

public class SharedDecrypt {
  
  public static byte[] decryptWithAgreement(byte[] cipherText, byte[] salt, Certificate.CertificateBuilder keypair, Certificate.CertificateBuilder partner) throws CertificateException2
  {
    // Padding only shrinks the plaintext, so the ciphertext length is enough room.
    byte[] output = new byte[cipherText.length];
    byte[] derivedKeys = null;
    byte[] secret = null;
    
    try
    {
      secret = keypair.sharedSecret(partner);
      
      derivedKeys = HexCodec.pbkdf2(salt, secret, 16, 48);
      int length = AesCbc.decrypt(output, 0, cipherText, derivedKeys);
      
      return HexCodec.copyPrefix(output, length);
    }
    catch (CertificateException2 ex)
    {
      // Partial plaintext is zeroed before rethrowing; the finally block wipes the secret and keys
      // on every path.
      ByteWiper.wipe(output);
      throw ex;
    }
    finally
    {
      ByteWiper.wipe(derivedKeys);
      ByteWiper.wipe(secret);
    }
  }
}
