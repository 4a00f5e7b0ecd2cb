/*
 * AuthException subtype with the same two constructors, with or without a message.
 */
package unnamed;

public class TransientAuthException extends AuthException {

    public TransientAuthException() {
	super();
    }

    public TransientAuthException(final String msg) {
	super(msg);
    }   
}
