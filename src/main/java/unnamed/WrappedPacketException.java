package unnamed;

/**
 * An Exception that wraps another exception relating to an exchange of a packet.
 */

public class WrappedPacketException extends AppException {
    /**
     * Use the (details, cause) constructor to keep the original exception.
     */
    public WrappedPacketException() {}
    public WrappedPacketException(String details) { super(details); }
    public WrappedPacketException(String details, Throwable cause) {
        super(details, cause);
    }
}
