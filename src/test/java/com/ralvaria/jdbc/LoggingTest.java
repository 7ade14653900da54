/*
 * Checks the driver's logging properties on real connections to a DasServer shared by the class.
 * One test sends level 5 records to a named LogFile and checks the file's lock, its masking of the
 * credentials and the closing record. The other test sends level 2 records to the console, that is
 * System.err. It then repeats the connection without LogConsole and checks the default log file
 * written under java.io.tmpdir. The standard streams and tmpdir are swapped for the test and
 * restored in a finally block, so other tests see them unchanged.
 */
package com.ralvaria.jdbc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvaria.DasServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;

/** The driver's logging options, on connections to the stand-in for the DAS. */
public class LoggingTest {
    /**
     * As a ClassRule, the server starts once before the first test and stops after the last, so
     * both tests connect to the same instance.
     */
    @ClassRule
    public static final DasServer das = new DasServer();

    /**
     * Reads the whole log as UTF-8 so that the text checks below can match records anywhere in the
     * file.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logFileGetsTheRecordsUntilTheConnectionCloses() throws Exception {
        File log = new File("target/logging-test.log");
        // Deleting first ensures that records from an earlier run cannot satisfy the checks.
        log.delete();
        Properties properties = das.login("demo", "demo");
        properties.setProperty("LogLevel", "5");
        properties.setProperty("LogFile", log.getPath());
        try (Connection connection = DriverManager.getConnection(DasServer.URL, properties)) {
            // The ".lck" file is the lock java.util.logging's FileHandler holds while the file is
            // open. It exists only while the connection is open.
            assertTrue(new File(log.getPath() + ".lck").exists());
        }
        // Closing the connection has to close the handler too, which removes the lock.
        assertFalse(new File(log.getPath() + ".lck").exists());
        String text = read(log);
        assertTrue(text, text.contains("INFO: New Connection : " + DasServer.URL));
        assertTrue(text, text.contains("FINEST: Properties: ")); // level 5
        // The user name is masked as asterisks, and the password must not appear in plain text.
        assertTrue(text, text.contains("user=********"));
        assertFalse(text, text.contains("password=demo"));
        // Close Logging must be the very last record, so nothing is logged after the handler
        // closes.
        assertTrue(text, text.endsWith("INFO: Close Logging" + System.lineSeparator()));
        log.delete();
    }

    @Test
    public void consoleAndTheDefaultFileWhenAsked() throws Exception {
        // The real streams are kept here so that the finally block can put them back even if a
        // connection fails.
        PrintStream err = System.err, out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream(), printed = new ByteArrayOutputStream();
        File tmp = new File("target/logging-tmp");
        tmp.mkdirs();
        String tmpdir = System.getProperty("java.io.tmpdir");
        try {
            // Console records go to System.err, so capturing it collects the level 2 output.
            System.setErr(new PrintStream(console, true, "UTF-8"));
            Properties properties = das.login("demo", "demo");
            properties.setProperty("LogConsole", "True");
            properties.setProperty("LogLevel", "2");
            DriverManager.getConnection(DasServer.URL, properties).close();
            // Without LogFile or LogConsole, a LogLevel logs to the temporary folder (%t).
            System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());
            // System.out is captured because the driver prints there where the default log file
            // is.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            properties.remove("LogConsole");
            DriverManager.getConnection(DasServer.URL, properties).close();
        } finally {
            System.setErr(err);
            System.setOut(out);
            System.setProperty("java.io.tmpdir", tmpdir);
        }
        String text = console.toString("UTF-8");
        assertTrue(text, text.contains("INFO: New Connection : " + DasServer.URL));
        // Level 2 maps to INFO, so no FINE, FINER or FINEST record may reach the console.
        assertFalse(text, text.contains("FINE")); // level 2 is INFO
        assertTrue(printed.toString("UTF-8").contains("Log file can be found in " + tmp.getAbsolutePath()));
        // This is the file the second connection wrote into the redirected temporary folder. It is
        // deleted along with the folder afterwards.
        File file = new File(tmp, "RalvaRiaJDBC0.log");
        assertTrue(read(file).contains("INFO: Close Logging"));
        file.delete();
        tmp.delete();
    }
}
