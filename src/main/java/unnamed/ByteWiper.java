/*
 * Zeroes a byte array in place, skipping null; returns null.
 */
package unnamed;

import java.util.Arrays;

public class ByteWiper {

  public static byte[] wipe(byte[] array) {
    if (array != null)
      Arrays.fill(array, (byte) 0);
    return null;
  }
}
