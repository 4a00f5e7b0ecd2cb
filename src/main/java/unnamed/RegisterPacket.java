package unnamed;

/**
 * Packet type with eight fields on tags 1 to 8, mostly strings.
 */
public final class RegisterPacket extends Packet {
    static class Schema extends Record.Schema {
        public final StringTag stringField1 = new StringTag(this, FieldType.STRING, 1);
        public final StringTag stringField2 = new StringTag(this, FieldType.STRING, 2);
        public final BytesTag refField = new BytesTag(this, FieldType.BYTES, 3);
        public final StringTag stringField3 = new StringTag(this, FieldType.STRING, 4);
        /**
         * Declared as intField but backed by a single BYTE tag, so only a byte-sized value fits.
         */
        public final ByteTag intField = new ByteTag(this, FieldType.BYTE, 5);
        public final StringTag stringField4 = new StringTag(this, FieldType.STRING, 6);
        public final StringTag stringField5 = new StringTag(this, FieldType.STRING, 7);
        public final StringTag stringField6 = new StringTag(this, FieldType.STRING, 8);

        /** Creates an instance of this schema */
        Schema() {
            // The version is written in the header by setHeader; renumbering the tags needs a new
            // version to keep old data readable.
            this.version = 10;
        }
    }

    static Schema meta = new Schema();

    public final StringField stringField1;
    public final StringField stringField2;
    public final BytesField refField;
    public final StringField stringField3;
    public final ByteField intField;
    public final StringField stringField4;
    public final StringField stringField5;
    public final StringField stringField6;

    /** Creates an instance of the packet type defined by the schema. */
    public RegisterPacket() {
        // The header is set first, then the fields are bound in tag order.
        setHeader(meta);
        this.stringField1 = meta.stringField1.createField(this);
        this.stringField2 = meta.stringField2.createField(this);
        this.refField = meta.refField.createField(this);
        this.stringField3 = meta.stringField3.createField(this);
        this.intField = meta.intField.createField(this);
        this.stringField4 = meta.stringField4.createField(this);
        this.stringField5 = meta.stringField5.createField(this);
        this.stringField6 = meta.stringField6.createField(this);
    }

    public static RegisterPacket parse(byte[] buffer) throws PacketParseException {
        return parse( RegisterPacket.class, buffer);
    }

}
