/*
 * Declares a packet with three tagged fields on Record.Schema: a cookie, a challenge code string
 * and a payload. It shares one static schema, whose tags the constructor turns into fields for
 * each packet.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupApiConfirmRequest extends Packet {
    static class Schema extends Record.Schema {
        public final BytesTag requestCookieField = new BytesTag(this,
                FieldType.BYTES, 1);
        public final StringTag challengeCodeField = new StringTag(this, FieldType.STRING,
                2);
        /**
         * Tag numbers here do not run in sequence: after 1 and 2, this field takes 30.
         */
        public final BytesTag confirmPayloadField = new BytesTag(this,
                FieldType.BYTES, 30);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 16;
        }
    }

    static Schema meta = new Schema();

    public final BytesField requestCookie;
    public final StringField challengeCode;
    public final BytesField confirmPayload;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupApiConfirmRequest() {
        setHeader(meta);
        this.requestCookie = meta.requestCookieField.createField(this);
        this.challengeCode = meta.challengeCodeField.createField(this);
        this.confirmPayload = meta.confirmPayloadField.createField(this);
    }
    /**
     * Delegates to Packet's generic parse, passing this class.
     */
    public static SignupApiConfirmRequest parse(byte[] buffer) throws PacketParseException {
        return parse( SignupApiConfirmRequest.class, buffer);
    }

}
