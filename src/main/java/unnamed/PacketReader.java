/*
 * Decodes varints, tags, kinds and byte runs from a ByteReader. Each MalformedVarIntException or
 * TruncatedDataException becomes a PacketParseException with the original error as its cause.
 * readTag then readType match the id-then-kind order that CodecBase.writeLongAndInt writes. In a
 * PacketWriter.Block prefix, the body length follows as a plain varint, read with readInt.
 */
package unnamed;

/**
 * Reads varint-encoded values and raw bytes from a ByteReader.
 */
public class PacketReader extends CodecBase {

  /**
   * The byte[] constructor wraps the array in a new ByteReader; the other uses the caller's reader
   * as given.
   */
  protected final ByteReader input;

  public PacketReader(byte[] b) {
    input = new ByteReader(b);
  }

  public PacketReader(ByteReader reader) {
    this.input = reader;
  }

  public int readInt() throws PacketParseException {
    try {
      return input.readVarInt();
    } catch (MalformedVarIntException e) {
      // The message is left empty; the wrapped ByteReader exception carries the detail.
      throw new PacketParseException("", e);
    }
  }

  public long readLong() throws PacketParseException {
    try {
      return input.readVarLong();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public int readSignedInt() throws PacketParseException {
    try {
      return input.readSignedVarInt();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public long readSignedLong() throws PacketParseException {
    try {
      return input.readSignedVarLong();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public byte[] readBytes(int length) throws PacketParseException {
    try {
      return input.readBytes(length);
    } catch (TruncatedDataException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Same decoding as readLong: the id written by writeTag is a varlong.
   */
  public long readTag() throws PacketParseException {
    try {
      return input.readVarLong();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Reads the kind varint that follows the id.
   */
  public int readType() throws PacketParseException {
    try {
      return input.readVarInt();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public byte readByte() throws PacketParseException {
    try {
      return input.readByte();
    } catch (TruncatedDataException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Returns a child reader over the next size bytes, such as a Block body read after its length.
   */
  public PacketReader slice(int size) throws PacketParseException {
    try {
      return new PacketReader(input.slice(size));
    } catch (TruncatedDataException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Same call as readBytes.
   */
  public byte[] readRaw(int size) throws PacketParseException {
    try {
      return input.readBytes(size);
    } catch (TruncatedDataException e) {
      throw new PacketParseException("", e);
    }
  }

  public boolean isAtEnd() {
    return input.isEnd();
  }

  /**
   * Unlike the reads, skip and isAtEnd throw no checked exception; size passes straight to
   * ByteReader.
   */
  public void skip(int size) {
    input.skip(size);
  }
}
