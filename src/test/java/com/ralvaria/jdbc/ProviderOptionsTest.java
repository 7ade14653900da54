/*
 * Checks what a DasStandIn server on a free port receives when the driver connects. The server is
 * started once for the class with the files under stubs/das. Each prefix must choose its endpoint,
 * provider type, provider string, query language, default catalog and time zone option. Options
 * set in the URL tail and in properties must reach the server, and bad Port or Command Timeout
 * values must be refused. check connects, reads the server's last received request and compares it
 * field by field. This works because each connection is made and checked before the next one
 * starts.
 */
package com.ralvaria.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.DasServer;
import com.ralvaria.rdsa2.remote.DasStandIn;
import com.ralvaria.rdsa2.remote.ProviderType;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Providers and connection options, as the stand-in for the DAS receives them. */
public class ProviderOptionsTest {
    /**
     * The provider string expected for the pisql and pioledb prefixes. URL tail options are
     * appended after its final semicolon.
     */
    private static final String OLEDB_STRING =
            "Provider=PIOLEDB; Application Identity=8eccd749-9d05-4c97-89e0-063cc3a22844;Session ID=-1;";
    /**
     * Shared by every test. Each check reads lastReceived, so the value reflects whatever
     * connection was made most recently.
     */
    private static DasStandIn das;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // This JVM trusts the stand-in's self-signed certificate (javax.net.ssl.trustStore, see pom.xml).
        das = DasStandIn.start(DasServer.freePort(), Paths.get("stubs", "das"));
    }

    @AfterClass
    public static void stopStandIn() {
        // If start threw, das is still null, and the null check keeps this method from adding a
        // second failure.
        if (das != null) {
            das.close();
        }
    }

    /**
     * Only the credentials and the server's port are set, so every other option falls back to the
     * driver's defaults.
     */
    private static Properties login() {
        Properties properties = new Properties();
        properties.setProperty("user", "demo");
        properties.setProperty("password", "demo");
        properties.setProperty("Port", String.valueOf(das.port()));
        return properties;
    }

    /** Connects, checks what the connect's query sent, and the product version. */
    private static void check(String url, Properties properties, String endpoint, ProviderType type,
                              String providerString, String language, String catalog, String timeZone,
                              String version) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, properties)) {
            // This is read just after the connection opens, so it describes the request the
            // connection itself sent.
            DasStandIn.Received received = das.lastReceived();
            assertEquals(url, endpoint, received.endpoint());
            assertEquals(url, type, received.providerType());
            assertEquals(url, providerString, received.providerString());
            assertEquals(url, language, received.language());
            assertEquals(url, catalog, received.catalog());
            // The catalog the server received must also be what the connection reports.
            assertEquals(url, catalog, connection.getCatalog());
            // The expected value is null for providers that send no Time Zone option.
            assertEquals(url, timeZone, received.options().get("Time Zone"));
            assertEquals(url, version, connection.getMetaData().getDatabaseProductVersion());
        }
    }

    @Test
    public void eachPrefixReachesItsProvider() throws SQLException {
        Properties properties = login();
        // The TimeZone property is sent as the Time Zone option only for some providers. The
        // checks below expect null for the others.
        properties.setProperty("TimeZone", "Asia/Tokyo");
        String oledb = "/DataAccessServer/Query2/", integrator = "/PIIntegrator/Query2/";
        // jdbc:pisql: and jdbc:pioledb: are expected to send identical requests, and jdbc:pi: and
        // jdbc:pioledbent: likewise.
        check("jdbc:pisql://localhost/", properties, oledb, ProviderType.PiOleDb, OLEDB_STRING,
                "PI OLEDB SQL", "piarchive", null, "3.4.1.12");
        check("jdbc:pi://localhost/", properties, oledb, ProviderType.PiOleDbEnt, "Provider=PIOLEDBENT; ",
                "PI OLEDB SQL", "configuration", null, "2.5.0.7");
        // For the integrator endpoint the provider string is empty, the language is plain "SQL",
        // and the product version comes back as 0.0.0.0.
        check("jdbc:piintegrator://localhost/", properties, integrator, ProviderType.IntegratorBa, "",
                "SQL", "PISystem", "Asia/Tokyo", "0.0.0.0");
        check("jdbc:pioledb://localhost/", properties, oledb, ProviderType.PiOleDb, OLEDB_STRING,
                "PI OLEDB SQL", "piarchive", null, "3.4.1.12");
        check("jdbc:pioledbent://localhost/", properties, oledb, ProviderType.PiOleDbEnt, "Provider=PIOLEDBENT; ",
                "PI OLEDB SQL", "configuration", null, "2.5.0.7");
        check("jdbc:rtqp://localhost/", properties, "/RTQP/Query2/", ProviderType.Af, "",
                "SQL", "", "Asia/Tokyo", "0.0.0.0");
        // The SAP adapter's application id, whatever the prefix.
        properties.put("AppID", new UUID(-5225395498492014653L, -7636077539122398686L));
        // With AppID set, jdbc:pisql: goes to the integrator endpoint with the IntegratorSap type
        // instead of its usual provider.
        check("jdbc:pisql://localhost/", properties, integrator, ProviderType.IntegratorSap, "",
                "SQL", "PISystem", "Asia/Tokyo", "0.0.0.0");
    }

    @Test
    public void urlTailAndPropertiesSetTheOptions() throws SQLException {
        // Everything after the last slash is read as semicolon-separated options. Here that sets
        // the catalog and a 30 second command timeout.
        try (Connection connection = DriverManager.getConnection(
                "jdbc:pisql://localhost/Initial Catalog=Sample;Command Timeout=30", login())) {
            assertEquals("Sample", connection.getCatalog());
            assertEquals("Sample", das.lastReceived().catalog());
            assertEquals(30, das.lastReceived().timeout());
            // The tail is appended to the default provider string with a closing semicolon.
            assertEquals(OLEDB_STRING + "Initial Catalog=Sample;Command Timeout=30;",
                    das.lastReceived().providerString());
        }
        Properties properties = login();
        // The "TEST" prefix of the Provider value is dropped, so the server receives
        // Provider=Other followed by the application identity.
        properties.setProperty("Provider", "TESTOther");
        try (Connection connection = DriverManager.getConnection("jdbc:pisql://localhost/", properties)) {
            assertTrue(das.lastReceived().providerString().startsWith("Provider=Other; Application Identity="));
        }
        // Only the first prefix takes it.
        try (Connection connection = DriverManager.getConnection("jdbc:pioledbent://localhost/", properties)) {
            assertEquals("Provider=PIOLEDBENT; ", das.lastReceived().providerString());
        }
        try (Connection connection = DriverManager.getConnection("jdbc:rtqp://localhost/", login())) {
            // Without a TimeZone property, jdbc:rtqp: sends the JVM's default time zone ID.
            assertEquals(java.util.TimeZone.getDefault().getID(), das.lastReceived().options().get("Time Zone"));
        }
        // The check only needs the message to name the bad value, so any exception type is
        // accepted here.
        try (Connection connection = DriverManager.getConnection("jdbc:pisql://localhost/Command Timeout=soon", login())) {
            fail("connected with a non-numeric Command Timeout");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("soon"));
        }
        properties = login();
        properties.setProperty("Port", "port");
        try (Connection connection = DriverManager.getConnection("jdbc:pisql://localhost/", properties)) {
            fail("connected with a non-numeric Port");
        } catch (SQLException e) {
            // The exact text of this error is fixed, and it is the same whether Port came from a
            // property or from the config file.
            assertEquals("Invalid Port value in Property or Config File", e.getMessage());
        }
    }

    @Test
    public void certificateValidationConnectsWhenTheJvmTrustsTheServer() throws SQLException {
        Properties properties = login();
        // Validation is turned on here. The connection succeeds because this JVM already trusts
        // the server's certificate.
        properties.setProperty("EnableCertificateValidation", "True");
        try (Connection connection = DriverManager.getConnection("jdbc:pisql://localhost/", properties)) {
            assertEquals("piarchive", connection.getCatalog());
        }
    }
}
