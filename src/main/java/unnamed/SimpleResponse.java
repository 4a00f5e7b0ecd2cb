package unnamed;

/**
 * Generic response packet with its own packet version.
 */
public final class SimpleResponse extends GenericResponse {
    /**
     * A separate schema, so this packet carries version 9 instead of the base header.
     */
    static SimpleResponseSchema ownSchema = new SimpleResponseSchema();

    public SimpleResponse() {
        super();
        // replace the header set by GenericResponse with this packet's schema
        setHeader(ownSchema);
    }

    public static SimpleResponse parse(byte[] data)
        throws PacketParseException {
        return parse(SimpleResponse.class, data);
    }

    static class SimpleResponseSchema extends GenericResponse.GenericResponseSchema {
        SimpleResponseSchema() {
            super.version = 9;
        }
    }
}
