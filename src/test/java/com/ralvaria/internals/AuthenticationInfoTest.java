/*
 * Checks that AuthenticationInfo writes credentials to a .dca file in the user's home and reads
 * them back either by node name or by an explicit file path. Without such a file, a login falls
 * back to a trusted connection.
 */
package com.ralvaria.internals;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;

public class AuthenticationInfoTest {

    @Test
    public void savedLoginIsReadBackWithTheSameCredentials() throws Exception {
        File home = new File(System.getProperty("user.home"));
        home.mkdirs();
        // The file is named after the node given to setValues, in capitals, plus .dca. It is
        // deleted first so a file left by an earlier run cannot make the test pass.
        File dca = new File(home, "SAVETEST.dca");
        dca.delete();

        AuthenticationInfo saved = new AuthenticationInfo();
        saved.setValues("savetest", "CORP", "alice", "s3cret-pw", false);
        saved.setStore();
        assertTrue(saved.getStore());
        saved.save();
        // save clears the store flag once the file has been written.
        assertFalse(saved.getStore());
        assertTrue(dca.isFile());
        // The password must not appear as plain text in the file or in toString.
        assertFalse(new String(Files.readAllBytes(dca.toPath()), StandardCharsets.ISO_8859_1).contains("s3cret-pw"));
        assertFalse(saved.toString().contains("s3cret-pw"));

        AuthenticationInfo read = new AuthenticationInfo();
        read.setAuth("savetest", "", false, "");
        assertTrue(read.isValidAuth());
        assertFalse(read.getIsTrustedConnection());
        assertEquals(saved.getEncodedCredentials(), read.getEncodedCredentials());
        assertEquals("CORP\\alice:s3cret-pw",
                new String(Base64.getDecoder().decode(read.getEncodedCredentials()), StandardCharsets.UTF_8));

        AuthenticationInfo byFile = new AuthenticationInfo();
        // A different node name still gets the same credentials when the file path is given.
        byFile.setAuth("other", dca.getPath(), false, "");
        assertEquals(saved.getEncodedCredentials(), byFile.getEncodedCredentials());
        dca.delete();
    }

    @Test
    public void withoutAFileTheLoginFallsBackToTrusted() throws Exception {
        AuthenticationInfo auth = new AuthenticationInfo();
        auth.setAuth("nofilenode", "", false, "");
        assertTrue(auth.isValidAuth());
        assertTrue(auth.getIsTrustedConnection());

        AuthenticationInfo trusted = new AuthenticationInfo();
        // A null password together with the trusted flag still yields a trusted login.
        trusted.setValues("node", "", "", null, true);
        assertTrue(trusted.getIsTrustedConnection());
    }
}
