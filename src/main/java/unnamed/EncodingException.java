/*
 * Exception for encoding problems, carrying only a message.
 */
package unnamed;

public class EncodingException extends CertificateException2 {

  public EncodingException(final String message) {
    super(message);
  }
}
