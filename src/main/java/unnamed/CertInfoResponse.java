package unnamed;

/**
 * Carries a label and a certificate value.
 */
public final class CertInfoResponse extends Packet {
    static CertInfoResponseSchema schema = new CertInfoResponseSchema();
    public final BaseField.StringField label;
    public final BaseField.UnsignedShortField certificate;

    public CertInfoResponse() {
        setHeader(schema);
        this.label = schema.labelField.createField(this);
        this.certificate = schema.certificateField.createField(this);
    }

    public static CertInfoResponse parse(byte[] data)
        throws PacketParseException {
        return parse(CertInfoResponse.class, data);
    }

    static class CertInfoResponseSchema extends Record.Schema {
        public final Tag.StringTag labelField =
            new Tag.StringTag(this, FieldType.STRING, 1);
        /**
         * The tag is declared with FieldType.LONG but handled as an unsigned short.
         */
        public final Tag.UnsignedShortTag certificateField =
            new Tag.UnsignedShortTag(this, FieldType.LONG, 2);

        CertInfoResponseSchema() {
            // Version 45 marks this layout in the header.
            super.version = 45;
        }
    }
}
