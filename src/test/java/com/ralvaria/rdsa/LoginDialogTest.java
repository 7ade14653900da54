/*
 * Drives the login dialog that the driver opens when a connection has no credentials. The test
 * thread calls DriverManager.getConnection, which blocks until the dialog is answered. A
 * FutureTask on a second thread polls for the window named AuthDlgWindow, fills in its fields on
 * the Swing event thread and clicks a button. The task then returns the dialog's error text, and
 * get() rethrows any failure from that thread. @After deletes the saved file so that no later
 * connection skips the dialog.
 */
package com.ralvaria.rdsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvaria.DasServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The login dialog (needs a display: run under xvfb-run), driven from another thread as a user
 * does: fill in the fields, press OK or Cancel.
 */
public class LoginDialogTest {
    @ClassRule
    public static final DasServer das = new DasServer();
    /**
     * The same file that DcaTest uses, because both connect to DcaTest.URL.
     */
    private final File dca = new File(System.getProperty("user.home"), "127.0.0.1.dca");

    @BeforeClass
    public static void makeHome() {
        new File(System.getProperty("user.home")).mkdirs();
    }

    @After
    public void removeFile() {
        dca.delete();
    }

    private Properties noUser(String dcaMode) {
        Properties properties = new Properties();
        properties.setProperty("Port", String.valueOf(das.port()));
        properties.setProperty("TrustedConnection", "False");
        if (dcaMode != null) {
            properties.setProperty("DCA", dcaMode);
        }
        return properties;
    }

    /** Answers the next login dialog; gives the error line it showed. */
    private static String answer(String user, String password, boolean store, String button) throws Exception {
        Window dialog = null;
        // Tries 400 times, 50 ms apart, so about 20 seconds, before failing.
        for (int i = 0; dialog == null; i++) {
            if (i == 400) {
                throw new AssertionError("no login dialog");
            }
            Thread.sleep(50);
            for (Window window : Window.getWindows()) {
                // isShowing skips a dialog that is already closed, so a second call finds the next
                // dialog, not the one just answered.
                if (window.isShowing() && "AuthDlgWindow".equals(window.getName())) {
                    dialog = window;
                }
            }
        }
        Window shown = dialog;
        // A one-element array lets the lambda pass the label text out; the local copy above is
        // effectively final, which the lambda requires.
        String[] error = new String[1];
        // invokeAndWait runs the block on the event thread and waits for it. The error is read
        // before anything changes, so it is the text shown when the dialog opened.
        SwingUtilities.invokeAndWait(() -> {
            error[0] = ((JLabel) named(shown, "error")).getText();
            ((JTextField) named(shown, "user")).setText(user);
            ((JTextField) named(shown, "password")).setText(password);
            ((AbstractButton) named(shown, "store")).setSelected(store);
            ((AbstractButton) named(shown, button)).doClick();
        });
        return error[0];
    }

    /**
     * Depth-first search by component name that returns the first match, or null if there is none.
     * A caller then fails with NullPointerException or ClassCastException.
     */
    private static Component named(Container container, String name) {
        for (Component component : container.getComponents()) {
            Component found = name.equals(component.getName()) ? component
                    : component instanceof Container ? named((Container) component, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test(timeout = 60000)
    public void aRefusedLoginAsksAgainWithTheReasonAndATickedLoginIsSavedAndReused() throws Exception {
        // The first answer uses a wrong password and no tick. The second dialog should show that
        // failure, and its answer is correct and ticked, so the login is saved.
        FutureTask<String> user = new FutureTask<>(() -> {
            answer("demo", "wrong", false, "ok");
            return answer("demo", "demo", true, "ok");
        });
        new Thread(user).start();
        DriverManager.getConnection(DcaTest.URL, noUser(null)).close();
        // get() waits for the helper thread and rethrows its failures, wrapped in
        // ExecutionException.
        assertTrue(user.get(), user.get().contains("Login failed for user 'demo'"));
        assertTrue(dca.isFile());
        // no dialog now (it would block until the timeout): the saved login is used
        DriverManager.getConnection(DcaTest.URL, noUser(null)).close();
    }

    @Test(timeout = 60000)
    public void dcaInitOpensTheDialogDespiteASavedLoginAndCancelRefusesToConnect() throws Exception {
        Properties save = das.login("demo", "demo");
        save.setProperty("DCA", "SAVE");
        // Saves a good login first, so that INIT has a file it could use but must not.
        DriverManager.getConnection(DcaTest.URL, save).close();
        assertTrue(dca.isFile());

        FutureTask<String> user = new FutureTask<>(() -> answer("demo", "demo", false, "cancel"));
        new Thread(user).start();
        try {
            // INIT opens the dialog although a file exists; Cancel must make the connection fail.
            DriverManager.getConnection(DcaTest.URL, noUser("INIT")).close();
            fail("connected although the dialog was cancelled");
        } catch (SQLException e) {
            assertEquals("You must specify credentials to connect.", e.getMessage());
        }
        // Surfaces any failure from the thread that answered the dialog.
        user.get();
    }
}
