/*
 * Declares a response packet with a numeric response code, an error message and a request cookie
 * as tags 1 to 3 on Record.Schema. One static schema is shared by every instance, and the
 * constructor creates one field per tag for each packet.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupApiResponse extends Packet {
    static class Schema extends Record.Schema {
        public final IntTag responseCodeField = new IntTag(this, FieldType.DOUBLE, 1);
        public final StringTag errorMessageField = new StringTag(this, FieldType.STRING,
                2);
        public final BytesTag requestCookieField = new BytesTag(this, FieldType.BYTES,
                3);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 13;
        }
    }

    static Schema meta = new Schema();

    public final IntField responseCode;
    public final StringField errorMessage;
    public final BytesField requestCookie;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupApiResponse() {
        setHeader(meta);
        this.responseCode = meta.responseCodeField.createField(this);
        this.errorMessage = meta.errorMessageField.createField(this);
        this.requestCookie = meta.requestCookieField.createField(this);
    }
    /**
     * Builds the packet from raw bytes through Packet's generic parse, passing this class.
     */
    public static SignupApiResponse parse(byte[] buffer) throws PacketParseException {
        return parse( SignupApiResponse.class, buffer);
    }

}
