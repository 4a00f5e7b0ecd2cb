package unnamed;

/**
 * Checked exception with optional message and cause; PacketParseException extends it, so reads
 * must declare or handle it.
 */
public class CodecException extends Exception {

  public CodecException() {}

  public CodecException(String message) {
    super(message);
  }

  public CodecException(String message, Throwable cause) {
    super(message, cause);
  }
}
