package unnamed;

/**
 * Verify response packet.
 */
public final class VerifyResponse extends Packet {
    /**
     * Verification result with retry count and message text.
     */
    static VerifyResponseSchema schema = new VerifyResponseSchema();
    public final BaseField.BytesField verified;
    /**
     * A single byte field, so retry counts have a narrow range.
     */
    public final BaseField.ByteField retryCount;
    public final BaseField.StringField message;

    public VerifyResponse() {
        setHeader(schema);
        this.verified = schema.verifiedField.createField(this);
        this.retryCount = schema.retryCountField.createField(this);
        this.message = schema.messageField.createField(this);
    }

    public static VerifyResponse parse(byte[] data)
        throws PacketParseException {
        return parse(VerifyResponse.class, data);
    }

    static class VerifyResponseSchema extends Record.Schema {
        public final Tag.BytesTag verifiedField =
            new Tag.BytesTag(this, FieldType.BYTES, 1);
        public final Tag.ByteTag retryCountField =
            new Tag.ByteTag(this, FieldType.BYTE, 2);
        public final Tag.StringTag messageField =
            new Tag.StringTag(this, FieldType.STRING, 3);

        VerifyResponseSchema() {
            // Version 132 marks this layout in the header.
            super.version = 132;
        }
    }
}
