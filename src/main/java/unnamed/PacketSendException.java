/*
 * AropaException subtype with only empty and message constructors.
 */
package unnamed;

public class PacketSendException extends AropaException
{
    
    public PacketSendException()
    {
        super();
    }

    public PacketSendException(String message)
    {
        super(message);
    }

}
