/*
 * Scans raw byte buffers for packet framing and plain varints. findPacketEnd looks for a header
 * byte with its top bit clear, followed by the marker 0x18 and a varint length of at most four
 * bytes. It returns the offset just past the packet. decodeVarint64 reads one unsigned varint of
 * up to nine bytes starting at offset 0. Both return -1 when the data ends too soon and -2 on a
 * bad marker or an over-long varint.
 */
package unnamed;

public class PacketIds {

  public static int findPacketEnd(byte[] buffer, int size) {
    for (int i = 0; i < size; i++) {
      // Bytes 0x80 and above read as negative and are skipped. The first byte from 0x00 to 0x7F
      // starts the header, and every path after it returns.
      if (buffer[i] >= 0) {
         if (++i == size) {
           return -1;
         }
         if (buffer[i++] != 0x18) {
           return -2;
         }
         if (i == size) {
           return -1;
         }
         // The length is little-endian 7-bit groups. Header 05 18 03 gives curLength 3 with i at
         // 3, returning 6. Length bytes 96 01 give 22 + (1 << 7) = 150.
         int curByte = buffer[i++];
         int curLength = curByte & 0x7F;
         if (curByte >= 0) {
           // The result can exceed size, since only the header has to be present in the buffer.
           return i + curLength;
         }
         if (i == size) {
           return -1;
         }
         curByte = buffer[i++];
         curLength += (curByte & 0x7F) << 7;
         if (curByte >= 0) {
           return i + curLength;
         }
         if (i == size) {
           return -1;
         }
         curByte = buffer[i++];
         curLength += (curByte & 0x7F) << 14;
         if (curByte >= 0) {
           return i + curLength;
         }
         if (i == size) {
           return -1;
         }
         curByte = buffer[i++];
         curLength += (curByte & 0x7F) << 21;
         if (curByte >= 0) {
           return i + curLength;
         }
         // A fifth length byte is refused, capping lengths at 28 bits.
         return -2;
      }
    }
    // Reached when size is 0 or every byte has its top bit set.
    return -1;
  }

  public static long decodeVarint64(byte[] buffer) {
    // Decodes from index 0 across the whole array.
    return decodeVarint64(buffer, buffer.length);
  }

  public static long decodeVarint64(byte[] buffer, int size) {
      int p_pos = 0;
      // Each size check returns -1 when the varint would run past the first size bytes, even if
      // the array holds more.
      if (size == 0) {
        return -1;
      }
      int curByte = buffer[p_pos++];
      // Example: bytes AC 02 give 0x2C = 44, then 44 + (2 << 7) = 300.
      long curLength = curByte & 0x7FL;
      if (curByte >= 0) {
        return curLength;
      }
      if (1 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 7;
      if (curByte >= 0) {
        return curLength;
      }
      if (2 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 14;
      if (curByte >= 0) {
        return curLength;
      }
      if (3 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 21;
      if (curByte >= 0) {
        return curLength;
      }
      if (4 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 28;
      if (curByte >= 0) {
        return curLength;
      }
      if (5 == size) {
        return -1;
      }

      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 35;
      if (curByte >= 0) {
        return curLength;
      }

      if (6 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 42;
      if (curByte >= 0) {
        return curLength;
      }

      if (7 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 49;
      if (curByte >= 0) {
        return curLength;
      }
      if (8 == size) {
        return -1;
      }
      curByte = buffer[p_pos++];
      curLength += (curByte & 0x7FL) << 56;
      if (curByte >= 0) {
        return curLength;
      }
      // A continuation bit on the ninth byte is rejected. Nine 7-bit groups hold at most 63 bits,
      // so a decoded value is never negative and cannot be confused with -1 or -2.
      return -2;
  }
}
