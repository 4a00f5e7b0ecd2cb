/*
 * Declares a packet with two tags on Record.Schema, request cookie bytes as tag 1 and a challenge
 * code string as tag 2. One static schema is shared by every instance, and the constructor makes
 * the fields for each packet.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupCancelRequest extends Packet {
    static class Schema extends Record.Schema {
        public final BytesTag requestCookieField = new BytesTag(this, FieldType.BYTES, 1);
        public final StringTag challengeCodeField = new StringTag(this, FieldType.STRING,
                2);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 14;
        }
    }

    static Schema meta = new Schema();

    public final BytesField requestCookie;
    public final StringField challengeCode;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupCancelRequest() {
        // setHeader receives the schema before the fields are created from its tags.
        setHeader(meta);
        this.requestCookie = meta.requestCookieField.createField(this);
        this.challengeCode = meta.challengeCodeField.createField(this);
    }

    public static SignupCancelRequest parse(byte[] buffer) throws PacketParseException {
        return parse( SignupCancelRequest.class, buffer);
    }

}
