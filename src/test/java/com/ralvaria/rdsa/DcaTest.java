/*
 * Checks logins saved in .dca files under user.home, going through DriverManager with Properties
 * against the DasServer rule. noUser builds properties with only the port and an optional DCA
 * mode, so a login can only come from a file. The @After method deletes both files, so each test
 * starts without saved logins, and @BeforeClass makes sure user.home exists.
 */
package com.ralvaria.rdsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.DasServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Properties;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Saved credentials (.dca files in user.home) through DriverManager, against the stand-in. */
public class DcaTest {
    /** 127.0.0.1 rather than localhost, so the file (127.0.0.1.dca) is this test's own. */
    static final String URL = "jdbc:pisql://127.0.0.1/";
    @ClassRule
    public static final DasServer das = new DasServer();
    /**
     * The file name follows the URL's host.
     */
    private final File dca = new File(System.getProperty("user.home"), "127.0.0.1.dca");
    private final File named = new File(System.getProperty("user.home"), "named-login.dca");

    @BeforeClass
    public static void makeHome() {
        new File(System.getProperty("user.home")).mkdirs();
    }

    @After
    public void removeFiles() {
        dca.delete();
        named.delete();
    }

    /**
     * A null mode leaves DCA unset, so a connection tests the driver's default mode.
     */
    private Properties noUser(String dcaMode) {
        Properties properties = new Properties();
        properties.setProperty("Port", String.valueOf(das.port()));
        if (dcaMode != null) {
            properties.setProperty("DCA", dcaMode);
        }
        return properties;
    }

    @Test
    public void aLoginSavedWithDcaSaveIsReusedWithoutUser() throws Exception {
        // das.login builds the connection properties for this user and password; the space in the
        // password is part of what gets saved.
        Properties save = das.login("analyst", "s3cret pass");
        save.setProperty("DCA", "SAVE");
        DriverManager.getConnection(URL, save).close();
        assertTrue(dca.isFile());
        // Only the owner may read or write the file. Files.getPosixFilePermissions throws
        // UnsupportedOperationException on a file system without POSIX attributes.
        assertEquals(EnumSet.of(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
                Files.getPosixFilePermissions(dca.toPath()));

        // The default mode, REUSE, and below a DCA value that is a file path all log in from the
        // saved file.
        DriverManager.getConnection(URL, noUser(null)).close();
        DriverManager.getConnection(URL, noUser("REUSE")).close();
        assertTrue(dca.renameTo(named));
        DriverManager.getConnection(URL, noUser(named.getPath())).close();
    }

    @Test
    public void onlyAGoodLoginAskedToBeSavedIsSaved() throws Exception {
        Properties refused = das.login("demo", "wrong");
        refused.setProperty("DCA", "SAVE");
        try {
            DriverManager.getConnection(URL, refused).close();
            fail("connected with a wrong password");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Login failed for user 'demo'"));
        }
        // A refused login must write no file.
        assertFalse(dca.exists());
        // the refused login's DCA=SAVE must not carry over to the next login
        DriverManager.getConnection(URL, das.login("demo", "demo")).close();
        assertFalse(dca.exists());
        try {
            // Shows that the logins without a user in the other test could only have come from the
            // file.
            DriverManager.getConnection(URL, noUser(null)).close();
            fail("connected with neither credentials nor a .dca file");
        } catch (SQLException expected) {
            // so the logins without user in the test above came from the file
        }
    }
}
