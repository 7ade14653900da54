/*
 * Decodes a tagged value from DataDeserializer: a two-byte type tag, then a payload shaped by that
 * tag. read checks the array bit first and passes arrays to readArray. readArray reads an element
 * tag, an ignored int, an unsigned count and then that many untagged payloads. Scalars become
 * boxed Java values, with null for empty or null tags and a Timestamp for dates.
 */
package com.ralvaria.rdsa2.remote;

import java.io.IOException;
import java.sql.Timestamp;

/**
 * Deserializes values in the Variant format from a stream.
 */
class VariantHelper {
    private DataDeserializer _dataDeserializer;

    /**
     * The ids are the wire tag values; a tag missing here, such as 6, makes fromShort return null,
     * and the callers then throw StreamFormatException.
     */
    enum VariantType {
        VT_EMPTY(0),
        VT_NULL(1),
        VT_I2(2),
        VT_I4(3),
        VT_R4(4),
        VT_R8(5),
        VT_DATE(7),
        VT_BSTR(8),
        VT_BOOL(11),
        VT_I1(16),
        VT_UI1(17),
        VT_UI2(18),
        VT_UI4(19),
        VT_I8(20),
        VT_UI8(21),
        VT_ARRAY(8192);

        private final short _id;

        private VariantType(int id) {
            _id = (short)id;
        }

        public short getId() {
            return _id;
        }

        public static VariantType fromShort(short s) {
            // The array bit is cleared first, so 8195 maps to VT_I4 and a bare 8192 maps to
            // VT_EMPTY.
            s &= ~VariantType.VT_ARRAY._id;

            for (VariantType category : VariantType.values()) {
                if (category.getId() == s)
                    return category;
            }

            return null;
        }

        public static boolean isArray(short s) {
            return s != VT_EMPTY._id && (VT_ARRAY._id & s) != 0;
        }
    };

    VariantHelper(DataDeserializer dataDeserializer) {
        _dataDeserializer = dataDeserializer;
    }

    Object read() throws IOException {
        short typeShort = _dataDeserializer.readShort();

        if (VariantType.isArray(typeShort))
            return readArray();

        VariantType type = VariantType.fromShort(typeShort);

        if (type == null)
            throw new StreamFormatException("Invalid Variant type.");

        return read(type);
    }

    private Object read(VariantType type) throws IOException {
        switch (type) {
            case VT_BOOL:
                // A boolean takes two bytes, and any non-zero value reads as true.
                short b = _dataDeserializer.readShort();
                return b != 0;
            case VT_DATE:
                // OLE automation date: days since 1899-12-30, fraction is the time of day
                double d = _dataDeserializer.readDouble();
                // Example: d = 25570.5 gives days 25570 and fraction 0.5, then days becomes 1, so
                // milliseconds = 86400000 + 43200000 = 129600000. The fraction is absolute, so d =
                // -1.25 gives days -1 with a quarter day added.
                long days = (long)d;
                double fraction = Math.abs(d - days);
                days -= 25569;
                long milliseconds = days * 86400000L;
                milliseconds += Math.round(8.64E07 * fraction);

                // A result equal to minus the epoch shift added in Serializer.write(Timestamp) is
                // replaced by a copy of DataDeserializer.s_minTimeStamp.
                if (milliseconds == -11644473600000L)
                    return new Timestamp(DataDeserializer.s_minTimeStamp.getTime());
                else
                    return new Timestamp(milliseconds);
            case VT_BSTR:
                return _dataDeserializer.readString();
            case VT_I1:
                return _dataDeserializer.readByte();
            case VT_UI1:
                return _dataDeserializer.readUnsignedByte();
            case VT_I2:
                return _dataDeserializer.readShort();
            case VT_UI2:
                return _dataDeserializer.readUnsignedShort();
            case VT_I4:
                return _dataDeserializer.readInt();
            case VT_UI4:
                return _dataDeserializer.readUnsignedInt();
            case VT_I8:
                return _dataDeserializer.readLong();
            case VT_UI8:
                return _dataDeserializer.readUnsignedLong();
            case VT_NULL:
                // fall through
            case VT_EMPTY:
                return null;
            case VT_R4:
                return _dataDeserializer.readFloat();
            case VT_R8:
                return _dataDeserializer.readDouble();
            default:
                throw new StreamFormatException("Invalid Variant type.");
        }
    }

    private Object[] readArray() throws IOException {
        VariantType type = VariantType.fromShort(_dataDeserializer.readShort());

        if (type == null)
            throw new StreamFormatException("Invalid Variant type.");

        switch (type) {
            // An empty element type gives a null array and reads nothing more.
            case VT_EMPTY:
                return null;
            default:
                _dataDeserializer.readInt(); // We don't need this value here.
                long count = _dataDeserializer.readUnsignedInt();

                // The count is unsigned, so values above Integer.MAX_VALUE are rejected because a
                // Java array cannot hold them.
                if (count < 0 || count > Integer.MAX_VALUE)
                    throw new StreamFormatException("Invalid array size.");

                Object[] values = new Object[(int)count];

                // Elements have no tag of their own; with a VT_NULL element type every element is
                // null and no payload bytes are read.
                for (int i = 0; i < count; i++)
                    values[i] = read(type);

                return values;
        }
    }
};
