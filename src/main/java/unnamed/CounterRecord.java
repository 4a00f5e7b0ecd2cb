package unnamed;

/**
 * Packet holding three unsigned long fields, fromId, toId and messageId, under tags 16, 17 and 18
 * of a schema with version 67. The constructor sets the header and creates each field from its
 * tag.
 */
public final class CounterRecord extends Packet {
    static CounterRecordSchema schema = new CounterRecordSchema();
    public final BaseField.LongField fromId;
    public final BaseField.LongField toId;
    public final BaseField.LongField messageId;

    public CounterRecord() {
        setHeader(schema);
        this.fromId = schema.fromIdField.createField(this);
        this.toId = schema.toIdField.createField(this);
        this.messageId = schema.messageIdField.createField(this);
    }

    static class CounterRecordSchema extends Record.Schema {
        /**
         * Each value is located by its tag number, here 16 to 18, rather than by its position
         * among the fields.
         */
        public final Tag.LongTag fromIdField =
            new Tag.LongTag(this, FieldType.ULONG, 16);
        public final Tag.LongTag toIdField =
            new Tag.LongTag(this, FieldType.ULONG, 17);
        public final Tag.LongTag messageIdField =
            new Tag.LongTag(this, FieldType.ULONG, 18);

        CounterRecordSchema() {
            super.version = 67;
        }
    }
}
