package unnamed;

public final class ConnectionPacket extends Record
{

    public final StringField idField;
    public final StringField nameField;
    public final BytesField flagsField;

    public ConnectionPacket()
    {
        // The header comes from the shared schema before fields are created from its descriptors.
        setHeader(schema);
        this.idField = schema.idDescriptor.createField(this);
        this.nameField = schema.nameDescriptor.createField(this);
        this.flagsField = schema.flagsDescriptor.createField(this);
    }

    public static ConnectionPacket parse(byte[] bytes) throws PacketParseException
    {
        return Record.parse(ConnectionPacket.class, bytes);
    }

    /**
     * A single schema instance is shared by every ConnectionPacket.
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
