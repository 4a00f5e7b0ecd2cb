/*
 * Packet holding one bytes field, acknowledged, under tag 1 of a shared static schema with version
 * 133. The constructor sets the header from that schema and then creates the field from its tag.
 * parse builds an instance from raw bytes by handing this class to Packet's generic parse.
 */
package unnamed;

/**
 * Acknowledgement response with a single bytes field.
 */
public final class AckOnlyResponse extends Packet {
    static AckOnlyResponseSchema schema = new AckOnlyResponseSchema();
    public final BaseField.BytesField acknowledged;

    public AckOnlyResponse() {
        setHeader(schema);
        this.acknowledged = schema.acknowledgedField.createField(this);
    }

    public static AckOnlyResponse parse(byte[] data)
        throws PacketParseException {
        return parse(AckOnlyResponse.class, data);
    }

    static class AckOnlyResponseSchema extends Record.Schema {
        public final Tag.BytesTag acknowledgedField =
            new Tag.BytesTag(this, FieldType.BYTES, 1);

        AckOnlyResponseSchema() {
            super.version = 133;
        }
    }
}
