/*
 * Holds one typed value of a record and moves it to and from the packet wire format. A presence
 * flag is kept apart from the value, so "absent", "set to null" and "holding a value" are three
 * distinct states. Each nested subclass pairs a Java value type with one wire type id. On write,
 * writeField emits nothing when the field is absent, a type-0 null marker carrying the tag's type
 * id when the value is null, and otherwise the tag plus a payload. Record.readRecord calls
 * readField with the type id already read; readField accepts a type-0 marker or that field's own
 * id and marks the field present. Getters and isEmpty throw MissingFieldException until a setter
 * or a read has marked the field present.
 */
package unnamed;

import java.util.Date;

public abstract class BaseField implements Element {

    /**
     * False until a setter or a successful readField sets it; while false, writeField writes
     * nothing and the getters throw.
     */
    protected boolean present = false;
    /**
     * Supplies tag.type.id for null markers and tag.tagNumber for FieldTable registration.
     */
    protected Tag tag;
    protected Node owner;

    public BaseField(Tag tag, Node owner) {
        this.tag = tag;
        this.owner = owner;
    }

    public boolean hasValue() {
        return present;
    }

    public boolean isSet() { return hasValue(); }

    public boolean isPresent() { return hasValue(); }

    /**
     * Returns true only when present and holding a value.
     */
    public boolean hasNonNullValue() {
        // The short-circuit matters because isEmpty throws when the field is absent; here it is
        // reached only once present is true, so an absent field returns false instead of throwing.
        return present && !isEmpty();
    }

    /**
     * RangeException is thrown without a throws clause, so it is unchecked; setters use it to
     * reject out-of-range values.
     */
    protected void throwOutOfBounds(String value) {
        throw new RangeException("Value out of bounds (" + value + ")");
    }

    protected void throwTypeMismatch() throws PacketParseException {
        throw new PacketParseException("cannot convert types");
    }

    protected void throwOutOfRange() throws PacketParseException {
        throw new PacketParseException("value out of bounds");
    }


    protected void throwBadEncoding() throws PacketParseException {
        throw new PacketParseException("Bad encoding");
    }

    protected void assertPresent() {
        if(!present) {
            throw new MissingFieldException("Reading a field that isn't present");
        }
    }

    /**
     * Same check as assertPresent; isEmpty uses this one and the getters use assertPresent.
     */
    protected void checkPresent() {
        if(!present) {
            throw new MissingFieldException("Reading a field that isn't present");
        }
    }

    /**
     * Reads a length prefix and rejects a negative count as bad encoding before it can reach
     * slice, readBytes or readRaw.
     */
    private static int readSize(PacketReader r) throws PacketParseException {
        int size = r.readInt();
        if(size < 0) {
            throw new PacketParseException("Bad encoding");
        }
        return size;
    }

    /**
     * A null value is encoded as the tag with type 0, followed by the tag's own type id as an int,
     * so the reader can check the marker against the type it expects; for example, a null on a
     * StringTag writes type 0 and then 20.
     */
    protected void writeNull(PacketWriter w, long tagNumber) {
        w.writeTag(tagNumber, 0);
        w.writeInt(tag.type.id);
    }

    /**
     * Decodes an integer payload by its wire type id and widens it to long; signed ids keep their
     * sign and unsigned ids are masked. A byte 0xFF gives -1 as type 8 and 255 as type 9; type 11
     * keeps the low 16 bits of an int and type 13 the low 32 bits of a long, so 0x100000005 read
     * as 13 gives 5. Any id outside 8 to 15 throws PacketParseException.
     */
    protected long readInteger(PacketReader r, int type) throws PacketParseException {
        if(type == 8) {
            return r.readByte();
        }
        else if(type == 9) {
            return r.readByte() & 255;
        }
        else if(type == 10) {
            return r.readSignedInt();
        }
        else if(type == 11) {
            return r.readInt() & 0xFFFF;
        }
        else if(type == 12) {
            return r.readSignedInt();
        }
        else if(type == 13) {
            return r.readLong() & 0xFFFFFFFFL;
        }
        else if(type == 14) {
            return r.readSignedLong();
        }
        else if(type == 15) {
            return r.readLong();
        }
        else {
            throw new PacketParseException("Unhandled integer type");
        }
    }

    /**
     * Holds a nested Record written as a type-24 block; valueClass needs an accessible no-argument
     * constructor because reads create the value reflectively.
     */
    public static class ObjectField<T extends Record> extends BaseField {

        T value;
        Class<T> valueClass;

        public ObjectField(Tag tag, Node  node, Class<T> valueClass) {
            super(tag, node);
            this.valueClass = valueClass;
        }

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }
        public T getValue() {
            assertPresent();
            return value;
        }

        public void set(T value) { setValue(value); }

