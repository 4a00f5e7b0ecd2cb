package unnamed;

/**
 * PacketReader throws this on a failed read, keeping the reader's error as the cause.
 */
public class PacketParseException extends CodecException {
  public PacketParseException() {}

  public PacketParseException(String s) {
    super(s);
  }

  public PacketParseException(String s, Throwable t) {
    super(s, t);
  }
}
