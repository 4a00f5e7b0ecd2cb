/*
 * Response packet with an unsigned int response code under tag 1 and an error message string under
 * tag 2. Its schema sets no version of its own. SimpleResponse and StatusResponse reuse these tags
 * but replace the header with their own schema after this constructor runs.
 */
package unnamed;

/**
 * Common base for response packets carrying a response code and an error message.
 */

class GenericResponse extends Packet {
    static GenericResponseSchema schema = new GenericResponseSchema();

    public final BaseField.UnsignedIntField responseCode;
    public final BaseField.StringField errorMessage;

    GenericResponse() {
        setHeader(schema);
        this.responseCode = schema.responseCodeField.createField(this);
        this.errorMessage = schema.errorMessageField.createField(this);
    }

    @Override
    public String toString() {
        // Only fields that are set are appended, so a response with neither field set prints just
        // the prefix.
        String s = "GenericResponse:";
        if (this.responseCode.isSet())
            s += "responseCode:"
                 + this.responseCode.getValue();
        if (this.errorMessage.isSet())
            s += ", errorMessage:'"
                 + this.errorMessage.getValue()
                 + "'";
        return s;
    }

    static class GenericResponseSchema extends Record.Schema {
        public final Tag.UnsignedIntTag responseCodeField =
            new Tag.UnsignedIntTag(this, FieldType.UINT, 1);
        public final Tag.StringTag errorMessageField =
            new Tag.StringTag(this, FieldType.STRING, 2);
    }
}
