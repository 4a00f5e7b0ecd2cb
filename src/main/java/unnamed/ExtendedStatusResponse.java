package unnamed;

/**
 * Status response with additional label, count, detail and note fields.
 */
public final class ExtendedStatusResponse extends Packet {
    /**
     * Tags 1 and 2 match the AckResponse layout; tags 3 to 6 add the extra fields.
     */
    static ExtendedStatusResponseSchema schema = new ExtendedStatusResponseSchema();
    public final BaseField.LongField statusCode;
    public final BaseField.BytesField acknowledged;
    public final BaseField.StringField label;
    /**
     * Stored in a single byte field, so the count has a narrow range.
     */
    public final BaseField.ByteField count;
    public final BaseField.StringField detail;
    public final BaseField.StringField note;

    public ExtendedStatusResponse() {
        setHeader(schema);

        this.statusCode = schema.statusCodeField.createField(this);
        this.acknowledged = schema.acknowledgedField.createField(this);
        this.label = schema.labelField.createField(this);
        this.count = schema.countField.createField(this);
        this.detail = schema.detailField.createField(this);
        this.note = schema.noteField.createField(this);
    }

    static class ExtendedStatusResponseSchema extends Record.Schema {
        public final Tag.LongTag statusCodeField =
            new Tag.LongTag(this, FieldType.ULONG, 1);
        public final Tag.BytesTag acknowledgedField =
            new Tag.BytesTag(this, FieldType.BYTES, 2);
        public final Tag.StringTag labelField =
            new Tag.StringTag(this, FieldType.STRING, 3);
        public final Tag.ByteTag countField =
            new Tag.ByteTag(this, FieldType.BYTE, 4);
        public final Tag.StringTag detailField =
            new Tag.StringTag(this, FieldType.STRING, 5);
        public final Tag.StringTag noteField =
            new Tag.StringTag(this, FieldType.STRING, 6);

        ExtendedStatusResponseSchema() {
            // Version 6 marks this layout in the header.
            super.version = 6;
        }
    }
}