        /**
         * Null is allowed: it marks the field present with a null value, which writeField then
         * encodes as a null marker.
         */
        public void setValue(T value) {
            this.value = value;
            this.present = true;
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                // The nested record writes its own type-24 block under this field's tag number.
                value.writeRecord(w, tagNumber, parent);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            // Type 0 is a null marker; the int that follows must be compatible with 24, and the
            // field becomes present holding null.
            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 24)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            // Only the exact object id 24 is accepted here; any other id is bad encoding.
            if(type != 24) {
                throwBadEncoding();
            }
            try {
                // Reflection failures become Error, which is not an Exception, so callers that
                // catch PacketParseException do not catch them.
                value = valueClass.newInstance();
                present = true;

            } catch (IllegalAccessException e1) {
                throw new Error("IllegalAccessException while instantiating node", e1);
            } catch (InstantiationException e1) {
                throw new Error("InstantiationException while instantiating node", e1);
            }
            // The nested record is parsed from a slice of exactly size bytes, so its readRecord
            // loop stops at the slice end instead of running into the parent's following fields.
            int size = readSize(r);
            PacketReader subReader = r.slice(size);
            value.readRecord(subReader);

        }

    }

    /**
     * Raw byte array field with wire id 21, written as an int length followed by the bytes.
     */
    public static class BytesField extends BaseField {

        byte[] value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public byte[] get() { return getValue(); }

        /**
         * A non-null array goes through HexCodec.copy on the way out, as setValue does on the way
         * in; null is returned as null.
         */
        public byte[] getValue() {
            assertPresent();
            byte[] b = value;
            if (b == null) return null;
            return HexCodec.copy(b);
        }

        public void set(byte[] value) { setValue(value); }

        public void setValue(byte[] value) {
            if (value == null) {
                this.value = value;
            } else {
                this.value = HexCodec.copy(value);
            }
            this.present = true;
        }

        public BytesField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(this.value == null) {
                writeNull(w, tagNumber);
                return;
            }
            w.writeTag(tagNumber, 21);
            w.writeInt(value.length);
            w.writeBytes(value);
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 21)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            // Accepts any type that CodecBase.isCompatible allows for 21, then reads a
            // non-negative length and that many bytes.
            if(!CodecBase.isCompatible(type, 21)) {
                throwTypeMismatch();
            }

            int size = readSize(r);
            this.value = r.readBytes(size);
            this.present = true;

        }

    }

    /**
     * Date field carried as a long of milliseconds from Date.getTime under wire id 22; for
     * example, new Date(0) is written as 0 and read back as new Date(0).
     */
    public static class DateField extends BaseField {

        Date value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }
        public Date getValue() {
            assertPresent();
            return value;
        }

        public void set(Date value) { setValue(value); }

        public void setValue(Date value) {
            this.value = value;
            this.present = true;
        }

        public DateField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 22);
                w.writeLong(value.getTime());
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 22)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(!CodecBase.isCompatible(type, 22)) {
                throwTypeMismatch();
            }
            value = new Date(r.readLong());
            present = true;
        }
    }

    /**
     * Signed 64-bit field with wire id 14, written with writeSignedLong.
     */
    public static class LongField extends BaseField {

        Long value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public Long get() { return getValue(); }

        public Long getValue() {
            assertPresent();
            return value;
        }

        public void set(Long value) { setValue(value); }

        public void setValue(Long value) {
            this.value = value;
            this.present = true;
        }

        public LongField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 14);
                w.writeSignedLong(value);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 14)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(!CodecBase.isCompatible(type, 14)) {
                throwTypeMismatch();
            }
            // The payload is decoded by the id actually read rather than by 14, so a compatible
            // encoding is widened to long through readInteger.
            value = readInteger(r, type);
            present = true;

        }
    }

    /**
     * Holds an unsigned 32-bit value, range 0 to 4294967295, in a Long under wire id 13.
     */
    public static class UnsignedIntField extends BaseField {

        Long value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public Long get() { return getValue(); }

        public Long getValue() {
            assertPresent();
            return value;
        }

        public void set(Long value) { setValue(value); }

        /**
         * Null skips the range check. For example, 4294967295 is stored, while -1 or 4294967296
         * throws RangeException and leaves the previous value and presence unchanged.
         */
        public void setValue(Long value) {
            if(value != null) {
                if(!isUInt32(value)) {
                    throwOutOfBounds("" + value);
                }
            }
            this.value = value;
            this.present = true;
        }

        public UnsignedIntField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 13);
                // writeLong under id 13 pairs with readInteger, which masks id 13 back to its low
                // 32 bits.
                w.writeLong(value);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 13)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(!CodecBase.isCompatible(type, 13)) {
                throwTypeMismatch();
            }
            // The range is checked again after decoding, because the id read may differ from 13
            // and give a value outside the unsigned 32-bit range.
            long v = readInteger(r, type);
            if(!isUInt32(v)) {
                throwOutOfBounds("" + v);
            }
            value = v;
            present = true;

        }

        public boolean isUInt32(long n) {
            return n >= 0 && n <= 0xFFFFFFFFL;
        }

    }

    /**
     * Signed 32-bit field with wire id 12; this class has no setter, so its value comes only from
     * readField.
     */
    public static class IntField extends BaseField {

        Integer value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public Integer get() { return getValue(); }

        public Integer getValue() {
            assertPresent();
            return value;
        }

        public IntField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 12);
                w.writeSignedInt(value);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 12)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(!CodecBase.isCompatible(type, 12)) {
                throwTypeMismatch();
            }
            // The narrowing cast keeps the low 32 bits: a decoded 4294967301 becomes 5, and
            // 2147483648 becomes -2147483648.
            value = (int) readInteger(r, type);
            present = true;

        }

    }

    /**
     * Unsigned 16-bit field, range 0 to 65535, held in an Integer under wire id 11; its value
     * comes only from readField.
     */
    public static class UnsignedShortField extends BaseField {

        Integer value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public Integer get() { return getValue(); }

        public Integer getValue() {
            assertPresent();
            return value;
        }

        public UnsignedShortField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 11);
                // writeInt under id 11 pairs with readInteger, which masks id 11 to its low 16
                // bits.
                w.writeInt(value);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(!CodecBase.isCompatible(r.readInt(), 11)) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(!CodecBase.isCompatible(type, 11)) {
                throwTypeMismatch();
            }
            long v = readInteger(r, type);
            // The value is narrowed to int before the range check, so a decoded 70000 fails with
            // RangeException.
            int iv = (int) v;
            if(!isUInt16(iv)) {
                throwOutOfBounds("" + iv);
            }
            value = iv;
            present = true;

        }

        public boolean isUInt16(int n) {
            return n >= 0 && n <= 0xFFFF;
        }

    }

    /**
     * Unsigned byte field, range 0 to 255, held in a Short and sent as one byte under wire id 9;
     * only the exact ids 9 and 0 are accepted.
     */
    public static class ShortField extends BaseField {

        Short value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public boolean isByteRange(Short n) {
            return n >= 0 && n <= 255;
        }

        public ShortField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 9);
                // Narrowing to byte keeps the low 8 bits, so 200 is written as 0xC8 and restored
                // to 200 by the mask in readField.
                w.writeByte((byte) (short) value);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                // The null marker must carry exactly 9; no compatibility lookup is made.
                if(r.readInt() != 9) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(type == 9) {
                byte k = r.readByte();
                // Masking with 255 maps the signed byte back into 0 to 255; for example, byte -56
                // becomes 200.
                value = (short) (k & 255);
                if(!isByteRange(value)) {
                    throwOutOfRange();
                }
                present = true;
            }
            else {
                throwBadEncoding();
            }

        }

    }

    /**
     * Signed byte field, range -128 to 127, under wire id 8; only the exact ids 8 and 0 are
     * accepted.
     */
    public static class ByteField extends BaseField {

        Byte value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public Byte get() { return getValue(); }

        public Byte getValue() {
            assertPresent();
            return value;
        }

        public void set(Byte value) { setValue(value); }

        public void setValue(Byte value) {
            this.value = value;
            this.present = true;
        }

        public ByteField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                w.writeTag(tagNumber, 8);
                w.writeByte((byte) value);
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(r.readInt() != 8) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(type == 8) {
                // The byte keeps its sign, unlike the masked read in ShortField.
                value = r.readByte();
                present = true;
            }
            else {
                throwBadEncoding();
            }

        }

    }

    /**
     * Text field with wire id 20, written inside a PacketWriter.Block and read back as a
     * length-prefixed run of raw bytes.
     */
    public static class StringField extends BaseField {

        String value;

        @Override
        public boolean isEmpty() {
            checkPresent();
            return value == null;
        }

        public String get() { return getValue(); }

        public String getValue() {
            assertPresent();
            return value;
        }
        public void setString(String value) { setValue(value); }

        public void setValue(String value) {
            this.value = value;
            this.present = true;
        }

        public StringField(Tag tag, Node node) {
            super(tag, node);
        }

        @Override
        public void writeField(PacketWriter w, long tagNumber, Record parent) {
            if(!present) return;
            if(value == null) {
                writeNull(w, tagNumber);
            }
            else {
                // The Block is opened with the tag and id 20 before the text and ended after it;
                // readField expects a length ahead of the text bytes.
                PacketWriter.Block block = new PacketWriter.Block(w, tagNumber, 20);
                w.writeString(value);
                block.end();
            }
        }

        @Override
        public void readField(PacketReader r, Record parent, int type) throws PacketParseException {

            if(type == 0) {
                if(r.readInt() != 20) {
                    throwBadEncoding();
                }
                this.value = null;
                this.present = true;
                return;
            }

            if(type != 20) {
                throwBadEncoding();
            }
            int size = readSize(r);
            // Exactly size bytes are taken with readRaw and turned into a String by
            // HexCodec.toText.
            value = HexCodec.toText(r.readRaw(size));
            present = true;
        }

    }
}
