/*
 * Writes values into an OutputStream in a little-endian layout with no type tags or field names,
 * so reader and writer must agree on the exact sequence. Fixed-size numbers are written low byte
 * first, and strings and byte arrays get an int length prefix. Command definitions, parameter sets
 * and maps are built from these primitives. Parameter values are dispatched on their declared
 * type.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.ColumnDefinition;
import com.ralvaria.rdsa2.ParameterDefinition;
import com.ralvaria.rdsa2.Parameters;
import com.ralvaria.rdsa2.QualifiedColumnName;
import com.ralvaria.rdsa2.QualifiedName;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Serializes a set of types (primitives plus some exceptions) into a binary stream. <br>
 * The serlialization formats is little-endian and not self descriptive. <br>
 */
class Serializer {
    private static final Charset s_oneByteStringEncoding = Charset.forName("US-ASCII");
    private static final Charset s_twoByteStringEncoding = Charset.forName("UTF-16LE");
    private OutputStream _stream;

    public Serializer(OutputStream stream) {
        _stream = stream;
    }

    public void write(boolean b) throws IOException {
        _stream.write(b ? 1 : 0);
    }

    public void write(byte b) throws IOException {
        _stream.write(b);
    }

    public void write(short s) throws IOException {
        byte[] bytes = {(byte)s, (byte)(s >> 8)};

        _stream.write(bytes);
    }

    public void write(int i) throws IOException {
        byte[] bytes = {(byte)i, (byte)(i >> 8), (byte)(i >> 16), (byte)(i >> 24)};

        _stream.write(bytes);
    }

    public void write(long l) throws IOException {
        byte[] bytes = {(byte)l, (byte)(l >> 8), (byte)(l >> 16), (byte)(l >> 24), (byte)(l >> 32), (byte)(l >> 40), (byte)(l >> 48), (byte)(l >> 56)};

        _stream.write(bytes);
    }

    public void write(float f) throws IOException {
        write(Float.floatToRawIntBits(f));
    }

    public void write(double d) throws IOException {
        write(Double.doubleToRawLongBits(d));
    }

    public void write(String string) throws IOException {
        // The prefix is the char count, not the byte count; UTF-16LE uses two bytes per char, so
        // "ab" is written as 02 00 00 00 61 00 62 00.
        write(string.length());
        _stream.write(string.getBytes(s_twoByteStringEncoding));
    }

    /**
     * Same length prefix as write(String) but one byte per char; it is used for AnsiString
     * parameters.
     */
    public void writeAString(String string) throws IOException {
        write(string.length());
        _stream.write(string.getBytes(s_oneByteStringEncoding));
    }

    public void write(byte[] bytes) throws IOException {
        write(bytes.length);
        _stream.write(bytes);
    }

    /**
     * Produces the mixed-endian GUID byte layout: the high half's 32-bit field and two 16-bit
     * fields are little-endian. The low eight bytes keep their big-endian order, because reversing
     * them and then writing little-endian cancels out.
     */
    public void write(UUID guid) throws IOException {
        write((int)(guid.getMostSignificantBits() >> 32));
        write((short)(guid.getMostSignificantBits() >> 16));
        write((short)guid.getMostSignificantBits());
        write(Long.reverseBytes(guid.getLeastSignificantBits()));
    }

    public void write(java.sql.Time time) throws IOException {
        // 10000 ticks of 100 ns per millisecond
        write(time.getTime() * 10000L);
    }

    public void write(java.sql.Timestamp timestamp) throws IOException {
        // Shift from the Unix epoch to the Windows FILETIME epoch (1601-01-01)
        long windowsFiletimeTime = timestamp.getTime() + 11644473600000L;
        // Milliseconds times 10000 gives 100 ns ticks, so a Timestamp with getTime() 0 becomes
        // 116444736000000000.
        long windowsTicks = windowsFiletimeTime * 10000L;
        // Instants before the FILETIME epoch give negative ticks, and these are clamped to 0.
        write(Math.max(0, windowsTicks));
    }

    public void write(java.util.Map<String, String> map) throws IOException {
        // Entries are joined with a trailing semicolon in the map's iteration order, so {a=1,b=2}
        // becomes "a=1;b=2;". The result is sent as one length-prefixed string, and an empty map
        // sends an empty string.
        StringBuffer buffer = new StringBuffer();

        for (String key : map.keySet()) {
            buffer.append(key);
            buffer.append("=");
            buffer.append(map.get(key));
            buffer.append(";");
        }

        write(buffer.toString());
    }

    public void write(com.ralvaria.rdsa2.CommandDefinition commandDefinition) throws IOException {
        write(commandDefinition.getLanguage());
        write(commandDefinition.getText());
        write(commandDefinition.getTimeout());

        // A null category array is sent as count -1, which is different from an empty array sent
        // as count 0.
        if (commandDefinition.getExpectedStatementCategoryIds() == null)
            write(-1);
        else {
            write(commandDefinition.getExpectedStatementCategoryIds().length);

            for (int i = 0; i < commandDefinition.getExpectedStatementCategoryIds().length; i++)
                write(commandDefinition.getExpectedStatementCategoryIds()[i]);
        }
    }

