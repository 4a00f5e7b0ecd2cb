/*
 * Thrown when a field is read before it has been set or read.
 */
package unnamed;

public class MissingFieldException extends PacketException {
    public MissingFieldException() {
        super();
    }

    public MissingFieldException(String msg) {
        super(msg);
    }
}
