package unnamed;

/**
 * Packet type with two strings and a bytes field on tags 1 to 3.
 */
public final class KeyPairPacket extends Packet {
    static class Schema extends Record.Schema {
        public final StringTag stringField1 = new StringTag(this, FieldType.STRING, 1);
        public final StringTag stringField2 = new StringTag(this, FieldType.STRING, 2);
        public final BytesTag refField = new BytesTag(this, FieldType.BYTES, 3);

        Schema() {
            // The version is written in the header by setHeader, so it must stay fixed for stored
            // data.
            this.version = 12;
        }
    }

    static Schema meta = new Schema();

    public final StringField stringField1;
    public final StringField stringField2;
    public final BytesField refField;

    /** Creates an instance of the packet type defined by the schema. */
    public KeyPairPacket() {
        setHeader(meta);
        this.stringField1 = meta.stringField1.createField(this);
        this.stringField2 = meta.stringField2.createField(this);
        this.refField = meta.refField.createField(this);
    }

    public static KeyPairPacket parse(byte[] buffer) throws PacketParseException {
        return parse( KeyPairPacket.class, buffer);
    }

}
