package unnamed;

/**
 * Reads varint-encoded values and raw bytes from a ByteReader.
 */
public class CodecReader extends CodecBase {

  protected final ByteReader input;

  public CodecReader(byte[] b) {
    input = new ByteReader(b);
  }

  public CodecReader(ByteReader reader) {
    this.input = reader;
  }

  /**
   * Each read method rethrows the reader's varint or truncation error as a PacketParseException
   * with an empty message and the original as cause.
   */
  public int readInt32() throws PacketParseException {
    try {
      return input.readVarInt();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public long readInt64() throws PacketParseException {
    try {
      return input.readVarLong();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Decodes through the reader's signed varint form, unlike readInt32, which uses readVarInt.
   */
  public int readUInt32() throws PacketParseException {
    try {
      return input.readSignedVarInt();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public long readUInt64() throws PacketParseException {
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
   * Makes the same varint call as readInt64.
   */
  public long readFixed64() throws PacketParseException {
    try {
      return input.readVarLong();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Makes the same varint call as readInt32.
   */
  public int readFixed32() throws PacketParseException {
    try {
      return input.readVarInt();
    } catch (MalformedVarIntException e) {
      throw new PacketParseException("", e);
    }
  }

  public byte readRawByte() throws PacketParseException {
    try {
      return input.readByte();
    } catch (TruncatedDataException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Returns a new reader over the next size bytes, taken as a slice. If fewer remain, the
   * truncation becomes a PacketParseException.
   */
  public CodecReader readMessage(int size) throws PacketParseException {
    try {
      return new CodecReader(input.slice(size));
    } catch (TruncatedDataException e) {
      throw new PacketParseException("", e);
    }
  }

  /**
   * Makes the same call as readBytes.
   */
  public byte[] readRawBytes(int size) throws PacketParseException {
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
   * Unlike the read methods, declares no PacketParseException, and nothing from skip is wrapped.
   */
  public void skipBytes(int size) {
    input.skip(size);
  }
}
