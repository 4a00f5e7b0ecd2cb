/*
 * Defines shared singleton descriptors that give each kind of field its wire type id. Tag stores
 * one of them, and BaseField.writeNull writes its id into null markers. Constructors are
 * protected, so the public constants are the usual instances, and each Tag subclass constructor
 * accepts one specific descriptor class.
 */
package unnamed;

public class FieldType {

    public static final StringType STRING
            = new StringType();

    public static final BoolType BOOL
            = new BoolType();

    public static final FloatType FLOAT
            = new FloatType();

    public static final ByteType BYTE
            = new ByteType();

    public static final ShortType SHORT
            = new ShortType();

    public static final IntType INT
            = new IntType();

    /**
     * LONG holds a UIntType with id 11, which UnsignedShortTag takes; UINT holds a ULongType with
     * id 13, taken by UnsignedIntTag; ULONG holds a UInt64Type with id 14, taken by LongTag.
     */
    public static final UIntType LONG
            = new UIntType();

    public static final DoubleType DOUBLE
            = new DoubleType();

    public static final ULongType UINT
            = new ULongType();

    public static final UInt64Type ULONG
            = new UInt64Type();

    public static final ExtType DATA
            = new ExtType();

    public static final Int64Type INT64
            = new Int64Type();

    public static final ObjectType OBJECT
            = new ObjectType();

    public static final MapType MAP
            = new MapType();

    public static final ListType LIST
            = new ListType();

    public static final DateType DATE
            = new DateType();

    public static final BytesType BYTES
            = new BytesType();

    /**
     * The number written on the wire and compared by readers. Ids are not unique across classes:
     * FLOAT and DOUBLE both carry 12, and INT64 and ULONG both carry 14, so code working from the
     * id alone cannot tell either pair apart.
     */
    public final int id;

    protected FieldType(int id) {
        this.id = id;
    }

    public static class StringType extends  FieldType {
        protected StringType() {
            super(20);
        }
    }

    public static class BoolType extends FieldType {
        protected BoolType() {
            super(1);
        }
    }

    public static class FloatType extends FieldType {
        protected FloatType() {
            super(12);
        }
    }

    public static class ByteType extends FieldType {
        protected ByteType() {
            super(8);
        }
    }

    public static class ShortType extends FieldType {
        protected ShortType() {
            super(9);
        }
    }

    public static class IntType extends FieldType {
        protected IntType() {
            super(10);
        }
    }

    public static class UIntType extends FieldType {
        protected UIntType() {
            super(11);
        }
    }

    /**
     * IntTag takes this descriptor, so IntField null markers carry 12, the same id IntField writes
     * and expects.
     */
    public static class DoubleType extends FieldType {
        protected DoubleType() {
            super(12);
        }
    }

    public static class ULongType extends FieldType {
        protected ULongType() {
            super(13);
        }
    }

    public static class UInt64Type extends FieldType {
        protected UInt64Type() {
            super(14);
        }
    }

    public static class ExtType extends FieldType {
        protected ExtType() {
            super(15);
        }
    }

    public static class BytesType extends FieldType {
        protected BytesType() {
            super(21);
        }
    }

    public static class Int64Type extends FieldType {
        protected Int64Type() {
            super(14);
        }
    }

    public static class DateType extends FieldType {
        protected DateType() {
            super(22);
        }
    }

    /**
     * Record.skipField skips list id 17 as an 8-byte payload and map id 16 as a 4-byte payload.
     */
    public static class ListType extends FieldType {
        protected ListType() {
            super(17);
        }
    }

    public static class MapType extends FieldType {
        protected MapType() {
            super(16);
        }
    }

    public static class ObjectType extends FieldType {
        protected ObjectType() {
            super(24);
        }
    }

}
