package unnamed;

/**
 * An AropaException subtype, so AropaException handlers also catch it.
 */
public class PacketDecodeException extends AropaException
{

    public PacketDecodeException()
    {
        super();
    }

    public PacketDecodeException(String message)
    {
        super(message);
    }

}
