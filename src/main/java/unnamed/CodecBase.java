package unnamed;

class CodecBase {

  /**
   * Writes id then kind, each as a varint. Block.end builds its prefix with this same order.
   */
  static void writeLongAndInt(ByteWriter writer, long id, int kind) {
    writer.writeVarLong(id);
    writer.writeVarInt(kind);
  }

  // Whether the two kind codes are compatible with each other.
  protected static boolean isCompatible(int tag1, int tag2) {
    // The relation is one-way: within 8 to 15 only a lower tag accepts a higher one. So
    // isCompatible(8, 10) is true and isCompatible(10, 8) is false.
    if (tag1 == tag2) {
      return true;
    }
    if (tag1 == 8
        && (tag2 == 10
            || tag2 == 12
            || tag2 == 14)) {
      return true;
    }
    if (tag1 == 9
        && (tag2 == 10
            || tag2 == 12
            || tag2 == 14
            || tag2 == 11
            || tag2 == 13
            || tag2 == 15)) {
      return true;
    }
    if (tag1 == 10 && (tag2 == 12 || tag2 == 14)) {
      return true;
    }
    if (tag1 == 11
        && (tag2 == 12
            || tag2 == 14
            || tag2 == 13
            || tag2 == 15)) {
      return true;
    }
    if (tag1 == 12 && tag2 == 14) {
      return true;
    }
    return tag1 == 13 && (tag2 == 14 || tag2 == 15);
  }
}
