/*
 * Checks that PIJDBCDataSource settings reach the driver, by connecting to the DasServer rule's
 * port and reading the log that each data source writes to a StringWriter. The dataSource helper
 * points every data source at DasServer.URL and that port; each test then changes settings and
 * connects. The tests cover explicit and pooled logins, the log lines at two levels, certificate
 * and trusted-connection failures, a DCA file that SAVE writes and REUSE reads, and a JNDI
 * Reference turned back into an equal data source by PIJDBCFactory.
 */
package com.ralvaria.jdbc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.DasServer;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.ClassRule;
import org.junit.Test;

/** PIJDBCDataSource against the stand-in for the DAS; this JVM does not trust its certificate. */
public class DataSourceTest {
    static {
        // The static block comes before the rule field, so it runs before DasServer is created.
        // With both properties cleared, JSSE falls back to the JVM's default trust store, which
        // does not hold the test server's certificate. theSettingsReachTheDriver counts on that
        // SSL failure.
        System.clearProperty("javax.net.ssl.trustStore"); // set for the other tests in pom.xml
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /**
     * JUnit applies a ClassRule once around the whole class, so every test in it uses the same
     * server and port.
     */
    @ClassRule
    public static final DasServer das = new DasServer();

    /**
     * Apart from port and log writer, everything is left at its default. theSettingsReachTheDriver
     * relies on this: its first connection must fail the certificate check, and its log must stay
     * free of FINE lines.
     */
    private static PIJDBCDataSource dataSource(StringWriter log) {
        PIJDBCDataSource ds = new PIJDBCDataSource(DasServer.URL);
        ds.setPort(das.port());
        ds.setLogWriter(new PrintWriter(log));
        return ds;
    }

    /**
     * Expects the sample table to hold three units. If the query gives no row, assertTrue fails
     * the test instead of getInt throwing.
     */
    private static int countUnits(Connection connection) throws SQLException {
        try (ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM [Sample].[Plant].[Unit]")) {
            assertTrue(rows.next());
            return rows.getInt(1);
        }
    }

    @Test
    public void connectsWithItsSettingsAndLogsToTheWriter() throws SQLException {
        StringWriter log = new StringWriter();
        PIJDBCDataSource ds = dataSource(log);
        ds.setCheckCertificate(false);
        ds.setTrustedConnection(false);
        ds.setDCAMode("REUSE");
        ds.setLogLevel(5);
        // The DCA mode is REUSE, but user and password are passed explicitly here, and this login
        // succeeds.
        try (Connection connection = ds.getConnection("demo", "demo")) {
            assertEquals(3, countUnits(connection));
            assertTrue(log.toString(), log.toString().contains("INFO: New Connection : " + DasServer.URL));
            assertTrue(log.toString(), log.toString().contains("FINEST: Properties: ")); // level 5
        }
        // endsWith, not contains: closing the connection must write the Close Logging line last.
        assertTrue(log.toString(), log.toString().endsWith("INFO: Close Logging" + System.lineSeparator()));

        // The pooled path takes the same settings and must connect as well.
        try (Connection connection = ds.getPooledConnection("demo", "demo").getConnection()) {
            assertEquals(3, countUnits(connection));
        }
    }

    @Test
    public void theSettingsReachTheDriver() throws SQLException {
        StringWriter log = new StringWriter();
        PIJDBCDataSource ds = dataSource(log);
        // With the defaults the certificate is checked. The message prefix shows that the SSL
        // handshake failed, not the login.
        try (Connection connection = ds.getConnection("demo", "demo")) {
            fail("the certificate of the stand-in is not trusted here, and it is checked unless turned off");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection failed. SSL error "));
        }
        ds.setCheckCertificate(true);
        try (Connection connection = ds.getConnection("demo", "demo")) {
            fail("the certificate of the stand-in is not trusted here");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection failed. SSL error "));
        }
        ds.setCheckCertificate(false);
        ds.setTrustedConnection(true); // a Kerberos login, which the stand-in does not take here
        try (Connection connection = ds.getConnection("demo", "demo")) {
            fail("a trusted connection logged in");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection failed. "));
        }
        // The substring "FINE" also matches FINER and FINEST, so one check covers all three levels
        // at the default log level.
        assertFalse(log.toString().contains("FINE")); // level 0 logs no more than SEVERE and WARNING

        // DCA=SAVE stores the login in the home folder; REUSE connects with it.
        File saved = new File(System.getProperty("user.home"), "LOCALHOST.dca");
        // Creates user.home if it is missing, so that SAVE has a folder to write the file to.
        saved.getParentFile().mkdirs();
        try {
            ds.setTrustedConnection(false);
            ds.setDCAMode("SAVE");
            ds.getConnection("demo", "demo").close();
            assertTrue(saved.isFile());
            // A new data source with no credentials. It can only log in through the file that SAVE
            // wrote. Its certificate check must be off, or the SSL error would come first.
            PIJDBCDataSource reuse = dataSource(log);
            reuse.setDCAMode("REUSE");
            reuse.setCheckCertificate(false);
            try (Connection connection = reuse.getConnection()) {
                assertEquals(3, countUnits(connection));
            }
        } finally {
            // Deleted in finally, so a failed assertion cannot leave a saved login behind for
            // later runs.
            saved.delete();
        }
    }

    @Test
    public void aReferenceGivesADataSourceWithTheSameSettings() throws Exception {
        PIJDBCDataSource ds = dataSource(new StringWriter());
        ds.setLogLevel(4);
        ds.setDCAMode("REUSE");
        ds.setTrustedConnection(false);
        ds.setCheckCertificate(false);
        ds.setDescription("stand-in");
        // The Reference goes back through PIJDBCFactory with no name, context or environment. Only
        // the reference carries the settings into the new object.
        PIJDBCDataSource restored = (PIJDBCDataSource) new PIJDBCFactory().getObjectInstance(ds.getReference(), null, null, null);
        assertEquals(4, restored.getLogLevel());
        assertEquals("REUSE", restored.getDCAMode());
        assertEquals(Boolean.FALSE, restored.getTrustedConnection());
        assertEquals("stand-in", restored.getDescription());
        restored.setLogWriter(new PrintWriter(new StringWriter())); // not part of the reference
        // There is no getter check for CheckCertificate or Port. This connection succeeding shows
        // that both went through the reference, because a checked certificate or a wrong port
        // would make it fail.
        try (Connection connection = restored.getConnection("demo", "demo")) { // on the same port
            assertEquals(3, countUnits(connection));
        }
    }
}
