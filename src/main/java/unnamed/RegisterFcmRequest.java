package unnamed;

/**
 * Registers the client's push token (device id) with the server.
 */
public final class RegisterFcmRequest extends Packet {
    /**
     * Reserved bytes, client type and the push token.
     */
    static VerifyResponseSchema schema = new VerifyResponseSchema();
    public final BaseField.BytesField reserved;
    /**
     * A single byte field, so the client type has a narrow range.
     */
    public final BaseField.ByteField clientType;
    /**
     * Tag 3 holds the push token as a string.
     */
    public final BaseField.StringField deviceId;

    public RegisterFcmRequest() {
        // The schema, with its version of 132, goes into the header before any field is bound to
        // this packet.
        setHeader(schema);
        this.reserved = schema.reservedField.createField(this);
        this.clientType = schema.clientTypeField.createField(this);
        this.deviceId = schema.deviceIdField.createField(this);
    }

    /**
     * Builds a new instance from the bytes through the shared Packet parse. It throws
     * PacketParseException when the bytes do not parse.
     */
    public static RegisterFcmRequest parse(byte[] data)
        throws PacketParseException {
        return parse(RegisterFcmRequest.class, data);
    }

    /**
     * Tags 1 to 3 here match the order in which the constructor binds the fields.
     */
    static class VerifyResponseSchema extends Record.Schema {
        public final Tag.BytesTag reservedField =
            new Tag.BytesTag(this, FieldType.BYTES, 1);
        public final Tag.ByteTag clientTypeField =
            new Tag.ByteTag(this, FieldType.BYTE, 2);
        public final Tag.StringTag deviceIdField =
            new Tag.StringTag(this, FieldType.STRING, 3);

        VerifyResponseSchema() {
            // Version 132 marks this layout in the header.
            super.version = 132;
        }
    }
}
