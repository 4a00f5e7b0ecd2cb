/*
 * Record type carrying name and telNo strings and a certificate byte array, under field tags 1, 2
 * and 3 of one shared schema at version 63.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class CertRecord extends Record
{

    public final StringField name;
    public final StringField telNo;
    public final BytesField certificate;

    public CertRecord()
    {
        // The shared schema is installed as the header before any field is created from it.
        setHeader(schema);
        this.name = schema.nameField.createField(this);
        this.telNo = schema.telNoField.createField(this);
        this.certificate = schema.certificateField.createField(this);
    }

    public static CertRecord parse(byte[] bytes) throws PacketParseException
    {
        // Uses the generic Record parser with this class, so decoding follows the same schema.
        return Record.parse(CertRecord.class, bytes);
    }

    /**
     * A single schema instance is shared by every CertRecord.
     */
    static Schema schema = new Schema();
    static class Schema extends Record.Schema
    {
        public final StringTag nameField;
        public final StringTag telNoField;
        public final BytesTag certificateField;
        Schema()
        {
            this.nameField = new StringTag(this, FieldType.STRING, 1L);
            this.telNoField = new StringTag(this, FieldType.STRING, 2L);
            this.certificateField = new BytesTag(this, FieldType.BYTES, 3L);
            this.version = 63L;
        }
    }

}
