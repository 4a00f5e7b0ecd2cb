/*
 * Declares a packet type as eight numbered tags, 3 through 10, layered on GenericResponse.Schema,
 * and gives each packet its own field object for each tag. One static schema is shared by every
 * PresencePacket. The constructor passes it to setHeader and then calls createField on each tag,
 * so every packet holds its own values while the tag numbers, field types and version stay fixed.
 * parse hands the raw bytes and this class to Packet's generic parse.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class PresencePacket extends GenericResponse {
    static class Schema extends GenericResponse.Schema {
        /** An integer field */
        public final LongTag authKeyIdField = new LongTag(this, FieldType.ULONG, 3);
        /** Another integer field */
        public final LongTag certIdField = new LongTag(this, FieldType.ULONG, 4);
        /** A byte field */
        public final ByteTag presenceStateField = new ByteTag(this, FieldType.BYTE, 5);
        /** A string field */
        public final StringTag statusMessageField = new StringTag(this, FieldType.STRING, 6);
        /** Another string field */
        public final StringTag smsStatusMessageField = new StringTag(this, FieldType.STRING, 7);
        /** A date field */
        public final DateTag dateField1 = new DateTag(this, FieldType.DATE, 8);
        /** Another date field */
        public final DateTag dateField2 = new DateTag(this, FieldType.DATE, 9);
        /** Another integer field */
        public final IntTag lastActiveSecsField = new IntTag(this, FieldType.DOUBLE, 10);

        /** Creates an instance of this schema */
        Schema() {
            // The schema's version value for this type. Java runs the field initializers above
            // before this constructor body, so all eight tags already exist when it is set.
            this.version = 39;
        }
    }
    /**
     * Created once when the class initializes and shared by all instances, so the tags are built
     * only once.
     */
    static Schema meta = new Schema();

    public final LongField authKeyId;
    public final LongField certId;
    public final ByteField presenceState;
    public final StringField statusMessage;
    public final StringField smsStatusMessage;
    public final DateField dateField1;
    public final DateField dateField2;
    public final IntField lastActiveSecs;

    /** Creates an instance of the packet type defined by the schema. */
    public PresencePacket() {
        setHeader(meta);
        this.authKeyId = meta.authKeyIdField.createField(this);
        this.certId = meta.certIdField.createField(this);
        this.presenceState = meta.presenceStateField.createField(this);
        this.statusMessage = meta.statusMessageField.createField(this);
        this.smsStatusMessage = meta.smsStatusMessageField.createField(this);
        this.dateField1 = meta.dateField1.createField(this);
        this.dateField2 = meta.dateField2.createField(this);
        this.lastActiveSecs = meta.lastActiveSecsField.createField(this);
    }
    public static PresencePacket parse(byte[] buffer) throws PacketParseException {
        return parse( PresencePacket.class, buffer);
    }

}
