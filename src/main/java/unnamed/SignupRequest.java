package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

/**
 * Packet type with eight fields on tags 1 to 8, mostly strings.
 */
public final class SignupRequest extends Packet {
    static class Schema extends Record.Schema {
        public final StringTag stringField1 = new StringTag(this, FieldType.STRING, 1);
        public final StringTag stringField2 = new StringTag(this, FieldType.STRING, 2);
        public final BytesTag refField = new BytesTag(this, FieldType.BYTES, 3);
        public final StringTag stringField3 = new StringTag(this, FieldType.STRING, 4);
        /**
         * Declared as intField but backed by a single BYTE tag, so only a byte-sized value fits.
         */
        public final ByteTag intField = new ByteTag(this, FieldType.BYTE, 5);
        public final StringTag stringField4 = new StringTag(this, FieldType.STRING, 6);
        public final StringTag stringField5 = new StringTag(this, FieldType.STRING, 7);
        public final StringTag stringField6 = new StringTag(this, FieldType.STRING, 8);

        /** Creates an instance of this schema */
        Schema() {
            // The version is written in the header by setHeader; renumbering the tags needs a new
            // version to keep old data readable.
            this.version = 10;
        }
    }

    static Schema meta = new Schema();

    public final StringField instanceName;
    public final StringField email;
    public final BytesField publicKey;
    public final StringField username;
    public final ByteField clientType;
    public final StringField password;
    public final StringField appName;
    public final StringField deviceId;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupRequest() {
        // The header is set first, then the fields are bound in tag order.
        setHeader(meta);
        this.instanceName = meta.stringField1.createField(this);
        this.email = meta.stringField2.createField(this);
        this.publicKey = meta.refField.createField(this);
        this.username = meta.stringField3.createField(this);
        this.clientType = meta.intField.createField(this);
        this.password = meta.stringField4.createField(this);
        this.appName = meta.stringField5.createField(this);
        this.deviceId = meta.stringField6.createField(this);
    }

    public static SignupRequest parse(byte[] buffer) throws PacketParseException {
        return parse( SignupRequest.class, buffer);
    }

}
