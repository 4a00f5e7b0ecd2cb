package unnamed;

/**
 * Packet type with tags 1 to 4: an int, a string, a ULONG and a bytes field.
 */
public final class StampedPacket extends Packet {
    static class Schema extends Record.Schema {
        public final IntTag idField = new IntTag(this, FieldType.DOUBLE, 1);
        public final StringTag bytesField = new StringTag(this, FieldType.STRING,
                2);
        public final LongTag longField = new LongTag(this, FieldType.ULONG, 3);
        public final BytesTag refField = new BytesTag(this, FieldType.BYTES, 4);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 15;
        }
    }

    static Schema meta = new Schema();

    public final IntField idField;
    public final StringField bytesField;
    public final LongField longField;
    public final BytesField refField;

    /** Creates an instance of the packet type defined by the schema. */
    public StampedPacket() {
        setHeader(meta);
        this.idField = meta.idField.createField(this);
        this.bytesField = meta.bytesField.createField(this);
        this.longField = meta.longField.createField(this);
        this.refField = meta.refField.createField(this);
    }

    public static StampedPacket parse(byte[] buffer) throws PacketParseException {
        return parse( StampedPacket.class, buffer);
    }

    /**
     * Turns the ULONG field 3 into a CertId; it reads the value without checking hasValue first.
     */
    public CertId getTime() {
        return new CertId(this.longField.getValue().longValue());
    }

}
