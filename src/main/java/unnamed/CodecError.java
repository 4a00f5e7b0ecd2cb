/*
 * Error subclass with an optional message, so callers need not declare or catch it.
 */
package unnamed;

public class CodecError extends Error {
  public CodecError() {}

  public CodecError(String msg) {
    super(msg);
  }
}
