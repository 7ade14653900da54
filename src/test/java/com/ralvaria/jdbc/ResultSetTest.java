/*
 * Checks reading and binding every column type against [Sample].[Plant].[Reading] through one
 * connection opened once for the class. Typed getters and getObject are read by column index and
 * by label, including the null and empty values of late columns. Metadata is checked on an empty
 * result, and parameters of each type are bound in a prepared query. The last test creates
 * [Plant].[Log], inserts two rows with executeUpdate and reads one back with execute.
 */
package com.ralvaria.jdbc;

import static com.ralvaria.jdbc.StatementTest.fails;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvaria.DasServer;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The result and prepared statement jobs, on [Sample].[Plant].[Reading], which holds every type the stand-in sends. */
public class ResultSetTest {
    /**
     * Columns are selected with *, so the getters below depend on the table's column order.
     */
    private static final String READINGS = "SELECT * FROM [Sample].[Plant].[Reading]"; // Id, UnitId, ..., TakenOn, Samples
    /**
     * The value expected back from the Batch column of row 1 when read with getObject(…,
     * UUID.class), and bound for it as a parameter.
     */
    private static final UUID BATCH = UUID.fromString("7f3c9a52-1d4e-4b8a-9c61-2f5e8d0b7a13");
    /**
     * The bytes expected in row 1's Payload column and sent back as the Payload parameter.
     */
    private static final byte[] PAYLOAD = {(byte) 0xDE, (byte) 0xAD, (byte) 0xBE, (byte) 0xEF};
    @ClassRule
    public static final DasServer das = new DasServer();
    private static Connection connection;

    @BeforeClass
    public static void connect() throws Exception {
        connection = das.connect();
    }

    @AfterClass
    public static void disconnect() throws Exception {
        if (connection != null) {
            connection.close();
        }
    }

    @Test
    public void eachTypedGetterReadsItsType() throws Exception {
        // Row 1 is the only one with Id = 1, so the second next() call at the end must return
        // false.
        try (ResultSet rows = connection.createStatement().executeQuery(READINGS + " WHERE Id = 1")) {
            assertTrue(rows.next());
            assertEquals(1L, rows.getLong(1));
            assertEquals(1, rows.getInt(2));
            assertEquals("B001.Temperature", rows.getString(3));
            assertEquals(1, rows.getByte(4));
            assertEquals(192, rows.getShort(5));
            assertEquals(451.25, rows.getDouble(6), 0);
            assertEquals(451.25f, rows.getFloat(7), 0);
            assertTrue(rows.getBoolean(8));
            assertEquals(Timestamp.valueOf("2024-01-15 08:00:00"), rows.getTimestamp(9));
            // Duration comes back as a TimeInterval, which is a java.sql.Time subclass, rather
            // than a plain Time.
            assertEquals(TimeInterval.class, rows.getTime(10).getClass());
            // 15 minutes is 15 × 60000 = 900000 ms.
            assertEquals(15 * 60_000L, rows.getTime(10).getTime());
            assertEquals(BATCH, rows.getObject(11, UUID.class));
            assertArrayEquals(PAYLOAD, rows.getBytes(12));
            assertEquals(12.5, rows.getDouble(13), 0);
            assertEquals(Date.valueOf("2024-01-15"), rows.getDate(14));
            // The Samples column comes back as an Object[] of boxed values.
            assertArrayEquals(new Object[] {1, 2, 3}, (Object[]) rows.getObject(15));
            // wasNull refers to the last getter, getObject(15), whose value was not null.
            assertFalse(rows.wasNull());
            assertFalse(rows.next());
        }
    }

    @Test
    public void gettersByLabelAndLongRowsWithNullsInTheirLateColumns() throws Exception {
        // Ids 3 and up give exactly two rows, in Id order.
        try (ResultSet rows = connection.createStatement().executeQuery(READINGS + " WHERE Id >= 3 ORDER BY Id")) {
            assertTrue(rows.next());
            assertEquals("B002.Temperature", rows.getString("tag"));
            // A null numeric column reads as 0, and only wasNull tells it apart from a real zero.
            assertEquals(0, rows.getDouble("Value"), 0);
            assertTrue(rows.wasNull());
            // Good holds false here, not null, as the wasNull check after it shows.
            assertFalse(rows.getBoolean("Good"));
            assertFalse(rows.wasNull());
            for (String late : new String[] {"Duration", "Batch", "Payload", "Price", "TakenOn", "Samples"}) {
                // Every one of these columns is null in this row, which reaches the end of a long
                // row.
                assertNull(late, rows.getString(late));
                assertTrue(late, rows.wasNull());
            }
            assertTrue(rows.next());
            // In the next row, Payload and Samples are present but empty, which the driver must
            // keep apart from null.
            assertEquals(0, rows.getBytes("Payload").length);
            assertEquals(0, ((Object[]) rows.getObject("Samples")).length);
            assertFalse(rows.next());
        }
    }

