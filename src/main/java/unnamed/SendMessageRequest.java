package unnamed;

/**
 * Request type that extends GenericResponse, so its own field tags start at 3, after the tags of
 * the parent schema.
 */
public final class SendMessageRequest extends GenericResponse {
    /**
     * The parent schema owns the lower tags; new fields need numbers not used by the parent or
     * here.
     */
    static class Schema extends GenericResponse.Schema {
        /** An integer field */
        public final LongTag longField1 = new LongTag(this, FieldType.ULONG, 3);
        /** Another integer field */
        public final LongTag longField2 = new LongTag(this, FieldType.ULONG, 4);
        /** A byte field */
        public final ByteTag byteField = new ByteTag(this, FieldType.BYTE, 5);
        /** A string field */
        public final StringTag stringField1 = new StringTag(this, FieldType.STRING, 6);
        /** Another string field */
        public final StringTag stringField2 = new StringTag(this, FieldType.STRING, 7);
        /** A date field */
        public final DateTag dateField1 = new DateTag(this, FieldType.DATE, 8);
        /** Another date field */
        public final DateTag dateField2 = new DateTag(this, FieldType.DATE, 9);
        /** Another integer field */
        public final IntTag intField = new IntTag(this, FieldType.DOUBLE, 10);

        /** Creates an instance of this schema */
        Schema() {
            // The version is written in the header by setHeader and identifies this schema.
            this.version = 39;
        }
    }
    static Schema meta = new Schema();

    public final LongField longField1;
    public final LongField longField2;
    public final ByteField byteField;
    public final StringField stringField1;
    public final StringField stringField2;
    public final DateField dateField1;
    public final DateField dateField2;
    public final IntField intField;

    /** Creates an instance of the packet type defined by the schema. */
    public SendMessageRequest() {
        // The header is set first, then each field is bound in the order of its tag.
        setHeader(meta);
        this.longField1 = meta.longField1.createField(this);
        this.longField2 = meta.longField2.createField(this);
        this.byteField = meta.byteField.createField(this);
        this.stringField1 = meta.stringField1.createField(this);
        this.stringField2 = meta.stringField2.createField(this);
        this.dateField1 = meta.dateField1.createField(this);
        this.dateField2 = meta.dateField2.createField(this);
        this.intField = meta.intField.createField(this);
    }
    public static SendMessageRequest parse(byte[] buffer) throws PacketParseException {
        return parse( SendMessageRequest.class, buffer);
    }

}
