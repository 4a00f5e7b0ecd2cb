package unnamed;

/**
 * AropaException subtype used for I/O failures during authentication.
 */
public class AuthIoException extends AropaException {

    public AuthIoException() {
        super();
    }

    public AuthIoException(final String msg) {
        super(msg);
    }
}
