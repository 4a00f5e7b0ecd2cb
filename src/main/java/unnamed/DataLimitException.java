package unnamed;

/**
 * Thrown when data read is larger than the allowed limit. An AropaException subtype, so
 * AropaException handlers also catch it.
 */
public class DataLimitException extends AropaException
{

    public DataLimitException()
    {
        super();
    }

    /**
     * The message passes unchanged to AropaException.
     */
    public DataLimitException(String message)
    {
        super(message);
    }

}
