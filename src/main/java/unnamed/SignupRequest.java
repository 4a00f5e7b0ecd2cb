/*
 * Declares a signup packet of eight tags, 1 to 8, on Record.Schema. Six are strings (instance
 * name, email, username, password, app name and device id), plus public key bytes and a byte-sized
 * client type. A single static schema is shared by all instances. The constructor passes it to
 * setHeader and then creates one field per tag in tag order, so each packet owns its own values.
 * parse delegates to Packet's generic parse with this class.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class SignupRequest extends Packet {
    static class Schema extends Record.Schema {
        public final StringTag instanceNameField = new StringTag(this, FieldType.STRING, 1);
        public final StringTag emailField = new StringTag(this, FieldType.STRING, 2);
        public final BytesTag publicKeyField = new BytesTag(this, FieldType.BYTES, 3);
        public final StringTag usernameField = new StringTag(this, FieldType.STRING, 4);
        /**
         * Backed by a single BYTE tag, so only a byte-sized client type fits.
         */
        public final ByteTag clientTypeField = new ByteTag(this, FieldType.BYTE, 5);
        public final StringTag passwordField = new StringTag(this, FieldType.STRING, 6);
        public final StringTag appNameField = new StringTag(this, FieldType.STRING, 7);
        public final StringTag deviceIdField = new StringTag(this, FieldType.STRING, 8);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 10;
        }
    }

    /**
     * Built once at class initialization; its field initializers create all eight tags before the
     * constructor sets the version to 10.
     */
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
        setHeader(meta);
        this.instanceName = meta.instanceNameField.createField(this);
        this.email = meta.emailField.createField(this);
        this.publicKey = meta.publicKeyField.createField(this);
        this.username = meta.usernameField.createField(this);
        // The field type follows the tag: this ByteTag yields the ByteField declared above.
        this.clientType = meta.clientTypeField.createField(this);
        this.password = meta.passwordField.createField(this);
        this.appName = meta.appNameField.createField(this);
        this.deviceId = meta.deviceIdField.createField(this);
    }

    public static SignupRequest parse(byte[] buffer) throws PacketParseException {
        return parse( SignupRequest.class, buffer);
    }

}
