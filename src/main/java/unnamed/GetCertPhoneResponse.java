/*
 * Response carrying a response code, error message, sub-certificate id, phone number, cookie bytes
 * and certificate bytes under tags 1 to 6 of a schema with version 33. parse fills an instance
 * from raw bytes, getCertId wraps the subid value as a CertId, and toString lists only the fields
 * that are set.
 */
package unnamed;

/**
 * Response to a GetCertPhone request.
 */
public final class GetCertPhoneResponse extends Packet {
    static GetCertPhoneResponseSchema schema = new GetCertPhoneResponseSchema();
    public final BaseField.UnsignedIntField responseCode;
    public final BaseField.StringField errorMessage;
    public final BaseField.LongField subid;
    public final BaseField.StringField phone;
    public final BaseField.BytesField cookie;
    public final BaseField.BytesField certificate;

    public GetCertPhoneResponse() {
        setHeader(schema);
        this.responseCode = schema.responseCodeField.createField(this);
        this.errorMessage = schema.errorMessageField.createField(this);
        this.subid = schema.subCertIdField.createField(this);
        this.phone = schema.phoneNumberField.createField(this);
        this.cookie = schema.cookieField.createField(this);
        this.certificate = schema.certificateField.createField(this);
    }

    public static GetCertPhoneResponse parse(byte[] data)
        throws PacketParseException {
        return parse(GetCertPhoneResponse.class, data);
    }

    public CertId getCertId() {
        // Takes the subid value through longValue() and wraps it in a new CertId on each call.
        return new CertId(subid.getValue().longValue());
    }

    public String toString() {
        // Each set field adds ", name:value", so the output starts "PktGetCertPhoneResp:, "
        // whenever any field is set.
        String s = "PktGetCertPhoneResp:";
        if (responseCode.isSet())
            s += ", responseCode:" + responseCode.getValue();
        if (errorMessage.isSet())
            s += ", errorMessage:'" + errorMessage.getValue() + "'";
        if (subid.isSet())
            s += ", subcertid:"+subid.getValue();
        if (phone.isSet())
            s += ", phoneNum:"+phone.getValue();
        if (cookie.isSet())
            s += ", cookie:"+cookie.getValue();
        // Prints only whether certificate bytes are present, as true or false, and never their
        // contents.
        if (certificate.isSet())
            s += ", cert:"+(certificate.getValue()!=null);
        return s;
    }

    static class GetCertPhoneResponseSchema extends Record.Schema {
        /**
         * Tags 1 and 2 use the same numbers and types as GenericResponse's responseCode and
         * errorMessage.
         */
        public final Tag.UnsignedIntTag responseCodeField =
            new Tag.UnsignedIntTag(this, FieldType.UINT, 1);
        public final Tag.StringTag errorMessageField =
            new Tag.StringTag(this, FieldType.STRING, 2);
        /**
         * The sub-certificate id is an unsigned long, read back through getCertId().
         */
        public final Tag.LongTag subCertIdField =
            new Tag.LongTag(this, FieldType.ULONG, 3);
        public final Tag.StringTag phoneNumberField =
            new Tag.StringTag(this, FieldType.STRING, 4);
        public final Tag.BytesTag cookieField =
            new Tag.BytesTag(this, FieldType.BYTES, 5);
        public final Tag.BytesTag certificateField =
            new Tag.BytesTag(this, FieldType.BYTES, 6);

        GetCertPhoneResponseSchema() {
            super.version = 33;
        }
    }
}
