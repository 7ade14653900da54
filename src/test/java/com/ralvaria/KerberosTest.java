/*
 * Runs trusted Kerberos SPNEGO logins through the driver against a throwaway realm and a server
 * that accepts the realm's service principal. Class setup starts the realm with a bash script,
 * reads the KEY=VALUE lines the script prints into the realm map, points the JVM's krb5.conf at
 * that realm, and then starts the server. Each test either gets a ticket with kinit or copies the
 * keytab and JAAS files into the home. cleanUp then removes both, so no test depends on what an
 * earlier one left.
 */
package com.ralvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trusted (Kerberos SPNEGO) logins against the stand-in, on a throwaway realm made by
 * stubs/kerberos/realm. The ticket cache is the one KRB5CCNAME names (surefire sets it).
 */
public class KerberosTest {
    /**
     * These are the two files a keytab login reads from the home; the first is the JAAS config
     * that names the keytab.
     */
    private static final String[] KEYTAB_FILES = {"PIJDBCLogin.conf", "krb5.keytab"};
    private static final Map<String, String> realm = new HashMap<>();
    private static Path home;
    private static DasServer das;

    @BeforeClass
    public static void startRealmAndStandIn() throws Exception {
        // One port is picked up front and passed both to the realm script and to the server start.
        int port = DasServer.freePort();
        Path dir = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "krbrealm");
        Process start = new ProcessBuilder("bash", "stubs/kerberos/realm", "start", dir.toString(), String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reads stdout to its end before waitFor, so the script cannot block on a full output
        // pipe.
        String env = new String(start.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("stubs/kerberos/realm start failed", 0, start.waitFor());
        for (String line : env.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                // Only lines with a key before '=' are kept, and backslashes are stripped from the
                // value; for example, KRB_DIR=/tmp/a\ b is stored as /tmp/a b.
                realm.put(line.substring(0, eq), line.substring(eq + 1).replace("\\", ""));
            }
        }
        // Set before the server starts, so the server and the driver, which share this JVM, both
        // use the realm's Kerberos config.
        System.setProperty("java.security.krb5.conf", realm.get("KRB5_CONFIG"));
        home = Paths.get(System.getProperty("user.home"));
        das = DasServer.start(port, realm.get("KRB_SERVICE_KEYTAB"), realm.get("KRB_SERVICE"));
    }

    @AfterClass
    public static void stopRealmAndStandIn() throws Exception {
        // das stays null if setup failed before the server started, and KRB_DIR is absent if the
        // script never printed it; each guard keeps teardown from failing on a partial setup.
        if (das != null) {
            das.close();
        }
        if (realm.containsKey("KRB_DIR")) {
            new ProcessBuilder("bash", "stubs/kerberos/realm", "stop", realm.get("KRB_DIR")).inheritIO().start().waitFor();
        }
        Files.deleteIfExists(ticketCache());
    }

    /** Takes away what a job left: the ticket, the keytab files in the home and the JAAS config they set. */
    @After
    public void cleanUp() throws Exception {
        Files.deleteIfExists(ticketCache());
        for (String file : KEYTAB_FILES) {
            Files.deleteIfExists(home.resolve(file));
        }
        System.clearProperty("java.security.auth.login.config");
    }

    private static Path ticketCache() {
        // KRB5CCNAME may carry a FILE: prefix; dropping it leaves the path of the cache file. The
        // variable must be set, or the call throws.
        return Paths.get(System.getenv("KRB5CCNAME").replaceFirst("^FILE:", ""));
    }

    /** kinit with the user's keytab into the cache that KRB5CCNAME names. */
    private static void kinit() throws Exception {
        ProcessBuilder kinit = new ProcessBuilder("kinit", "-k", "-t", realm.get("KRB_USER_KEYTAB"), realm.get("KRB_USER"));
        // The kinit process reads the realm from this variable, not from the JVM property set in
        // setup.
        kinit.environment().put("KRB5_CONFIG", realm.get("KRB5_CONFIG"));
        assertEquals("kinit failed", 0, kinit.inheritIO().start().waitFor());
    }

    /** Copies a file of the realm's home to the test home; PIJDBCLogin.conf then names the keytab there. */
    private static void copyToHome(String file) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(realm.get("KRB_HOME"), file)), StandardCharsets.ISO_8859_1);
        Files.createDirectories(home);
        // Every occurrence of the realm home's path becomes the test home's path, so the copied
        // JAAS config points at the copied keytab. ISO-8859-1 keeps each byte of the binary keytab
        // unchanged through the String round trip.
        Files.write(home.resolve(file), text.replace(realm.get("KRB_HOME"), home.toString()).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Properties trusted(String... keyValues) {
        Properties properties = new Properties();
        // Every login carries the server's port. keyValues must come in key/value pairs, read in
        // order.
        properties.setProperty("Port", String.valueOf(das.port()));
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return properties;
    }

    private static void assertQueries(Properties properties) throws SQLException {
        try (Connection connection = DriverManager.getConnection(DasServer.URL, properties);
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT Name FROM [Sample].[Plant].[Unit] WHERE Id = 2")) {
            assertTrue(rows.next());
            assertEquals("Boiler 2", rows.getString(1));
        }
    }

    private static void assertFails(Properties properties, String message) {
        try (Connection connection = DriverManager.getConnection(DasServer.URL, properties)) {
            fail("connected");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void aTrustedConnectionWithATicketConnectsAndQueries() throws Exception {
        kinit();
        assertQueries(trusted("TrustedConnection", "True"));
    }

    @Test
    public void withoutCredentialsTheDefaultIsAKerberosLogin() throws Exception {
        kinit();
        // No user, password or TrustedConnection is given, yet with a ticket in the cache the
        // query still succeeds.
        assertQueries(trusted());
    }

    @Test
    public void withoutATicketTheRequestGoesWithoutATokenAndFails() throws Exception {
        // System.err is swapped for a buffer so the driver's console log, turned on by LogLevel
        // and LogConsole, can be searched. The finally block restores it even if the assertion
        // fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            assertFails(trusted("TrustedConnection", "True", "LogLevel", "1", "LogConsole", "True"), "Connection failed. ");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains("Trusted connection error"));
    }

    @Test
    public void aKeytabInTheHomeConnects() throws Exception {
        for (String file : KEYTAB_FILES) {
            copyToHome(file);
        }
        assertQueries(trusted("UseKeyTab", "True"));
    }

    @Test
    public void aKeytabLoginNeedsBothFilesInTheHome() throws Exception {
        for (String file : KEYTAB_FILES) {
            // Both files are removed on every pass, so exactly one, the file being copied, is in
            // the home.
            Files.deleteIfExists(home.resolve(KEYTAB_FILES[0]));
            Files.deleteIfExists(home.resolve(KEYTAB_FILES[1]));
            copyToHome(file);
            // The error must name the other file; for example, with only krb5.keytab copied, the
            // message starts with "To use a keytab, PIJDBCLogin.conf must exist."
            String missing = file.equals(KEYTAB_FILES[0]) ? KEYTAB_FILES[1] : KEYTAB_FILES[0];
            assertFails(trusted("UseKeyTab", "True"), "To use a keytab, " + missing + " must exist.");
        }
    }
}
