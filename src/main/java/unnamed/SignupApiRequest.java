/*
 * Declares a packet carrying an instance name, an API id and a public key as tags 1 to 3 on
 * Record.Schema, with one static schema shared by all instances.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupApiRequest extends Packet {
    static class Schema extends Record.Schema {
        public final StringTag instanceNameField = new StringTag(this, FieldType.STRING, 1);
        public final StringTag apiIdField = new StringTag(this, FieldType.STRING, 2);
        public final BytesTag publicKeyField = new BytesTag(this, FieldType.BYTES, 3);

        Schema() {
            this.version = 12;
        }
    }

    static Schema meta = new Schema();

    public final StringField instanceName;
    public final StringField apiId;
    public final BytesField publicKey;

    /** Creates an instance of the packet type defined by the schema. */
    public SignupApiRequest() {
        // The shared schema goes to setHeader first, then each tag creates the matching field
        // bound to this packet.
        setHeader(meta);
        this.instanceName = meta.instanceNameField.createField(this);
        this.apiId = meta.apiIdField.createField(this);
        this.publicKey = meta.publicKeyField.createField(this);
    }

    public static SignupApiRequest parse(byte[] buffer) throws PacketParseException {
        return parse( SignupApiRequest.class, buffer);
    }

}
