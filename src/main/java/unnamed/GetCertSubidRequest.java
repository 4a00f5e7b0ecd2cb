package unnamed;

/**
 * Request packet with an unsigned long subid under tag 1 and a bytes field, acknowledged, under
 * tag 2, defined by a schema with version 34. The constructor sets the header and creates both
 * fields from their tags.
 */
public final class GetCertSubidRequest extends Packet {
    static SignupAckResponseSchema schema = new SignupAckResponseSchema();
    public final BaseField.LongField subid;
    public final BaseField.BytesField acknowledged;

    public GetCertSubidRequest() {
        setHeader(schema);

        this.subid = schema.subidField.createField(this);
        this.acknowledged = schema.acknowledgedField.createField(this);
    }

    static
    class SignupAckResponseSchema extends Record.Schema
    {
        public final Tag.LongTag subidField =
            new Tag.LongTag(this, FieldType.ULONG, 1);
        public final Tag.BytesTag acknowledgedField =
            new Tag.BytesTag(this, FieldType.BYTES, 2);

        SignupAckResponseSchema()
        {
            super.version = 34;
        }
    }
}
