/*
 * Login packet built from one shared schema with version 6. The schema's six tags, numbered 1 to
 * 6, carry the subid as an unsigned long and the signed cookie as bytes, followed by the user
 * name, a one-byte client type, the password and the device id as strings. The constructor sets
 * the header from the schema and then creates each field from its tag.
 */
package unnamed;

/**
 * App login request: subid, signed cookie, user name, client type, password and device id.
 */
public final class AuthAppRequest extends Packet {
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

        // Each field is tied to this packet through its tag in ExtendedStatusResponseSchema, so
        // the tag numbers and field types declared there decide how each value is written and
        // read.
        this.subid = schema.subidField.createField(this);
        this.signedCookie = schema.signedCookieField.createField(this);
        this.username = schema.usernameField.createField(this);
        this.clientType = schema.clientTypeField.createField(this);
        this.password = schema.passwordField.createField(this);
        this.deviceId = schema.deviceIdField.createField(this);
    }

    static class ExtendedStatusResponseSchema extends Record.Schema {
        public final Tag.LongTag subidField =
            new Tag.LongTag(this, FieldType.ULONG, 1);
        public final Tag.BytesTag signedCookieField =
            new Tag.BytesTag(this, FieldType.BYTES, 2);
        public final Tag.StringTag usernameField =
            new Tag.StringTag(this, FieldType.STRING, 3);
        public final Tag.ByteTag clientTypeField =
            new Tag.ByteTag(this, FieldType.BYTE, 4);
        public final Tag.StringTag passwordField =
            new Tag.StringTag(this, FieldType.STRING, 5);
        public final Tag.StringTag deviceIdField =
            new Tag.StringTag(this, FieldType.STRING, 6);

        ExtendedStatusResponseSchema() {
            super.version = 6;
        }
    }
}
