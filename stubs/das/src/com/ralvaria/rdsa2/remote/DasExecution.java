/*
 * Stand-in for the DAS: runs the commands of one Execute request on H2 and writes the answer in
 * the order that CommandResultReader, CommandDefinitionAnalysisResultDeserializer,
 * StatementResultReader, DataRowReader and VariantHelper read it.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.TypeId;
import org.h2.api.ErrorCode;
import org.h2.message.DbException;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** Stand-in for the DAS: one Execute request, on its own H2 connection. */
final class DasExecution {
    // CommandKind ids
    private static final int DEFINITION = 1, MANIPULATION = 2, QUERY = 4, CONTROL = 8, TRANSACTION = 16, USE = 32;
    // VariantHelper.VariantType ids
    private static final short VT_I2 = 2, VT_I4 = 3, VT_R4 = 4, VT_R8 = 5, VT_DATE = 7, VT_BSTR = 8, VT_BOOL = 11,
            VT_I1 = 16, VT_I8 = 20, VT_ARRAY = 8192;
    private static final long NANOS_PER_DAY = 86_400_000_000_000L;
    private static final int MAX_LENGTH = 131_072;

    /** A result column: its wire type, and for a Variant the VT_ type its values travel as. */
    private record Column(String name, TypeId type, int sqlType, short variantType, boolean nullable, int size,
                          String catalog, String schema, String table, String column) {
        static Column of(String name, TypeId type, boolean nullable) {
            return new Column(name, type, 0, (short) 0, nullable, 0, "", "", "", "");
        }
    }

    private final DasStandIn das;
    private final DasStandIn.Execution execution;
    private final Map<String, String> options;
    private final Serializer out;
    private ZoneId zone = ZoneId.systemDefault();

    DasExecution(DasStandIn das, DasStandIn.Execution execution, Map<String, String> options, Serializer out) {
        this.das = das;
        this.execution = execution;
        this.options = options;
        this.out = out;
    }

    void run(List<DasStandIn.Command> commands) throws IOException {
        Connection connection = null;
        String sessionError = null;
        try {
            connection = das.connectH2();
            String timeZone = options.get("Time Zone");
            if (timeZone != null && !timeZone.isEmpty()) {
                zone = TimeZone.getTimeZone(timeZone).toZoneId();
                try (PreparedStatement set = connection.prepareStatement("SET TIME ZONE ?")) {
                    set.setString(1, zone.getId());
                    set.execute();
                }
            }
        } catch (SQLException e) {
            sessionError = e.getMessage();
        }
        try {
            for (DasStandIn.Command command : commands) {
                if (sessionError == null) {
                    runCommand(connection, command);
                } else { // an invalid command: the error as analysis error and as execution error
                    out.write(sessionError);
                    out.write(sessionError);
                }
            }
        } finally {
            close(connection);
        }
    }

    private void runCommand(Connection connection, DasStandIn.Command command) throws IOException {
        String text = command.text;
        String rest = text.replaceAll("(?s)^(\\s|\\(|--[^\\n]*|/\\*.*?\\*/)+", ""); // from the first word on
        String word = rest.replaceAll("(?s)^([A-Za-z]*).*", "$1").toUpperCase();
        PreparedStatement statement = null;
        String catalog = null;
        int kind;
        boolean isQuery = false;
        Column[] columns;
        try {
            if (word.equals("USE")) {
                catalog = findCatalog(connection, rest.substring(3));
                kind = USE;
                columns = new Column[] {Column.of("Catalog", TypeId.String, false)};
            } else {
                statement = connection.prepareStatement(text);
                ResultSetMetaData metaData = statement.getMetaData();
                kind = kindOf(word, metaData != null);
                isQuery = kind == QUERY && metaData != null;
                columns = isQuery ? columns(metaData)
                        : new Column[] {Column.of("RowsAffected", TypeId.I8, false)};
            }
        } catch (SQLException e) {
            // An invalid command: the error as analysis error and again as execution error.
            out.write(e.getMessage());
            out.write(e.getMessage());
            return;
        }
        try {
            // A valid command analysis with one statement: the whole text.
            out.write("");
            // The wire format lets one command analysis carry several statements, each with its
            // own offset and length (ProtocolTest reads two for "SELECT 1;SELECT x"), but this
            // stub always writes exactly one statement spanning the whole text, so a text with
            // several statements goes to H2 as one prepared statement.
            out.write(1);
            out.write(text.length());
            out.write(kind);
            if (!isExpected(kind, command.expectedKinds)) {
                out.write("A statement of kind " + kindName(kind) + " (" + kind + ") is not expected by this command"
                        + " (expected kinds " + Arrays.toString(command.expectedKinds) + ").");
                out.write(""); // no execution error
                out.write((byte) 1); // and no results
                return;
            }
            out.write(""); // no statement analysis error
            int parameterCount = command.parameterNames.length;
            out.write(parameterCount);
            for (int i = 0; i < parameterCount; i++) {
                writeColumn(new Column(command.parameterNames[i], command.parameterTypes[i], 0, (short) 0, true, 0,
                        "", "", "", ""));
            }
            out.write(columns.length);
            for (Column column : columns) {
                writeColumn(column);
            }
            out.write(""); // no execution error
            // One set of statement results for each parameter row, each set led by a clear end bit.
            List<Object[]> rows = command.parameterRows != null ? command.parameterRows
                    : List.<Object[]>of(new Object[0]);
            for (Object[] parameters : rows) {
                out.write((byte) 0);
                if (catalog != null) {
                    out.write("");
                    writeRow(columns, new Object[] {catalog});
                    writeEnd("", null);
                } else {
                    execute(statement, command.timeout, parameters, isQuery, columns);
                }
            }
            out.write((byte) 1);
        } finally {
            execution.statement = null;
            close(statement);
        }
    }