    public void write(Parameters parameters) throws IOException {
        // Layout: the schema count, each parameter definition, then, only for a non-empty schema,
        // one bitmap-prefixed row per remaining value row and a final byte 1 whose bit 0 marks the
        // end.
        write(parameters.getSchema().length);

        for (int i = 0; i < parameters.getSchema().length; i++)
            write(parameters.getSchema()[i]);

        // With zero parameters, no rows and no end byte are written at all.
        if (parameters.getSchema().length > 0) {
            // Write value rows
            while (!parameters.isAtEnd())
                write(parameters.read(), parameters.getSchema());

            // Write EOF flag
            write((byte)1);
        }
    }

    private void write(ParameterDefinition parameterDefinition) throws IOException {
        // A parameter is encoded exactly like a column definition, with primary-key part false and
        // empty base catalog, schema, table and column names.
        write(new ColumnDefinition(parameterDefinition.getName(), parameterDefinition.getType(), false, new QualifiedColumnName(new QualifiedName("", "", ""), "")));
    }

    private void write(ColumnDefinition columnDefinition) throws IOException {
        write(columnDefinition.getName());
        write(columnDefinition.getType().getId().getId());
        write(columnDefinition.getType().isNullable());
        write(columnDefinition.getType().getMaximumSize());
        write(columnDefinition.isPrimaryKeyPart());
        write(columnDefinition.getBaseColumnName().getQualifiedName().getBaseCatalogName());
        write(columnDefinition.getBaseColumnName().getQualifiedName().getBaseSchemaName());
        write(columnDefinition.getBaseColumnName().getQualifiedName().getBaseTableName());
        write(columnDefinition.getBaseColumnName().getColumnName());
    }

    private void write(Object[] valueRow, ParameterDefinition[] schema) throws IOException {
        assert valueRow.length == schema.length;

        // Bit 0 of the row bitmap is the end flag, which is false here for a data row; bit i+1 is
        // set when value i is null.
        boolean[] nullBits = new boolean[valueRow.length + 1];
        nullBits[0] = false; // EOF flag
        for (int i = 0; i < valueRow.length; i++)
            nullBits[i + 1] = valueRow[i] == null;

        writeBits(nullBits);

        for (int i = 0; i < valueRow.length; i++) {
            // A null value adds only its bitmap bit; no payload bytes are written for it.
            if (valueRow[i] != null)
                write(valueRow[i], schema[i]);
        }
    }

    private void write(Object o, ParameterDefinition parameterDefinition) throws IOException {
        // Unsigned types arrive boxed in the next wider Java type and are narrowed to their wire
        // width; a Ui2 Integer 65535 becomes short -1 and is written as FF FF, and a Ui1 Short 255
        // becomes byte -1.
        switch (parameterDefinition.getType().getId()) {
            case I1:
                write(((Byte) o).byteValue());
                break;
            case Ui1:
                write((byte) (((Short) o).shortValue()));
                break;
            case I2:
                write(((Short) o).shortValue());
                break;
            case Ui2:
                write((short) (((Integer) o).intValue()));
                break;
            case I4:
                write(((Integer) o).intValue());
                break;
            case Ui4:
                write((int) (((Long) o).longValue()));
                break;
            case I8:
                write(((Long) o).longValue());
                break;
            case Ui8:
                write(((Long) o).longValue());
                break;
            case R4:
                write(((Float) o).floatValue());
                break;
            case R8:
                write(((Double) o).doubleValue());
                break;
            case AnsiString: // fall through
            case AnsiStringCs:
                writeAString((String) o);
                break;
            case String: // fall through
            case StringCs:
                write((String) o);
                break;
            case Bool:
                write(((Boolean) o).booleanValue());
                break;
            case DateTime:
                write((Timestamp) o);
                break;
            case TimeSpan:
                write((Time) o);
                break;
            case Guid:
                write((UUID) o);
                break;
            case Binary:
                write((byte[]) o);
                break;
            case Variant:
                throw new UnsupportedOperationException("Unsupported parameter type");
            default:
                throw new IllegalArgumentException("Illegal type");
        }
    }

    private void writeBits(boolean[] bits) throws IOException {
        // Bits are packed least significant first, eight per byte: [false,false,true,false] writes
        // the single byte 0x04, and a ninth bit would start a second byte.
        byte[] bytes = new byte[(bits.length + 7) / 8];

        for (int i = 0; i < bits.length; i++)
            if (bits[i])
                bytes[i / 8] |= (1 << (i % 8));

        _stream.write(bytes);
    }
};
