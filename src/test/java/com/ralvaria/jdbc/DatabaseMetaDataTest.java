/*
 * Exercises the driver's DatabaseMetaData over one connection opened once for the class, checking
 * the column labels and rows of each catalog query against the sample model the server serves. The
 * rows helper flattens a result set into strings of chosen columns so whole listings can be
 * compared as lists, and labels gives the column header as a comma list. Several tests call a
 * method twice to check that a cached listing is handed out from its first row again. The last two
 * tests start servers of their own: one alters the model so that schema support turns off, and the
 * other stops a server under an open connection.
 */
package com.ralvaria.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.DasServer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The DatabaseMetaData jobs, through Connection.getMetaData() against the stand-in for the DAS. */
public class DatabaseMetaDataTest {
    @ClassRule
    public static final DasServer das = new DasServer();
    /**
     * Shared by all tests and opened in connect, which runs after the class rule has started the
     * server; the field is static because JUnit's class setup is static.
     */
    private static Connection connection;
    private static DatabaseMetaData md;

    @BeforeClass
    public static void connect() throws Exception {
        connection = das.connect();
        // Fetched once; every test reads from this one metadata object.
        md = connection.getMetaData();
    }

    @AfterClass
    public static void stop() throws SQLException {
        if (connection != null) {
            connection.close();
        }
    }

