/*
 * Decrypts AES-CBC data with PKCS5 padding into a caller's buffer, taking the key and IV from one
 * array; any provider, key or padding failure is rethrown as CertificateException2.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbc {


  public static int decrypt(byte[] destText, int destOffset, byte[] cipherText, byte[] key) throws CertificateException2 {

    return crypt(destText, destOffset, cipherText, 0, cipherText.length, key, Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding");
  }

  // keyAndIv holds the 32-byte AES key followed by the 16-byte IV
  static int crypt(byte[] output, int offset, byte[] input, int sourceOffset, int sourceLength, byte[] keyAndIv, int opmode, String algorithm) throws CertificateException2 {

    int size;

    try {

      Cipher cipher = CertificateHasher.getCipher(algorithm);
      cipher.init(opmode, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
      size = cipher.update(input, sourceOffset, sourceLength, output, offset);
      // doFinal writes after the bytes update already produced and strips the padding, so the sum
      // is the plaintext length; e.g. 32 ciphertext bytes whose last block is all padding give 16.
      size += cipher.doFinal(output, offset + size);

    } catch (Exception ex) {
      throw new CertificateException2(ex);
    }

    return size;
  }
}
