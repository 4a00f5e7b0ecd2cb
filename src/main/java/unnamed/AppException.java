/*
 * Checked exception for application errors, with an optional message and underlying cause.
 */
package unnamed;

public class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(final String message) {
        super(message);
    }
    public AppException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
