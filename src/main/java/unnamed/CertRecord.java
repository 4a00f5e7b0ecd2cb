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
        // The header comes from the shared schema before fields are created from its descriptors.
        setHeader(schema);
        this.name = schema.idDescriptor.createField(this);
        this.telNo = schema.nameDescriptor.createField(this);
        this.certificate = schema.flagsDescriptor.createField(this);
    }

    public static CertRecord parse(byte[] bytes) throws PacketParseException
    {
        return Record.parse(CertRecord.class, bytes);
    }

    /**
     * A single schema instance is shared by every CertRecord.
     */
    static Schema schema = new Schema();
    static class Schema extends Record.Schema
    {
        public final StringTag idDescriptor;
        public final StringTag nameDescriptor;
        public final BytesTag flagsDescriptor;
        Schema()
        {
            // Field numbers 1-3 must stay distinct within this schema.
            this.idDescriptor = new StringTag(this, FieldType.STRING, 1L);
            this.nameDescriptor = new StringTag(this, FieldType.STRING, 2L);
            this.flagsDescriptor = new BytesTag(this, FieldType.BYTES, 3L);
            this.version = 63L;
        }
    }

}
