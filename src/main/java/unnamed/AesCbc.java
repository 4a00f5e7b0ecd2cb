package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbc {


  /**
   * Decrypts the whole cipherText. destText needs room for cipherText.length bytes from
   * destOffset. Returns the plaintext length after padding is removed.
   */
  public static int decrypt(byte[] destText, int destOffset, byte[] cipherText, byte[] key) throws CertificateException2 {

    return crypt(destText, destOffset, cipherText, 0, cipherText.length, key, Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding");
  }

  // keyAndIv holds the 32-byte AES key followed by the 16-byte IV
  static int crypt(byte[] paddedText, int offset, byte[] cipherIV, int sourceOffset, int sourceLength, byte[] keyAndIv, int opmode, String mAlgorithm) throws CertificateException2 {

    int size;

    try {

      Cipher cipher = CertificateHasher.getCipher(mAlgorithm);
      cipher.init(opmode, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
      size = cipher.update(cipherIV, sourceOffset, sourceLength, paddedText, offset);
      // doFinal appends after the bytes update already wrote.
      int outputSize = cipher.doFinal(paddedText, offset + size);
      size += outputSize;

    } catch (Exception ex) {
      throw new CertificateException2(ex);
    }

    return size;
  }
}
