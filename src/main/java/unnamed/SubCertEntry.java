package unnamed;

/**
 * Record holding one string label under tag 1 of a schema with version 61. SubscriptionRecord
 * nests it as the object in its entries field.
 */
public final class SubCertEntry extends Record {
    static SubCertEntrySchema schema = new SubCertEntrySchema();
    public final BaseField.StringField label;

    public SubCertEntry() {
        setHeader(schema);
        this.label = schema.labelField.createField(this);
    }

    static class SubCertEntrySchema extends Record.Schema {
        public final Tag.StringTag labelField =
            new Tag.StringTag(this, FieldType.STRING, 1);

        SubCertEntrySchema() {
            super.version = 61;
        }
    }
}
