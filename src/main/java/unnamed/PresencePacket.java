package unnamed;

/**
 * Packet type with an int, string, ULONG and bytes field on tags 1 to 4.
 */
public final class PresencePacket extends Packet {
    static class Schema extends Record.Schema {
        /**
         * IntTag paired with FieldType.DOUBLE, as in the other schemas.
         */
        public final IntTag idField = new IntTag(this, FieldType.DOUBLE, 1);
        public final StringTag bytesField = new StringTag(this, FieldType.STRING,
                2);
        public final LongTag longField = new LongTag(this, FieldType.ULONG, 3);
        public final BytesTag refField = new BytesTag(this, FieldType.BYTES,
                4);

        /** Creates an instance of this schema */
        Schema() {
            // The version is written in the header by setHeader; each packet type here uses a
            // different number.
            this.version = 17;
        }
    }

    static Schema meta = new Schema();

    public final IntField idField;
    public final StringField bytesField;
    public final LongField longField;
    public final BytesField refField;

    /** Creates an instance of the packet type defined by the schema. */
    public PresencePacket() {
        setHeader(meta);
        this.idField = meta.idField.createField(this);
        this.bytesField = meta.bytesField.createField(this);
        this.longField = meta.longField.createField(this);
        this.refField = meta.refField.createField(this);
    }
    public static PresencePacket parse(byte[] buffer) throws PacketParseException {
        return parse( PresencePacket.class, buffer);
    }

}
