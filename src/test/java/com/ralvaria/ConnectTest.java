/*
 * Runs the driver end to end through DriverManager against a server that the class rule starts
 * once for the whole class on a free loopback port. One test reads the three rows of a query by
 * column index and by label. The other two check the text of the SQLException when the login or
 * the connection fails. Each test builds its properties from das.login, which puts the server's
 * port in the Port property, because the URL itself names no port.
 */
package com.ralvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;

/** The connect-and-query job, against the stand-in for the DAS. */
public class ConnectTest {
    /**
     * Started before the first test and closed after the last; JUnit needs a class rule to be a
     * public static field.
     */
    @ClassRule
    public static final DasServer das = new DasServer();

    @Test
    public void connectsAndReadsTheRowsOfAQuery() throws SQLException {
        try (Connection connection = DriverManager.getConnection(DasServer.URL, das.login("demo", "demo"));
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT Id, Name, Code FROM [Sample].[Plant].[Unit] ORDER BY Id")) {
            assertTrue(rows.next());
            assertEquals(1, rows.getInt(1));
            assertEquals("Boiler 1", rows.getString(2));
            assertTrue(rows.next());
            assertEquals("Boiler 2", rows.getString("Name"));
            assertTrue(rows.next());
            assertEquals(3, rows.getInt("Id"));
            // The third row's Code column holds SQL NULL, so getObject returns null rather than a
            // default value.
            assertNull(rows.getObject(3));
            // There are exactly three rows, so a fourth next() must report the end.
            assertFalse(rows.next());
        }
    }

    @Test
    public void aWrongPasswordFailsWithTheServersReason() {
        try (Connection connection = DriverManager.getConnection(DasServer.URL, das.login("demo", "wrong"))) {
            fail("connected with a wrong password");
        } catch (SQLException e) {
            // The driver's own prefix comes first and the server's reason for the refusal follows
            // it.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection failed. "));
            assertTrue(e.getMessage(), e.getMessage().contains("Login failed for user 'demo'"));
        }
    }

    @Test
    public void aPortWhereNothingListensAsksToCheckTheService() throws Exception {
        Properties properties = das.login("demo", "demo");
        // Replaces the port that login set with one where nothing listens, so the driver's connect
        // attempt is refused and the message must ask to check the service.
        properties.setProperty("Port", String.valueOf(DasServer.freePort()));
        try (Connection connection = DriverManager.getConnection(DasServer.URL, properties)) {
            fail("connected where nothing listens");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Connection failed. Please make sure "));
            assertTrue(e.getMessage(), e.getMessage().contains("service is running"));
        }
    }
}
