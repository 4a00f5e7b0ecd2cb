/*
 * Declares a response packet with a response code, an error message, a ULONG subid and certificate
 * bytes as tags 1 to 4 on Record.Schema, sharing one static schema across instances. getCertId
 * turns the subid field's value into a CertId.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupAppConfirmResponse extends Packet {
    static class Schema extends Record.Schema {
        public final IntTag responseCodeField = new IntTag(this, FieldType.DOUBLE, 1);
        public final StringTag errorMessageField = new StringTag(this, FieldType.STRING,
                2);
        public final LongTag subidField = new LongTag(this, FieldType.ULONG, 3);
        public final BytesTag certificateField = new BytesTag(this, FieldType.BYTES, 4);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 15;
        }
    }

    static Schema meta = new Schema();

    public final IntField responseCode;
    public final StringField errorMessage;
    public final LongField subid;
    public final BytesField certificate;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupAppConfirmResponse() {
        setHeader(meta);
        this.responseCode = meta.responseCodeField.createField(this);
        this.errorMessage = meta.errorMessageField.createField(this);
        this.subid = meta.subidField.createField(this);
        this.certificate = meta.certificateField.createField(this);
    }

    public static SignupAppConfirmResponse parse(byte[] buffer) throws PacketParseException {
        return parse( SignupAppConfirmResponse.class, buffer);
    }

    public CertId getCertId() {
        // A new CertId is built on every call from subid's current value, taken through
        // longValue(). Nothing is cached, so a later change to subid shows up in the next call.
        return new CertId(this.subid.getValue().longValue());
    }

}
