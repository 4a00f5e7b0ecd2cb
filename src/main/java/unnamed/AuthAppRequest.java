package unnamed;

/**
 * App login request: subid, signed cookie, user name, client type, password and device id.
 */
public final class AuthAppRequest extends Packet {
    /**
     * Tags 1 and 2 match the AckResponse layout; tags 3 to 6 add the extra fields.
     */
    static ExtendedStatusResponseSchema schema = new ExtendedStatusResponseSchema();
    public final BaseField.LongField subid;
    public final BaseField.BytesField signedCookie;
    public final BaseField.StringField username;
    /**
     * Stored in a single byte field, so the client type has a narrow range.
     */
    public final BaseField.ByteField clientType;
    public final BaseField.StringField password;
    public final BaseField.StringField deviceId;

    public AuthAppRequest() {
        setHeader(schema);

        this.subid = schema.statusCodeField.createField(this);
        this.signedCookie = schema.acknowledgedField.createField(this);
        this.username = schema.labelField.createField(this);
        this.clientType = schema.countField.createField(this);
        this.password = schema.detailField.createField(this);
        this.deviceId = schema.noteField.createField(this);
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