    @Test
    public void metaDataDescribesTheColumnsOfAnEmptyResult() throws Exception {
        try (ResultSet rows = connection.createStatement().executeQuery(
                "SELECT Id, Tag, Status, RawValue, Taken, Batch, Price, Payload FROM [Sample].[Plant].[Reading] WHERE Id < 0")) {
            ResultSetMetaData metaData = rows.getMetaData();
            assertEquals(8, metaData.getColumnCount());
            assertEquals("Tag", metaData.getColumnName(2));
            // Each JDBC type is paired with the server's type name in names. Variant maps to
            // JAVA_OBJECT and Guid to OTHER.
            int[] types = {Types.BIGINT, Types.NVARCHAR, Types.TINYINT, Types.FLOAT, Types.TIMESTAMP, Types.OTHER,
                    Types.JAVA_OBJECT, Types.BINARY};
            String[] names = {"Int64", "String", "Int8", "Single", "DateTime", "Guid", "Variant", "Binary"};
            for (int i = 1; i <= 8; i++) {
                assertEquals(names[i - 1], types[i - 1], metaData.getColumnType(i));
                assertEquals(names[i - 1], metaData.getColumnTypeName(i));
            }
            // A Binary column is reported as byte[], matching what getBytes returns.
            assertEquals(byte[].class.getName(), metaData.getColumnClassName(8));
            // 19 is the number of digits in Long.MAX_VALUE, 9223372036854775807.
            assertEquals(19, metaData.getPrecision(1));
            assertEquals(4000, metaData.getPrecision(2));
            // Id is declared non-nullable and Status nullable.
            assertEquals(ResultSetMetaData.columnNoNulls, metaData.isNullable(1));
            assertEquals(ResultSetMetaData.columnNullable, metaData.isNullable(3));
            assertTrue(metaData.isSigned(4));
            assertFalse(metaData.isSigned(2));
            assertFalse(rows.next());
        }
    }

    @Test
    public void parametersOfEveryTypeReachTheServer() throws Exception {
        // The 13 placeholders are bound in order, one for each column type. The statement finds
        // row 1 only if every value arrives intact.
        try (PreparedStatement statement = connection.prepareStatement("SELECT Id FROM [Sample].[Plant].[Reading]"
                + " WHERE Id = ? AND UnitId = ? AND Quality = ? AND Status = ? AND Value = ? AND RawValue = ? AND Good = ?"
                + " AND Tag = ? AND Taken = ? AND TakenOn = ? AND Duration = ? AND Batch = ? AND Payload = ?")) {
            statement.setLong(1, 1);
            statement.setInt(2, 1);
            statement.setShort(3, (short) 192);
            statement.setByte(4, (byte) 1);
            statement.setDouble(5, 451.25);
            statement.setFloat(6, 451.25f);
            statement.setBoolean(7, true);
            statement.setString(8, "B001.Temperature");
            statement.setTimestamp(9, Timestamp.valueOf("2024-01-15 08:00:00"));
            statement.setDate(10, Date.valueOf("2024-01-15"));
            // The 15 minute duration is bound as a TimeInterval, the same type that getTime
            // returned for it.
            statement.setTime(11, TimeInterval.valueOf("00:15:00"));
            statement.setObject(12, BATCH);
            // The UUID and the byte array go through setObject, so the driver has to pick their
            // types from the Java class.
            statement.setObject(13, PAYLOAD);
            try (ResultSet rows = statement.executeQuery()) {
                assertTrue(rows.next());
                assertEquals(1, rows.getLong(1));
                assertFalse(rows.next());
            }
        }
    }

    @Test
    public void parametersServeExecuteUpdateAndExecuteAndDescribeThemselves() throws Exception {
        // The table exists only for this test, inside the shared class server.
        connection.createStatement().executeUpdate("CREATE TABLE [Plant].[Log] (Id INT, Text NVARCHAR(20))");
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO [Plant].[Log] VALUES (?, ?)")) {
            for (int id = 1; id <= 2; id++) {
                insert.setInt(1, id);
                insert.setString(2, "entry " + id);
                // Each INSERT of one row reports a count of 1.
                assertEquals(1, insert.executeUpdate());
            }
            // The metadata is read after the executes, and its type names come from the server's
            // data type list, as the comment below says.
            ParameterMetaData metaData = insert.getParameterMetaData();
            assertEquals(2, metaData.getParameterCount());
            assertEquals(Types.INTEGER, metaData.getParameterType(1));
            assertEquals(Types.NVARCHAR, metaData.getParameterType(2));
            assertEquals("Int32", metaData.getParameterTypeName(1)); // from the server's data type list
            assertEquals("String", metaData.getParameterTypeName(2));
        }
        try (PreparedStatement select = connection.prepareStatement("SELECT Text FROM [Plant].[Log] WHERE Id = ?")) {
            select.setInt(1, 1);
            // After clearParameters the driver accepts index 1 first. Index 2 is refused, with a
            // message naming 1 as the next valid index.
            select.clearParameters();
            assertEquals("Parameter index is invalid, the next valid index is 1", fails(() -> select.setInt(2, 2)).getMessage());
            select.setInt(1, 2);
            // execute returns true because this statement produces a result set.
            assertTrue(select.execute());
            ResultSet rows = select.getResultSet();
            assertTrue(rows.next());
            assertEquals("entry 2", rows.getString(1));
        }
    }
}
