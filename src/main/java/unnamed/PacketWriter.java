package unnamed;

/**
 * Writes varint-encoded values and raw bytes into a ByteWriter.
 */
public class PacketWriter extends CodecBase {

  /**
   * Blocks read this buffer's size and insert their prefixes into it directly, so every write has
   * to go through this one buffer.
   */
  protected final ByteWriter buffer = new ByteWriter();

  /**
   * Counts Groups opened on this writer and not yet closed. toByteArray refuses to run while it is
   * nonzero.
   */
  protected int openCount = 0;

  public void writeString(String value) {
    buffer.write(HexCodec.utf8Bytes(value));
  }

  /**
   * Writes the same id-and-kind pair that a Block puts in front of its content, but with no length
   * after it.
   */
  void writeTag(long id, int kind) {
    writeLongAndInt(buffer, id, kind);
  }

  void writeInt(int i) {
    buffer.writeVarInt(i);
  }

  void writeSignedInt(int value) {
    buffer.writeSignedVarInt(value);
  }

  void writeSignedLong(long i) {
    buffer.writeSignedVarLong(i);
  }

  void writeLong(long i) {
    buffer.writeVarLong(i);
  }

  void writeByte(byte b) {
    buffer.writeByte(b);
  }

  void writeBytes(byte[] b) {
    buffer.write(b);
  }

  /**
   * Throws while any Block is open, because its prefix has not been inserted yet.
   */
  public byte[] toByteArray() {
    if (openCount != 0) {
      throw new Error("encoding erorr");
    }
    return buffer.copyBytes();
  }

  /**
   * On close, inserts the id, kind and length in front of the bytes written to the parent
   * since this group was opened.
   */
  public static class Block extends CodecBase {

    protected final long id;
    protected final int kind;
    protected PacketWriter parent;
    protected final int startIndex;

    public Block(PacketWriter parent, long id, int kind) {
      if (parent == null) {
        throw new Error("parent required");
      }
      this.id = id;
      this.kind = kind;
      this.parent = parent;
      // Content starts here: everything written to the parent after this point belongs to the
      // group.
      this.startIndex = parent.buffer.size();
      // A Block whose end() is never called keeps the count above zero, so toByteArray throws on
      // this writer from then on.
      parent.openCount++;
    }

    public void end() {
      PacketWriter p = parent;
      if (p == null) {
        throw new Error("can't close twice");
      }
      // The prefix is id, kind and content length as varints, inserted at startIndex. Nested
      // groups must close innermost first, or an inner startIndex is shifted and a length misses
      // an inner prefix.
      int length = p.buffer.size() - startIndex;
      // The prefix is encoded into its own buffer so that it can be inserted in one step once all
      // its varints are written.
      ByteWriter preBuffer = new ByteWriter();
      writeLongAndInt(preBuffer, id, kind);
      preBuffer.writeVarInt(length);
      p.buffer.insertBytes(startIndex, preBuffer.copyBytes());
      // The count drops only after the prefix is in place, so toByteArray cannot copy a buffer
      // that is missing a prefix.
      p.openCount--;
      // Clearing parent makes a second close throw instead of inserting another prefix.
      parent = null;
    }
  }
}
