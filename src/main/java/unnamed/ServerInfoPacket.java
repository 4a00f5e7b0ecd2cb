/*
 * Declares a packet type with five numbered tags, 1 to 5, directly on Record.Schema: an int
 * version, three byte arrays and a ULONG time value. A single static schema is shared by all
 * instances. The constructor passes it to setHeader before creating one field per tag, and parse
 * delegates to Packet's generic parse with this class.
 */
package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

public final class ServerInfoPacket extends Packet {
    static class Schema extends Record.Schema {
        public final IntTag versionField = new IntTag(this, FieldType.DOUBLE, 1);
        public final BytesTag cookieField = new BytesTag(this, FieldType.BYTES,
                2);
        public final BytesTag pubkeyField = new BytesTag(this, FieldType.BYTES,
                3);
        public final BytesTag certHashField = new BytesTag(this, FieldType.BYTES,
                4);
        public final LongTag nsecTimeField = new LongTag(this, FieldType.ULONG, 5);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 1;
        }
    }

    static Schema meta = new Schema();

    public final IntField version;
    public final BytesField cookie;
    public final BytesField pubkey;
    public final BytesField certHash;
    public final LongField nsecTime;

    /** Creates an instance of the packet type defined by the schema. */
    public ServerInfoPacket() {
        setHeader(meta);
        // This is a data field carried as tag 1, separate from the schema's own version value of
        // 1.
        this.version = meta.versionField.createField(this);
        this.cookie = meta.cookieField.createField(this);
        this.pubkey = meta.pubkeyField.createField(this);
        this.certHash = meta.certHashField.createField(this);
        this.nsecTime = meta.nsecTimeField.createField(this);
    }

    public static ServerInfoPacket parse(byte[] buffer) throws PacketParseException {
        return parse( ServerInfoPacket.class, buffer);
    }
    
}
