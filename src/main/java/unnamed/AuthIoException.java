package unnamed;

/**
 * AppException subtype used for I/O failures during authentication.
 */
public class AuthIoException extends AppException {

    public AuthIoException() {
        super();
    }

    public AuthIoException(final String msg) {
        super(msg);
    }
}
