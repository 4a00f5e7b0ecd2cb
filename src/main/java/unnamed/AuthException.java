/*
 * Authentication failure reported as a WrappedPacketException, with or without a message.
 */
package unnamed;

public class AuthException extends WrappedPacketException {

    public AuthException() {
    }

    public AuthException(final String msg) {
        super(msg);
    }
}
