/*
 * Defines a packet with a response code, an error message, a subid and certificate bytes. A shared
 * schema lists the four tagged fields, and each instance creates its own field objects bound to
 * itself. The constructor gives an empty packet to fill in, and parse builds one from received
 * bytes.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupApiConfirmResponse extends Packet {
    static class Schema extends Record.Schema {
        public final IntTag responseCodeField = new IntTag(this, FieldType.DOUBLE, 1);
        public final StringTag errorMessageField = new StringTag(this, FieldType.STRING,
                2);
        public final LongTag subidField = new LongTag(this, FieldType.ULONG, 3);
        public final BytesTag certificateField = new BytesTag(this, FieldType.BYTES,
                4);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 17;
        }
    }

    /**
     * One schema instance is shared by every packet of this type, so its tags and version are
     * created only once.
     */
    static Schema meta = new Schema();

    public final IntField responseCode;
    public final StringField errorMessage;
    public final LongField subid;
    public final BytesField certificate;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupApiConfirmResponse() {
        setHeader(meta);
        this.responseCode = meta.responseCodeField.createField(this);
        this.errorMessage = meta.errorMessageField.createField(this);
        this.subid = meta.subidField.createField(this);
        this.certificate = meta.certificateField.createField(this);
    }
    /**
     * Delegates to the generic Packet parse with this class, which throws PacketParseException for
     * bytes it cannot read.
     */
    public static SignupApiConfirmResponse parse(byte[] buffer) throws PacketParseException {
        return parse( SignupApiConfirmResponse.class, buffer);
    }

}