    /** Each row as its given columns joined with "/", read by label. */
    private static List<String> rows(ResultSet rs, String... labels) throws SQLException {
        List<String> rows = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (String label : labels) {
                // No separator goes before the first column, and a SQL NULL prints as null; for
                // example, Plant with no catalog becomes Plant/null.
                row.append(row.length() == 0 ? "" : "/").append(rs.getString(label));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static String labels(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        StringBuilder labels = new StringBuilder();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // JDBC column indexes start at 1.
            labels.append(i == 1 ? "" : ",").append(meta.getColumnLabel(i));
        }
        return labels.toString();
    }

    @Test
    public void catalogsAndSchemasWithASchemaOfTwoCatalogsListedOnce() throws SQLException {
        List<String> catalogs = rows(md.getCatalogs(), "TABLE_CAT");
        assertTrue(catalogs.toString(), catalogs.containsAll(Arrays.asList("System", "Sample", "configuration")));
        // A second call must start again at the first row, not at the end where the previous read
        // left off.
        assertEquals("the cached catalogs are read from the start again", catalogs, rows(md.getCatalogs(), "TABLE_CAT"));

        ResultSet schemas = md.getSchemas();
        assertEquals("TABLE_SCHEM,TABLE_CATALOG", labels(schemas));
        List<String> all = rows(schemas, "TABLE_SCHEM", "TABLE_CATALOG");
        // The plain listing shows a schema found in several catalogs once, with a null catalog,
        // while Model, which lives in one catalog, keeps that catalog.
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Model/System", "Plant/null")));
        assertFalse(all.toString(), all.contains("Plant/Sample") || all.contains("Plant/configuration"));
        assertEquals("the cached schemas are read from the start again", all,
                rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG"));
        schemas = md.getSchemas();
        // Steps to the Plant row; if no such row exists, assertTrue ends the loop with a failure.
        do {
            assertTrue(schemas.next());
        } while (!"Plant".equals(schemas.getString("TABLE_SCHEM")));
        assertNull(schemas.getString("TABLE_CATALOG"));
        // wasNull confirms that the null came from a SQL NULL in the column.
        assertTrue(schemas.wasNull());

        // Once a catalog or pattern is given, each row carries its catalog. % and _ are SQL LIKE
        // wildcards, so Pla_t matches Plant and yields one row for each of its two catalogs.
        assertEquals(Arrays.asList("Plant/Sample"), rows(md.getSchemas("Sample", "P%"), "TABLE_SCHEM", "TABLE_CATALOG"));
        // a restricted listing keeps one row per catalog
        List<String> plant = rows(md.getSchemas(null, "Pla_t"), "TABLE_SCHEM", "TABLE_CATALOG");
        assertTrue(plant.toString(), plant.containsAll(Arrays.asList("Plant/Sample", "Plant/configuration")));
        assertEquals(2, plant.size());
        // An empty catalog string gives no rows.
        assertFalse(md.getSchemas("", null).next());
    }

    @Test
    public void tablesByTypeAndNamePattern() throws SQLException {
        ResultSet tables = md.getTables("Sample", null, null, null);
        assertEquals("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,"
                + "SELF_REFERENCING_COL_NAME,REF_GENERATION", labels(tables));
        List<String> all = rows(tables, "TABLE_NAME", "TABLE_TYPE");
        assertTrue(all.toString(), all.containsAll(Arrays.asList("Unit/TABLE", "Reading/TABLE", "ActiveUnit/VIEW")));
        // TABLE rows are listed before VIEW rows.
        assertTrue("tables come before views", all.indexOf("Reading/TABLE") < all.indexOf("ActiveUnit/VIEW"));

        List<String> onlyTables = rows(md.getTables(null, "Plant", null, new String[] {"TABLE"}), "TABLE_NAME", "TABLE_TYPE");
        assertTrue(onlyTables.toString(), onlyTables.containsAll(Arrays.asList("Unit/TABLE", "Reading/TABLE")));
        assertFalse(onlyTables.toString(), onlyTables.toString().contains("VIEW"));
        // Type names match ignoring case, so "view" selects VIEW rows, and the pattern limits the
        // result to the one view.
        assertEquals(Arrays.asList("Sample/Plant/ActiveUnit/VIEW"), rows(md.getTables(null, null, "Active%",
                new String[] {"view"}), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
        assertEquals(Arrays.asList("Unit/TABLE", "ActiveUnit/VIEW"),
                rows(md.getTables("Sample", "Pl%", "%Unit", null), "TABLE_NAME", "TABLE_TYPE"));
        // Only TABLE and VIEW types exist, so any other type gives an empty result.
        assertFalse("types other than TABLE and VIEW", md.getTables(null, null, null, new String[] {"SYSTEM TABLE"}).next());
        // Unit lives in Sample, not in System, so restricting the catalog finds nothing.
        assertFalse(md.getTables("System", null, "Unit", null).next());
    }

    @Test
    public void columnsWithTypeSizeNullabilityAndPosition() throws SQLException {
        // The catalog, schema pattern, table name and column pattern together narrow the result to
        // the single Code column.
        ResultSet columns = md.getColumns("Sample", "Pl%", "Unit", "Cod%");
        assertTrue(columns.next());
        assertEquals("Code", columns.getString("COLUMN_NAME"));
        assertEquals(Types.VARCHAR, columns.getInt("DATA_TYPE"));
        assertEquals("AnsiString", columns.getString("TYPE_NAME"));
        assertEquals(4000, columns.getInt("COLUMN_SIZE"));
        assertEquals(DatabaseMetaData.columnNullable, columns.getInt("NULLABLE"));
        assertEquals("YES", columns.getString("IS_NULLABLE"));
        assertEquals(3, columns.getInt("ORDINAL_POSITION"));
        assertNull(columns.getString("SCOPE_CATALOG"));
        assertTrue(columns.wasNull());
        assertFalse(columns.next());

        columns = md.getColumns(null, null, "Unit", "Id");
        assertTrue(columns.next());
        assertEquals(Types.INTEGER, columns.getInt("DATA_TYPE"));
        assertEquals("Int32", columns.getString("TYPE_NAME"));
        assertEquals(DatabaseMetaData.columnNoNulls, columns.getInt("NULLABLE"));
        assertEquals("NO", columns.getString("IS_NULLABLE"));
        assertEquals(1, columns.getInt("ORDINAL_POSITION"));

        // ORDINAL_POSITION is the column's place in the whole table, so filtering on T% leaves
        // gaps: 3, 9, 14.
        assertEquals(Arrays.asList("Tag/3", "Taken/9", "TakenOn/14"),
                rows(md.getColumns(null, null, "Read%", "T%"), "COLUMN_NAME", "ORDINAL_POSITION"));
        List<String> viewColumns = rows(md.getColumns("Sample", null, "%Unit", "Name"), "TABLE_NAME", "TYPE_NAME");
        // View columns are listed together with table columns.
        assertTrue(viewColumns.toString(), viewColumns.containsAll(Arrays.asList("Unit/String", "ActiveUnit/String")));
    }

    @Test
    public void primaryKeys() throws SQLException {
        ResultSet keys = md.getPrimaryKeys("Sample", "Plant", "Unit");
        assertEquals("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", labels(keys));
        assertEquals(Arrays.asList("Sample/Plant/Unit/Id/1/PK_Unit"),
                rows(keys, "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"));
        assertEquals(Arrays.asList("Id/PK_Reading"), rows(md.getPrimaryKeys(null, null, "Reading"), "COLUMN_NAME", "PK_NAME"));
        // Unlike getTables and getColumns, getPrimaryKeys takes the table name literally, so a %
        // in it finds nothing.
        assertFalse("the table name is not a pattern", md.getPrimaryKeys(null, null, "Un%").next());
    }

    @Test
    public void typeInfo() throws SQLException {
        List<String> types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE", "LITERAL_PREFIX", "CASE_SENSITIVE",
                "UNSIGNED_ATTRIBUTE", "NUM_PREC_RADIX");
        // Each entry reads
        // TYPE_NAME/DATA_TYPE/LITERAL_PREFIX/CASE_SENSITIVE/UNSIGNED_ATTRIBUTE/NUM_PREC_RADIX. For
        // example, Double reports radix 2, UInt8 is unsigned, and both string types use N' as
        // their literal prefix, with StringCs the case-sensitive one.
        assertTrue(types.toString(), types.containsAll(Arrays.asList("Int32/" + Types.INTEGER + "/null/false/false/10",
                "UInt8/" + Types.TINYINT + "/null/false/true/10", "Double/" + Types.DOUBLE + "/null/false/false/2",
                "String/" + Types.NVARCHAR + "/N'/false/false/10", "StringCs/" + Types.NVARCHAR + "/N'/true/false/10")));
        // The list holds exactly 20 types, and a second read must return all 20 again from the
        // start.
        assertEquals(20, types.size());
        assertEquals("the cached types are read from the start again", 20, rows(md.getTypeInfo(), "TYPE_NAME").size());
    }

    @Test
    public void functionsAndTheirParametersBeforeTheirResultColumns() throws SQLException {
        // A table-valued function is listed with its remarks and with functionReturnsTable as its
        // type.
        assertEquals(Arrays.asList("Sample/Plant/UnitReadings/The readings of one unit/" + DatabaseMetaData.functionReturnsTable),
                rows(md.getFunctions(null, null, "Unit%"), "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS",
                        "FUNCTION_TYPE"));
        assertFalse(md.getFunctions("System", null, null).next());

        String in = "/" + DatabaseMetaData.functionColumnIn + "/";
        String result = "/" + DatabaseMetaData.functionColumnResult + "/";
        // Input parameters come before result columns, and each group is numbered from 1 on its
        // own, so UnitId and Tag both have position 1. Only the character column has an octet
        // length.
        assertEquals(Arrays.asList("UnitId" + in + Types.INTEGER + "/1/null", "Tag" + result + Types.NVARCHAR + "/1/8000",
                "Value" + result + Types.DOUBLE + "/2/null", "Taken" + result + Types.TIMESTAMP + "/3/null"),
                rows(md.getFunctionColumns("Sample", "Plant", "UnitReadings", null), "COLUMN_NAME", "COLUMN_TYPE",
                        "DATA_TYPE", "ORDINAL_POSITION", "CHAR_OCTET_LENGTH"));
        // The column pattern matches Tag and Taken but not UnitId or Value.
        assertEquals(Arrays.asList("Tag", "Taken"), rows(md.getFunctionColumns(null, null, "Unit%", "T%"), "COLUMN_NAME"));
    }

    @Test
    public void tableTypes() throws SQLException {
        assertEquals(Arrays.asList("TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
        // Called a second time to check that the cached list starts again from its first row.
        assertEquals(Arrays.asList("TABLE", "VIEW"), rows(md.getTableTypes(), "TABLE_TYPE"));
    }

    @Test
    public void productDriverUrlUserAndConnection() throws SQLException {
        assertEquals("PI SQL Data Access Server (OLE DB) 1.0.0.0, Stand-in 1.0", md.getDatabaseProductName());
        // Kept if the version query returns no row; the metadata's product version must equal what
        // the query returns.
        String version = "0.0.0.0";
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT version FROM pisystem..piproductversion WHERE item = 'PIOLEDB'")) {
            if (rs.next()) {
                version = rs.getString(1);
            }
        }
        assertEquals(version, md.getDatabaseProductVersion());
        assertEquals("PI JDBC Driver", md.getDriverName());
        // The driver version string must start with major.minor followed by another dot.
        assertTrue(md.getDriverVersion(), md.getDriverVersion().startsWith(
                md.getDriverMajorVersion() + "." + md.getDriverMinorVersion() + "."));
        assertEquals(DasServer.URL, md.getURL());
        assertEquals("demo", md.getUserName());
        assertSame(connection, md.getConnection());

        try (Connection other = das.connect()) {
            DatabaseMetaData closed = other.getMetaData();
            // The metadata object outlives the closed connection: getConnection still returns that
            // connection, but getUserName must throw with the message "Connection is closed."
            other.close();
            assertSame(other, closed.getConnection());
            closed.getUserName();
            fail("the metadata of a closed connection answered");
        } catch (SQLException expected) {
            assertEquals("Connection is closed.", expected.getMessage());
        }
    }

    @Test
    public void emptyResultSetsWithTheirJdbcColumns() throws SQLException {
        String keys = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,"
                + "FKCOLUMN_NAME,KEY_SEQ,UPDATE_RULE,DELETE_RULE,FK_NAME,PK_NAME,DEFERRABILITY";
        // Methods with no data behind them must still return an empty result set whose labels
        // follow the JDBC column lists, including the columns named res4, res5 and res6 in
        // getProcedures.
        Object[][] cases = {
            {md.getProcedures(null, null, null), "PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,res4,res5,res6,REMARKS,"
                + "PROCEDURE_TYPE,SPECIFIC_NAME"},
            {md.getIndexInfo("Sample", "Plant", "Unit", false, true), "TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE,"
                + "INDEX_QUALIFIER,INDEX_NAME,TYPE,ORDINAL_POSITION,COLUMN_NAME,ASC_OR_DESC,CARDINALITY,PAGES,FILTER_CONDITION"},
            {md.getImportedKeys("Sample", "Plant", "Reading"), keys},
            {md.getExportedKeys("Sample", "Plant", "Unit"), keys},
            {md.getCrossReference("Sample", "Plant", "Unit", "Sample", "Plant", "Reading"), keys},
            {md.getUDTs(null, null, null, null), "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE,REMARKS,BASE_TYPE"},
            {md.getAttributes(null, null, null, null), "TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE,ATTR_TYPE_NAME,"
                + "ATTR_SIZE,DECIMAL_DIGITS,NUM_PREC_RADIX,NULLABLE,REMARKS,ATTR_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,"
                + "CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE"},
        };
        for (Object[] c : cases) {
            // Each case pairs a result set with its expected comma-separated labels.
            ResultSet rs = (ResultSet) c[0];
            assertEquals(c[1], labels(rs));
            assertFalse((String) c[1], rs.next());
        }
    }

    @Test
    public void aProviderWithoutSchemaNamesTurnsTheSchemaAnswersOff() throws Exception {
        // The shared server's model has named schemas, so both answers are true here.
        assertTrue(md.supportsSchemasInDataManipulation());
        assertTrue(md.supportsSchemasInTableDefinitions());
        // A stand-in of its own, whose model has a catalog with a blank, then a null schema name.
        for (String name : new String[] {"''", "NULL"}) {
            // A fresh server is started for each pass so that the altered schema table reaches
            // neither the shared server nor the other pass.
            try (DasServer noSchemas = DasServer.start(); Connection c = noSchemas.connect()) {
                try (Statement statement = c.createStatement()) {
                    // The Name column must allow NULL before the second pass can insert its row;
                    // the inserted name is '' on the first pass and NULL on the second.
                    statement.executeUpdate("ALTER TABLE [System].[Model].[Schema] ALTER COLUMN Name SET NULL");
                    statement.executeUpdate("INSERT INTO [System].[Model].[Schema] VALUES (99, " + name + ", 'piarchive')");
                }
                DatabaseMetaData meta = c.getMetaData();
                // A single schema with a blank or null name is enough to turn both answers off.
                assertFalse(name, meta.supportsSchemasInDataManipulation());
                assertFalse(name, meta.supportsSchemasInTableDefinitions());
                List<String> schemas = rows(meta.getSchemas(), "TABLE_SCHEM");
                // The nameless schema is left out of the listing instead of appearing as an empty
                // string or null.
                assertFalse(schemas.toString(), schemas.contains("") || schemas.contains("null"));
            }
        }
    }

    @Test
    public void aFailedCatalogReadIsNotHandedOutLater() throws Exception {
        DasServer gone = DasServer.start();
        // The port is kept so that a new server can start on it once this one is closed.
        int port = gone.port();
        try (Connection c = gone.connect()) {
            gone.close();
            try {
                // With the server stopped, the catalog read must fail.
                c.getMetaData().getCatalogs();
                fail("read the catalogs of a stopped server");
            } catch (SQLException expected) {
            }
            try (DasServer again = DasServer.start(port)) {
                // The failure was not cached, so the same connection reads the catalogs again from
                // the new server on the same port.
                assertTrue(rows(c.getMetaData().getCatalogs(), "TABLE_CAT").contains("Sample"));
            }
        }
    }
}
