/*
 * Declares a send-message response as three ULONG tags, 3 to 5, on top of GenericResponse.Schema.
 * One static schema is shared by all instances, and the constructor turns its tags into fields for
 * each packet. toString reports the parent description plus whichever of these fields hold a
 * value.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SendMessageResponse extends GenericResponse {

    static class Schema extends GenericResponse.Schema {
        public final LongTag requestIdField = new LongTag(this, FieldType.ULONG, 3);

        public final LongTag messageIdField = new LongTag(this, FieldType.ULONG, 4);

        public final LongTag subCertIdField = new LongTag(this, FieldType.ULONG, 5);
        

        /** Creates an instance of this schema */
        Schema() {
            this.version = 69;
        }
    }
    /**
     * Shared by all instances.
     */
    static Schema meta = new Schema();

    public final LongField requestIdField;

    public final LongField messageIdField;

    public final LongField subCertIdField;

    /** Creates an instance of the packet type defined by the schema. */
    public SendMessageResponse() {
        setHeader(meta);
        this.requestIdField = meta.requestIdField.createField(this);
        this.messageIdField = meta.messageIdField.createField(this);
        this.subCertIdField = meta.subCertIdField.createField(this);
    }

    public static SendMessageResponse parse(byte[] buffer) throws PacketParseException {
        return parse( SendMessageResponse.class, buffer);
    }

    /** Returns a short description of this packet. */
    @Override
    public String toString() {
        String ret = "PktSendMessageResp:" + super.toString();
        // Fields without a value are left out entirely. For example, with only messageId set to 7,
        // the result is the prefix, then super.toString(), then ", messageId:7".
        if (this. requestIdField.hasValue()) ret += ", requestId:" + this. requestIdField.getValue();
        if (this. messageIdField.hasValue()) ret += ", messageId:" + this. messageIdField.getValue();
        if (this.subCertIdField.hasValue()) ret += ", subCertId:" + this.subCertIdField.getValue();
        return ret;
    }

}
