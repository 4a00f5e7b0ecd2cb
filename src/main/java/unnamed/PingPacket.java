package unnamed;

/**
 * Packet type whose schema declares no fields; only the header with the schema version is set.
 */
public final class PingPacket extends Packet {
    static class Schema extends Record.Schema {
        /** Creates an instance of this schema */
        Schema() {
            // This version is written in the header by setHeader, so it must stay fixed for
            // existing data.
            this.version = 5;
        }
    }

    static Schema meta = new Schema();


    /** Creates an instance of the packet type defined by the schema. */
    public PingPacket() {
        setHeader(meta);

    }

    public static PingPacket parse(byte[] buffer) throws PacketParseException {
        return parse( PingPacket.class, buffer);
    }

}
