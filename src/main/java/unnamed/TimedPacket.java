/*
 * Declares a packet with five tags on Record.Schema: an unsigned int response code, an error
 * message, a ULONG subid, and two byte fields, certificate and refField2. Its shared static schema
 * is named schema rather than meta. The constructor passes it to setHeader, then creates one field
 * per tag, and getCertId builds a CertId from subid.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class TimedPacket extends Packet {
    static class Schema extends Record.Schema {
        public final UnsignedIntTag responseCodeField = new UnsignedIntTag(this,
                FieldType.UINT, 1);
        public final StringTag errorMessageField = new StringTag(this, FieldType.STRING,
                2);
        public final LongTag subidField = new LongTag(this, FieldType.ULONG, 3);
        public final BytesTag certificateField = new BytesTag(this, FieldType.BYTES, 4);
        public final BytesTag refField2 = new BytesTag(this, FieldType.BYTES, 5);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 35;
        }
    }

    static Schema schema = new Schema();

    public final UnsignedIntField responseCode;
    public final StringField errorMessage;
    public final LongField subid;
    public final BytesField certificate;
    public final BytesField refField2;

    /** Creates an instance of the packet type defined by the schema. */
    public TimedPacket() {
        setHeader(schema);
        // responseCode is backed by the schema's responseCodeField, tag 1.
        responseCode = schema.responseCodeField.createField(this);
        errorMessage = schema.errorMessageField.createField(this);
        subid = schema.subidField.createField(this);
        certificate = schema.certificateField.createField(this);
        refField2 = schema.refField2.createField(this);

    }
    public static TimedPacket parse(byte[] buffer) throws PacketParseException {
        return parse( TimedPacket.class, buffer);
    }

    public CertId getCertId() {
        // Reads subid's value through longValue() and wraps it in a new CertId on each call, the
        // same conversion SignupAppConfirmResponse uses.
        return new CertId(this.subid.getValue().longValue());
    }

}
