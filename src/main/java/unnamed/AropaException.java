/*
 * Checked exception base for this package; PacketSendException extends it and login declares it.
 */
package unnamed;

public class AropaException extends Exception
{

    public AropaException()
    {
        super();
    }

    public AropaException(String message)
    {
        super(message);
    }

    public AropaException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
