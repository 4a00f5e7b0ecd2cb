/*
 * Thrown when a value falls outside a field's allowed range.
 */
package unnamed;

public class RangeException extends PacketException {

    public RangeException() {
        super();
    }

    public RangeException(String message) {
        super(message);
    }

}
