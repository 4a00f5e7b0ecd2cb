/*
 * Packet holding a subid and a signedCookie in bytes under tag 2 of a schema with version 8. The
 * constructor sets the header from the shared static schema and then creates one field for each
 * tag, in tag order.
 */
package unnamed;

/**
 * Acknowledgement response.
 */
public final class AckResponse extends
    Packet
{
    /**
     * The subid is written as an unsigned long under tag 1.
     */
    static AckResponseSchema schema = new AckResponseSchema();
    public final BaseField.LongField subid;
    public final BaseField.BytesField signedCookie;

    public AckResponse()
    {
        setHeader(schema);

        this.subid = schema.subidField.createField(this);
        this.signedCookie = schema.signedCookieField.createField(this);
    }

    static
    class AckResponseSchema extends Record.Schema
    {
        public final Tag.LongTag subidField =
            new Tag.LongTag(this, FieldType.ULONG, 1);
        public final Tag.BytesTag signedCookieField =
            new Tag.BytesTag(this, FieldType.BYTES, 2);

        AckResponseSchema()
        {
            super.version = 8;
        }
    }
}
