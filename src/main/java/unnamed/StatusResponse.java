package unnamed;

/**
 * Generic response packet with its own packet version.
 */
public final class StatusResponse extends GenericResponse {
    /**
     * Same fields as GenericResponse, with version 7 in the header.
     */
    static StatusResponseSchema ownSchema = new StatusResponseSchema();

    public StatusResponse() {
        super();
        // replace the header set by GenericResponse with this packet's schema
        setHeader(ownSchema);
    }

    public static StatusResponse parse(byte[] data)
        throws PacketParseException {
        return parse(StatusResponse.class, data);
    }

    static class StatusResponseSchema
        extends GenericResponse.GenericResponseSchema
    {
        StatusResponseSchema()
        {
            super.version = 7;
        }
    }
}
