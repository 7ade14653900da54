package com.ralvaria.rdsa2.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.rdsa2.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.UUID;

import org.junit.Test;

/** The rules of the rdsa2 wire format that statements and results rest on. */
public class ProtocolTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final Serializer out = new Serializer(bytes);

    /** Writes each value as the Serializer writes its Java type. */
    private void write(Object... values) throws Exception {
        for (Object value : values) {
            Serializer.class.getMethod("write", value instanceof String ? String.class
                    : (Class<?>) value.getClass().getField("TYPE").get(null)).invoke(out, value);
        }
    }

    private DataDeserializer in() {
        return new DataDeserializer(new ByteArrayInputStream(bytes.toByteArray()));
    }

    private static ValidStatementAnalysisResult query(TypeId... types) {
        ColumnDefinition[] columns = new ColumnDefinition[types.length];
        for (int i = 0; i < types.length; i++) {
            columns[i] = new ColumnDefinition("c", new TypeUsage(types[i], true), false,
                    new QualifiedColumnName(new QualifiedName("", "", ""), ""));
        }
        return new ValidStatementAnalysisResult(new Statement("q", 4), new ParameterDefinition[0], columns);
    }

    /** Parameter rows go out in the layout that result rows come back in: bits, then the values that are not null. */
    @Test
    public void eachParameterTypeIsWrittenAsRowsAreRead() throws Exception {
        TypeId[] types = {TypeId.I1, TypeId.Ui1, TypeId.I2, TypeId.Ui2, TypeId.I4, TypeId.Ui4, TypeId.I8, TypeId.Ui8,
                TypeId.R4, TypeId.R8, TypeId.Bool, TypeId.AnsiString, TypeId.AnsiStringCs, TypeId.String, TypeId.StringCs,
                TypeId.DateTime, TypeId.TimeSpan, TypeId.Guid, TypeId.Binary, TypeId.String};
        Object[] values = {(byte) -5, (short) 200, (short) -300, 60000, -70000, 4_000_000_000L, -5L, -1L, 1.5f, -2.25, true,
                "ab", "Cd", "\u00fc\u20ac", "x", new Timestamp(1_700_000_000_123L), new Time(90_061_001L),
                UUID.fromString("7f3c9a52-1d4e-4b8a-9c61-2f5e8d0b7a13"), new byte[] {1, 2}, null};
        ParameterDefinition[] schema = new ParameterDefinition[types.length];
        for (int i = 0; i < types.length; i++) {
            schema[i] = new ParameterDefinition("p" + i, new TypeUsage(types[i], true, 0));
        }
        out.write(new DataRowsToParametersAdapter(schema, values));
        write("", 0); // the ending fields of a result: no processing error, no warnings
        DataDeserializer in = in();
        assertEquals(types.length, in.readInt());
        for (TypeId type : types) { // each definition: name, type, nullable, size, key part and four base names
            in.readString();
            assertEquals(type.getId(), in.readByte());
            in.readBool();
            in.readInt();
            in.readBool();
            for (int i = 0; i < 4; i++) {
                in.readString();
            }
        }
        DataRowReader rows = new DataRowReader(in, query(types));
        assertArrayEquals(values, rows.read());
        assertTrue(rows.isAtEnd());
        assertEquals("", rows.getProcessingError());
    }

    @Test
    public void nullBitsSpanBytesAndTheEndingFieldsFollowTheLastRow() throws Exception {
        // Row 1: bit 0 clear (a row), column 8 (bit 9) null. Row 2: columns 0 (bit 1) and 7 (bit 8) null.
        write((byte) 0, (byte) 0x02, 1, 2, 3, 4, 5, 6, 7, 8);
        write((byte) 0x02, (byte) 0x01, 11, 12, 13, 14, 15, 16, 17);
        write((byte) 1, "late", 1, "warned"); // the end, the processing error and the warnings
        DataRowReader rows = new DataRowReader(in(), query(TypeId.I4, TypeId.I4, TypeId.I4, TypeId.I4, TypeId.I4,
                TypeId.I4, TypeId.I4, TypeId.I4, TypeId.I4));
        try {
            rows.getProcessingError();
            fail("read the ending fields before the rows");
        } catch (ReadingNotFinishedException expected) {
        }
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5, 6, 7, 8, null}, rows.read());
        assertArrayEquals(new Object[] {null, 11, 12, 13, 14, 15, 16, null, 17}, rows.read());
        assertTrue(rows.isAtEnd());
        assertEquals("late", rows.getProcessingError());
        assertArrayEquals(new String[] {"warned"}, rows.getWarnings());

        bytes.reset(); // no rows: the ending fields come at once
        write((byte) 1, "", 0);
        rows = new DataRowReader(in(), query(TypeId.String));
        assertTrue(rows.isAtEnd());
        assertNull(rows.read());
        assertEquals(0, rows.getWarnings().length);
    }

    @Test
    public void variantsOfEachTypeAndArraysAreRead() throws Exception {
        write((short) 16, (byte) -1, (short) 17, (byte) -1, (short) 18, (short) -1, (short) 19, -1, (short) 21, -1L,
                (short) 4, 0.5f, (short) 11, (short) -1, (short) 8, "text", (short) 0, (short) 1);
        write((short) 7, 25569.5, (short) 7, -109205.0); // 1970-01-01 12:00 UTC; 1601-01-01, the earliest DateTime
        write((short) (8192 | 2), (short) 2, 0, 2, (short) 7, (short) -8); // an array of two VT_I2
        write((short) 8192, (short) 0, (short) 99); // an array of VT_EMPTY, then an unknown type
        VariantHelper variants = new VariantHelper(in());
        Object[] expected = {(byte) -1, (short) 255, 65535, 4_294_967_295L, -1L, 0.5f, true, "text", null, null,
                new Timestamp(43_200_000L), DataDeserializer.s_minTimeStamp, new Object[] {(short) 7, (short) -8}, null};
        for (Object value : expected) {
            assertArrayEquals(new Object[] {value}, new Object[] {variants.read()});
        }
        try {
            variants.read();
            fail("read type 99");
        } catch (StreamFormatException e) {
            assertEquals("Invalid Variant type.", e.getMessage());
        }
    }

    /** An execute answer: the command's analysis and execution error, then its statement results. */
    @Test
    public void statementResultsHoldBackTheNextResultUntilTheRowsAreReadOrClosed() throws Exception {
        write("", 2, 9, 4, "", 0, 1, "n", TypeId.I4.getId(), false, 0, false, "", "", "", ""); // SELECT 1; with one column
        write(8, 4, "Column x not found"); // SELECT x, invalid
        write("", (byte) 0); // no execution error; a set of statement results
        write("", (byte) 0, 42, (byte) 1, "", 0, "Column x not found");
        ValidCommandResult result = (ValidCommandResult) new CommandResultReader(new ByteArrayInputStream(new byte[0]), in(),
                new CommandDefinition[] {new CommandDefinition("SELECT 1;SELECT x", "SQL", 0)}, UUID.randomUUID()).read();
        IReader<StatementResult> set = result.read();
        IReader<Object[]> rows = (DataRowReader) set.read();
        try {
            set.read();
            fail("read past unread rows");
        } catch (ReadingNotFinishedException expected) {
        }
        rows.close(); // closed rows are skipped
        assertEquals("Column x not found", ((InvalidStatementResult) set.read()).getError());
        assertTrue(set.isAtEnd());
    }

    /** One set of statement results per parameter row, each led by an end flag; a last flag ends them. */
    @Test
    public void aCommandWithTwoParameterRowsGivesTwoSetsAndThenTheEnd() throws Exception {
        write("", 1, 8, 4, "", 0, 1, "n", TypeId.I4.getId(), false, 0, false, "", "", "", ""); // SELECT ?
        write("", (byte) 0, "", (byte) 0, 41, (byte) 1, "", 0); // no execution error; the first set
        write((byte) 0, "", (byte) 0, 42, (byte) 1, "", 0, (byte) 1); // the second set; the end
        ValidCommandResult result = (ValidCommandResult) new CommandResultReader(new ByteArrayInputStream(new byte[0]), in(),
                new CommandDefinition[] {new CommandDefinition("SELECT ?", "SQL", 0)}, UUID.randomUUID()).read();
        int sets = 0;
        for (IReader<StatementResult> set = result.read(); set != null; set = result.read()) {
            assertArrayEquals(new Object[] {41 + sets++}, ((DataRowReader) set.read()).read());
        }
        assertEquals(2, sets);
        assertTrue(result.isAtEnd());
    }
}
