/*
 * Writes a record as a type-24 block of its registered fields and parses one back, using
 * FieldTable order for writing and tag lookup for reading. encode writes the record under
 * header.version. parse builds an instance through its no-argument constructor and reads it with
 * readHeader, so a subclass must set header before either is called. readRecord reads tag and type
 * pairs until the reader is exhausted, hands each known tag to its field, skips unknown tags by
 * type, then runs onReadEnd.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

// Base class for records serialized as tagged fields.
public abstract class Record implements Node {

    protected Schema header = null;
    /**
     * Tag.createField calls fill this table; a field that is not registered here is neither
     * written nor read.
     */
    protected final FieldTable fields = new FieldTable(this);

    //override point for anything which should be done right before a packet is serialized
    protected void onWriteStart() {
    };

    // override point for anything which should be done immediately after read
    protected void onReadEnd() {
    }

    protected void setHeader(Schema schema) {
        this.header = schema;
    }

    public void writeRecord(PacketWriter dest, long tagNumber, Record parent) {
        onWriteStart();
        PacketWriter.Block block = new PacketWriter.Block(dest, tagNumber, 24);
        // Fields are written in registration order; an absent field writes nothing, so only
        // present fields appear inside the block.
        for(Map.Entry<Long,Element> entry : fields.elements.entrySet()) {
            long tag = entry.getKey();
            Element f = entry.getValue();
            f.writeField(dest, tag, this);
        }
        block.end();
    }

    /**
     * Serialize the fields in this record as a byte array.
     *
     * @return A byte array containing the serialized fields of this record.
     */
    public byte[] encode() {
        PacketWriter w = new PacketWriter();
        writeRecord(w, header.version, this);
        return w.toByteArray();
    }


    public void readRecord(PacketReader source) throws PacketParseException {
        while (!source.isAtEnd()) {
            long tagNumber = source.readTag();
            int type = source.readType();
            Element field = fields.getField(tagNumber);
            // A tag with no registered field is skipped by its type, so extra fields do not stop
            // the parse.
            if (field == null) {
                skipField(source, tagNumber, type);
                continue;
            }
            field.readField(source, this, type);
        }
        onReadEnd();
    }

    public void readHeader(PacketReader source, long tagNumber) throws PacketParseException {
        long readTagNumber = source.readTag();
        int type = source.readType();
        // The outer value must be an object block carrying the expected tag number; either
        // mismatch throws Error.
        if (type != 24) {
            throw new Error("bad object type " + type + " expecting 24");
        }
        if (readTagNumber != tagNumber) {
            throw new Error("");
        }
        int length = source.readInt();
        if (length < 0) {
            throw new PacketParseException("Bad encoding");
        }
        // Parsing a slice of length bytes makes readRecord stop at the end of the block.
        readRecord(source.slice(length));
    }


    /**
     * Consumes an unread field's payload by type alone: 16 skips 4 bytes, 17 skips 8, ids 8, 9 and
     * 18 one byte, 19 two bytes, ids 10 to 15 and 0 one long, and any other id an int length plus
     * that many bytes.
     */
    public void skipField(PacketReader r, long tag, int type) throws PacketParseException {
        if(type == 16) {
            r.skip(4);
        }
        else if(type == 17) {
            r.skip(8);
        }
        else if(type == 24) {
            int size = r.readInt();
            r.skip(size);
        }
        else if(type == 8 || type == 9 || type == 18) {
            r.skip(1);
        }
        else if(type == 19) {
            r.skip(2);
        }
        else if(type == 10 || type == 11) {
            r.readLong();
        }
        else if(type == 12 || type == 13) {
            r.readLong();
        }
        else if(type == 14 || type == 15) {
            r.readLong();
        }
        else if(type == 0) {
            r.readLong();
        }
        else if(type != 24 && type != 20 && type != 21) {
            int size = r.readInt();
            r.skip(size);
        }
        else {
            int size = r.readInt();
            r.skip(size);
        }
    }

    public static class Schema {
        public long version = -1;
        public String name = null;

        protected Map<Long,Tag> tags = new LinkedHashMap<Long,Tag>();

        /**
         * Duplicate numbers throw Error; Tag's constructor calls this, so a second tag with the
         * same number cannot be built for the same schema.
         */
        public void addTag(Tag tag) {
            Tag existing = tags.get(tag.tagNumber);
            if(existing != null) {
                throw new Error("Duplicate tag");
            }
            else {
                tags.put(tag.tagNumber, tag);
            }
        }
    }

    public static <T extends Record> T parse(Class<T> clazz, byte[] data) throws PacketParseException {
            T object;
            try {
                // clazz needs an accessible no-argument constructor; reflection failures become
                // Error.
                object = clazz.newInstance();
            } catch (IllegalAccessException e) {
                throw new Error("IllegalAccessException", e);
            } catch (InstantiationException e) {
                throw new Error("InstantiationException", e);
            }
            PacketReader r = new PacketReader(data);
            object.readHeader(r, object.header.version);
            return object;
    }
}