    private static void close(AutoCloseable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    private void execute(PreparedStatement statement, int timeout, Object[] parameters, boolean isQuery, Column[] columns)
            throws IOException {
        ResultSet resultSet = null;
        long count = 0;
        try {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, toH2(parameters[i]));
            }
            statement.setQueryTimeout(Math.max(timeout, 0));
            execution.statement = statement;
            if (execution.cancelled) { // cancelled before it could start
                throw DbException.get(ErrorCode.STATEMENT_WAS_CANCELED).getSQLException();
            }
            if (isQuery) {
                resultSet = statement.executeQuery();
            } else {
                count = statement.executeLargeUpdate();
            }
        } catch (SQLException e) {
            out.write(e.getMessage()); // the statement result error
            return;
        }
        out.write("");
        String processingError = "";
        if (resultSet == null) {
            writeRow(columns, new Object[] {count});
        } else {
            try (ResultSet rows = resultSet) {
                while (rows.next()) {
                    Object[] values = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        values[i] = value(rows, i + 1, columns[i]);
                        int length = values[i] instanceof String ? ((String) values[i]).length()
                                : values[i] instanceof byte[] ? ((byte[]) values[i]).length : 0;
                        if (length > MAX_LENGTH) { // what DataDeserializer takes
                            throw new SQLException("The value in column " + (i + 1) + " is longer than "
                                    + MAX_LENGTH + ".");
                        }
                    }
                    writeRow(columns, values);
                }
            } catch (SQLException e) {
                processingError = e.getMessage();
            }
        }
        SQLWarning warnings = null;
        try {
            warnings = statement.getWarnings();
        } catch (SQLException ignored) {
        }
        writeEnd(processingError, warnings);
    }

    /** The end bit, the processing error and the warnings of a statement result. */
    private void writeEnd(String processingError, SQLWarning warnings) throws IOException {
        out.write((byte) 1);
        out.write(processingError);
        List<String> texts = new ArrayList<>();
        for (SQLWarning w = warnings; w != null; w = w.getNextWarning()) {
            texts.add(w.getMessage());
        }
        out.write(texts.size());
        for (String text : texts) {
            out.write(text);
        }
    }

    private static int kindOf(String word, boolean hasResult) {
        switch (word) {
            case "SELECT": return QUERY;
            case "INSERT": case "UPDATE": case "DELETE": return MANIPULATION;
            case "CREATE": case "ALTER": case "DROP": return DEFINITION;
            case "GRANT": case "REVOKE": return CONTROL;
            case "BEGIN": case "COMMIT": case "ROLLBACK": return TRANSACTION;
            default: return hasResult ? QUERY : MANIPULATION;
        }
    }

    private static String kindName(int kind) {
        switch (kind) {
            case DEFINITION: return "DataDefinition";
            case MANIPULATION: return "DataManipulation";
            case QUERY: return "DataQuery";
            case CONTROL: return "DataControl";
            case TRANSACTION: return "DataTransaction";
            default: return "Use";
        }
    }

    /** The expected ids are bit masks: -1 any kind, 59 all but SELECT, 4 SELECT only. */
    private static boolean isExpected(int kind, int[] expectedKinds) {
        if (expectedKinds == null) {
            return true;
        }
        for (int mask : expectedKinds) {
            if ((mask & kind) != 0) {
                return true;
            }
        }
        return false;
    }

    private static String findCatalog(Connection connection, String name) throws SQLException {
        String wanted = name.trim().replaceAll(";$", "").replaceAll("^[\\[\"](.*)[\\]\"]$", "$1");
        try (PreparedStatement find = connection.prepareStatement(
                "SELECT Name FROM [System].[Model].[Catalog] WHERE UPPER(Name) = UPPER(?)")) {
            find.setString(1, wanted);
            try (ResultSet found = find.executeQuery()) {
                if (found.next()) {
                    return found.getString(1);
                }
            }
        }
        throw new SQLException("Catalog '" + wanted + "' does not exist.");
    }

    private Column[] columns(ResultSetMetaData metaData) throws SQLException {
        Column[] columns = new Column[metaData.getColumnCount()];
        for (int i = 1; i <= columns.length; i++) {
            int sqlType = metaData.getColumnType(i);
            TypeId type = typeOf(sqlType, metaData.getColumnTypeName(i));
            short variantType = VT_BSTR;
            if (sqlType == Types.DECIMAL || sqlType == Types.NUMERIC) {
                variantType = VT_R8;
            } else if (sqlType == Types.DATE) {
                variantType = VT_DATE;
            } else if (sqlType == Types.ARRAY) {
                variantType = VT_ARRAY;
            }
            int size = type == TypeId.String || type == TypeId.AnsiString || type == TypeId.Binary
                    ? metaData.getPrecision(i) : 0;
            columns[i - 1] = new Column(metaData.getColumnLabel(i), type, sqlType, variantType,
                    metaData.isNullable(i) != ResultSetMetaData.columnNoNulls, size, "",
                    nonNull(metaData.getSchemaName(i)), nonNull(metaData.getTableName(i)), nonNull(metaData.getColumnName(i)));
        }
        return columns;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static TypeId typeOf(int sqlType, String typeName) {
        switch (sqlType) {
            case Types.TINYINT: return TypeId.I1;
            case Types.SMALLINT: return TypeId.I2;
            case Types.INTEGER: return TypeId.I4;
            case Types.BIGINT: return TypeId.I8;
            case Types.REAL: return TypeId.R4;
            case Types.FLOAT: case Types.DOUBLE: return TypeId.R8;
            case Types.BOOLEAN: case Types.BIT: return TypeId.Bool;
            case Types.CHAR: case Types.NCHAR: return TypeId.AnsiString;
            case Types.VARCHAR: case Types.NVARCHAR: case Types.LONGVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB:
                return TypeId.String;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return TypeId.DateTime;
            case Types.TIME: case Types.TIME_WITH_TIMEZONE: return TypeId.TimeSpan;
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                return "UUID".equals(typeName) ? TypeId.Guid : TypeId.Binary;
            default: return TypeId.Variant;
        }
    }

    /** Reads a column value in the form writeValue writes: date and time values as ticks. */
    private Object value(ResultSet rows, int i, Column column) throws SQLException {
        switch (column.type) {
            case I1: return rows.getObject(i, Byte.class);
            case I2: return rows.getObject(i, Short.class);
            case I4: return rows.getObject(i, Integer.class);
            case I8: return rows.getObject(i, Long.class);
            case R4: return rows.getObject(i, Float.class);
            case R8: return rows.getObject(i, Double.class);
            case Bool: return rows.getObject(i, Boolean.class);
            case AnsiString: case String: return rows.getString(i);
            case Guid: return rows.getObject(i, UUID.class);
            case Binary: return rows.getBytes(i);
            case DateTime: {
                Instant instant = column.sqlType == Types.TIMESTAMP_WITH_TIMEZONE
                        ? toInstant(rows.getObject(i, OffsetDateTime.class)) : toInstant(rows.getObject(i, LocalDateTime.class));
                return instant == null ? null : Math.max(0, (instant.getEpochSecond() + 11_644_473_600L) * 10_000_000L
                        + instant.getNano() / 100);
            }
            case TimeSpan: {
                LocalTime time = rows.getObject(i, LocalTime.class);
                return time == null ? null : time.toNanoOfDay() / 100;
            }
            default: {
                if (column.variantType == VT_R8) {
                    BigDecimal number = rows.getBigDecimal(i);
                    return number == null ? null : number.doubleValue();
                } else if (column.variantType == VT_DATE) {
                    return oleDate(rows.getObject(i, LocalDate.class));
                } else if (column.variantType == VT_ARRAY) {
                    Array array = rows.getArray(i);
                    return array == null ? null : new Object[] {array.getBaseType(), array.getArray()};
                }
                return rows.getString(i);
            }
        }
    }

    private Instant toInstant(Object dateTime) {
        if (dateTime instanceof OffsetDateTime) {
            return ((OffsetDateTime) dateTime).toInstant();
        }
        return dateTime == null ? null : ((LocalDateTime) dateTime).atZone(zone).toInstant();
    }

    /** An OLE automation date: days since 1899-12-30, the time of day as the fraction. */
    private Double oleDate(Object date) {
        Instant instant;
        if (date instanceof LocalDate) {
            instant = ((LocalDate) date).atStartOfDay(zone).toInstant();
        } else if (date instanceof java.sql.Date) {
            instant = ((java.sql.Date) date).toLocalDate().atStartOfDay(zone).toInstant();
        } else if (date instanceof Timestamp) {
            instant = toInstant(((Timestamp) date).toLocalDateTime());
        } else {
            return null;
        }
        return instant.toEpochMilli() / 86_400_000.0 + 25569;
    }

    /** Binds a parameter value as H2 takes it: date and time in the session's time zone. */
    private Object toH2(Object value) {
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toInstant().atZone(zone).toLocalDateTime();
        } else if (value instanceof Duration) {
            return LocalTime.ofNanoOfDay(Math.floorMod(((Duration) value).toNanos(), NANOS_PER_DAY));
        }
        return value;
    }

    private void writeColumn(Column column) throws IOException {
        out.write(column.name);
        out.write(column.type.getId());
        out.write(column.nullable);
        out.write(column.size);
        out.write(false); // primary key part
        out.write(column.catalog);
        out.write(column.schema);
        out.write(column.table);
        out.write(column.column);
    }

    /** The row's bits (bit 0 clear: a row; bit i + 1: value i is null), then the values. */
    private void writeRow(Column[] columns, Object[] values) throws IOException {
        byte[] bits = new byte[(columns.length + 8) / 8];
        for (int i = 0; i < columns.length; i++) {
            if (values[i] == null) {
                bits[(i + 1) / 8] |= 1 << ((i + 1) % 8);
            }
        }
        for (byte b : bits) {
            out.write(b);
        }
        for (int i = 0; i < columns.length; i++) {
            if (values[i] != null) {
                writeValue(columns[i], values[i]);
            }
        }
    }

    private void writeValue(Column column, Object value) throws IOException {
        switch (column.type) {
            case I1: out.write((byte) value); break;
            case I2: out.write((short) value); break;
            case I4: out.write((int) value); break;
            case I8: case DateTime: case TimeSpan: out.write((long) value); break;
            case R4: out.write((float) value); break;
            case R8: out.write((double) value); break;
            case Bool: out.write((boolean) value); break;
            case AnsiString: out.writeAString((String) value); break;
            case String: out.write((String) value); break;
            case Guid: out.write((UUID) value); break;
            case Binary: out.write((byte[]) value); break;
            default:
                if (column.variantType == VT_ARRAY) {
                    Object[] array = (Object[]) value;
                    Object[] elements = (Object[]) array[1];
                    short elementType = variantTypeOf((int) array[0]);
                    out.write((short) (VT_ARRAY | elementType));
                    out.write(elementType);
                    out.write(0); // lower bound, unused by the driver
                    out.write(elements.length);
                    for (Object element : elements) {
                        writeVariant(elementType, element);
                    }
                } else {
                    out.write(column.variantType);
                    writeVariant(column.variantType, value);
                }
        }
    }

    private static short variantTypeOf(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT: return VT_I1;
            case Types.SMALLINT: return VT_I2;
            case Types.INTEGER: return VT_I4;
            case Types.BIGINT: return VT_I8;
            case Types.REAL: return VT_R4;
            case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC: return VT_R8;
            case Types.BOOLEAN: return VT_BOOL;
            case Types.DATE: case Types.TIMESTAMP: return VT_DATE;
            default: return VT_BSTR;
        }
    }

    /** A bare value of a VT_ type; an array's null element goes as zero, false or "". */
    private void writeVariant(short variantType, Object value) throws IOException {
        Number number = value instanceof Number ? (Number) value : 0;
        switch (variantType) {
            case VT_I1: out.write(number.byteValue()); break;
            case VT_I2: out.write(number.shortValue()); break;
            case VT_I4: out.write(number.intValue()); break;
            case VT_I8: out.write(number.longValue()); break;
            case VT_R4: out.write(number.floatValue()); break;
            case VT_R8: out.write(number.doubleValue()); break;
            case VT_BOOL: out.write((short) (Boolean.TRUE.equals(value) ? -1 : 0)); break;
            case VT_DATE: {
                Double date = value instanceof Double ? (Double) value : oleDate(value);
                out.write(date == null ? 0.0 : date);
                break;
            }
            default: out.write(value == null ? "" : value.toString());
        }
    }
}
