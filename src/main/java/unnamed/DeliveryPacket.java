package unnamed;

import unnamed.Tag.*;
import unnamed.BaseField.*;

/**
 * Packet type with three fields: a ULONG id, an int status stored with FieldType.DOUBLE, and a
 * bytes field.
 */
public final class DeliveryPacket extends Packet {
    /** Contains fixed information about this packet type. */
    static class Schema extends Record.Schema {
        public final LongTag idField = new LongTag(this, FieldType.ULONG, 1);
        /**
         * IntTag is declared here with FieldType.DOUBLE, the same pairing used in the other packet
         * schemas.
         */
        public final IntTag statusField = new IntTag(this,
                FieldType.DOUBLE, 2);
        public final BytesTag dataField = new BytesTag(this,
                FieldType.BYTES, 3);

        /** Creates an instance of this schema */
        Schema() {
            this.version = 38;
        }
    }


    // Contains fixed information about this packet type.
    static Schema meta = new Schema();

    public final LongField idField;
    public final IntField statusField;
    public final BytesField dataField;

    /** Creates an instance of the packet type defined by the schema. */
    public DeliveryPacket() {
        // The header must be set before the fields are bound to this packet.
        setHeader(meta);
        this.idField = meta.idField.createField(this);
        this.statusField = meta.statusField.createField(this);
        this.dataField = meta.dataField.createField(this);
    }
    public static DeliveryPacket parse(byte[] buffer) throws PacketParseException {
        return parse( DeliveryPacket.class, buffer);
    }

}
