/*
 * Describes one field of a schema: its tag number, a FieldType giving its wire id, and the schema
 * it belongs to. Construction registers the tag with the schema, which rejects duplicate numbers.
 * Each nested subclass fixes which FieldType class it accepts and which BaseField subclass its
 * createField builds. createField adds a new field to the given record's FieldTable under the tag
 * number and returns it typed; calling it twice on one record replaces the first field in the
 * table.
 */
package unnamed;

public class Tag {

    boolean locked = false;
    long tagNumber;
    String label;
    FieldType type;
    Record.Schema schema;

    protected Tag(Record.Schema schema, FieldType type, long tag) {
        this.tagNumber = tag;
        // The label is the tag number as decimal text; for example, tag 7 gives "7".
        this.label = ""+tag;
        this.schema = schema;
        this.type = type;
        schema.addTag(this);
    }

    /**
     * The value class given here is passed to each ObjectField this tag creates, which
     * instantiates it when reading.
     */
    public static class ObjectTag<T extends Record> extends Tag {
        Class<T> valueClass;

        public ObjectTag(Record.Schema schema, FieldType.ObjectType type, long tag, Class<T> valueClass) {
            super(schema, type, tag);
            this.valueClass = valueClass;
        }

        /**
         * FieldTable.register stores the field under this tag's number and returns the same
         * object.
         */
        public BaseField.ObjectField<T> createField(Record node) {
            return node.fields.register(new BaseField.ObjectField<T>(this, node, valueClass));
        }

    }

    public static class BytesTag extends Tag  {

        public BytesTag(Record.Schema schema, FieldType.BytesType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.BytesField createField(Record node) {
            return node.fields.register(new BaseField.BytesField(this, node));
        }

    }

    public static class DateTag extends Tag  {

        public DateTag(Record.Schema schema, FieldType.DateType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.DateField  createField(Record node) {
            return node.fields.register(new BaseField.DateField(this, node));
        }
    }

    public static class LongTag extends Tag {

        /**
         * Takes a UInt64Type with id 14, matching the id LongField writes.
         */
        public LongTag(Record.Schema schema, FieldType.UInt64Type type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.LongField createField(Record node) {
            return node.fields.register(new BaseField.LongField(this, node));
        }

    }

    public static class UnsignedIntTag extends Tag {

        /**
         * Takes a ULongType with id 13, matching UnsignedIntField.
         */
        public UnsignedIntTag(Record.Schema schema, FieldType.ULongType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.UnsignedIntField createField(Record node) {
            return node.fields.register(new BaseField.UnsignedIntField(this, node));
        }

    }

    public static class IntTag extends Tag  {

        /**
         * Takes a DoubleType whose id 12 is the id IntField writes and expects.
         */
        public IntTag(Record.Schema schema, FieldType.DoubleType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.IntField createField(Record node) {
            return node.fields.register(new BaseField.IntField(this, node));
        }
    }

    public static class UnsignedShortTag extends Tag {

        /**
         * Takes a UIntType with id 11, matching UnsignedShortField.
         */
        public UnsignedShortTag(Record.Schema schema, FieldType.UIntType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.UnsignedShortField createField(Record node) {
            return node.fields.register(new BaseField.UnsignedShortField(this, node));
        }

    }

    public static class ShortTag extends Tag  {

        /**
         * ShortType id 9 is also the exact id ShortField requires in null markers.
         */
        public ShortTag(Record.Schema schema, FieldType.ShortType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.ShortField createField(Record node) {
            return node.fields.register(new BaseField.ShortField(this, node));
        }

    }

    public static class ByteTag extends Tag {

        public ByteTag(Record.Schema schema, FieldType.ByteType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.ByteField createField(Record node) {
            return node.fields.register(new BaseField.ByteField(this, node));
        }

    }

    public static class StringTag extends Tag {

        public StringTag(Record.Schema schema, FieldType.StringType type, long tag) {
            super(schema, type, tag);
        }

        public BaseField.StringField createField(Record node) {
            return node.fields.register(new BaseField.StringField(this, node));
        }

    }
}
