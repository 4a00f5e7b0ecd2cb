/*
 * Packet carrying a host string under tag 1 and a port under tag 2 of a schema with version 45.
 * parse builds an instance from raw bytes, and the constructor sets the header and creates both
 * fields from their tags.
 */
package unnamed;

/**
 * Redirect to another server: its host and port.
 */
public final class VerifyResponse extends Packet {
    static CertInfoResponseSchema schema = new CertInfoResponseSchema();
    public final BaseField.StringField host;
    public final BaseField.UnsignedShortField port;

    public VerifyResponse() {
        setHeader(schema);
        this.host = schema.hostField.createField(this);
        this.port = schema.portField.createField(this);
    }

    public static VerifyResponse parse(byte[] data)
        throws PacketParseException {
        return parse(VerifyResponse.class, data);
    }

    static class CertInfoResponseSchema extends Record.Schema {
        public final Tag.StringTag hostField =
            new Tag.StringTag(this, FieldType.STRING, 1);
        public final Tag.UnsignedShortTag portField =
            new Tag.UnsignedShortTag(this, FieldType.LONG, 2);

        CertInfoResponseSchema() {
            super.version = 45;
        }
    }
}
