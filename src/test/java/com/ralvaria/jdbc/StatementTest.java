/*
 * Checks Statement and Connection behaviour against a DasServer shared by the class. Each test
 * opens its own connection. It covers update counts, the once-only handing out of results by
 * execute, the closing of an open result and its network reader thread, the USE and catalog
 * handling, and error messages. It also covers query timeout, cancel from a second thread, and
 * failures after close. fails is the helper the other tests use, here and in ResultSetTest, to
 * catch the expected SQLException.
 */
package com.ralvaria.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvaria.DasServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.ClassRule;
import org.junit.Test;

/** The Statement and connection session jobs, through DriverManager against the stand-in for the DAS. */
public class StatementTest {
    /**
     * 100000 rows that each sleep 1 ms take at least 100 s, well past the 30 s test timeouts. A
     * test can only pass if the query is stopped early.
     */
    private static final String SLOW = "SELECT SLEEP_MS(1) FROM SYSTEM_RANGE(1, 100000)";
    @ClassRule
    public static final DasServer das = new DasServer();

    /**
     * Unlike Runnable, this interface lets lambdas and method references throw checked exceptions,
     * which is how fails can wrap JDBC calls.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Returns the SQLException the call throws. Any other exception propagates, and a call that
     * throws nothing fails with an AssertionError.
     */
    static SQLException fails(Call call) throws Exception {
        try {
            call.run();
        } catch (SQLException e) {
            return e;
        }
        throw new AssertionError("no SQLException");
    }

    @Test
    public void executeUpdateGivesTheCountsOfCreateInsertUpdateAndDelete() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            // CREATE TABLE counts 0. The counts that follow are the rows each statement touched: 3
            // inserted, 2 with Id > 1 updated, and 1 deleted.
            assertEquals(0, statement.executeUpdate("CREATE TABLE [Plant].[Note] (Id INT PRIMARY KEY, Text NVARCHAR(20))"));
            assertEquals(3, statement.executeUpdate("INSERT INTO [Plant].[Note] VALUES (1, 'a'), (2, 'b'), (3, 'c')"));
            assertEquals(2, statement.executeUpdate("UPDATE [Plant].[Note] SET Text = 'x' WHERE Id > 1"));
            assertEquals(1, statement.executeUpdate("DELETE FROM [Plant].[Note] WHERE Id = 1"));
        }
    }

    @Test
    public void executeHandsEachResultOutOnce() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            assertTrue(statement.execute("SELECT Name FROM [Sample].[Plant].[Unit] WHERE Id = 2"));
            // While the current result is a result set, there is no update count, so -1.
            assertEquals(-1, statement.getUpdateCount());
            ResultSet rows = statement.getResultSet();
            assertTrue(rows.next());
            assertEquals("Boiler 2", rows.getString(1));
            // The result set is handed out only once, so asking again gives null.
            assertNull(statement.getResultSet());
            // getMoreResults returns false because there is nothing after the query's single
            // result, and it closes the result handed out above.
            assertFalse(statement.getMoreResults());
            assertTrue(rows.isClosed());

            assertFalse(statement.execute("UPDATE [Sample].[Plant].[Unit] SET Code = Code WHERE Id < 3"));
            assertNull(statement.getResultSet());
            // The count of 2 is given once, and the next call already reports -1.
            assertEquals(2, statement.getUpdateCount());
            assertEquals(-1, statement.getUpdateCount());
            assertFalse(statement.execute("UPDATE [Sample].[Plant].[Unit] SET Code = Code WHERE Id < 3"));
            assertFalse(statement.getMoreResults());
            // getMoreResults moved past the count, so this count is -1.
            assertEquals(-1, statement.getUpdateCount()); // past the count: no more results
        }
    }

    /** A result read only in part holds a network reader that waits for room; closing it lets that reader go. */
    @Test(timeout = 30_000)
    public void executingAgainClosesTheOpenResultAndEndsItsNetworkReader() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            // The threads present before the query, so that only threads started by it are counted
            // below.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            // About 5 MB of rows, so reading only the first leaves the reader thread waiting for
            // room.
            ResultSet rows = statement.executeQuery("SELECT REPEAT('x', 1000) FROM SYSTEM_RANGE(1, 5000)");
            assertTrue(rows.next());
            List<Thread> readers = new ArrayList<>(Thread.getAllStackTraces().keySet());
            // Only one new thread named NetworkReaderThread may remain.
            readers.removeIf(thread -> before.contains(thread) || !thread.getName().equals("NetworkReaderThread"));
            assertEquals(1, readers.size());
            // Running another statement must close the unread result before it runs.
            assertTrue(statement.execute("SELECT 1"));
            assertTrue(rows.isClosed());
            // The join waits at most 10 s, so a reader that never ends fails the assert below
            // instead of hanging the test.
            readers.get(0).join(10_000);
            assertFalse(readers.get(0).isAlive());
        }
    }

    @Test
    public void useChangesTheCatalogAndRefusesAnUnknownOne() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            // USE counts 0 and sets the connection's catalog.
            assertEquals(0, statement.executeUpdate("USE [Sample]"));
            assertEquals("Sample", connection.getCatalog());
            // The command is matched regardless of case, and the catalog comes back spelled
            // "System".
            assertFalse(statement.execute("use system"));
            assertEquals("System", connection.getCatalog());
            // An unknown catalog is refused, and the catalog from before stays in place.
            assertTrue(fails(() -> statement.executeUpdate("USE Nowhere")).getMessage().contains("'Nowhere' does not exist"));
            assertEquals("System", connection.getCatalog());
        }
    }

    @Test
    public void theWrongKindOfStatementAndServerErrorsGiveTheirMessages() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            // The driver rejects the wrong execute method with a message of its own.
            assertEquals("SQL statement not returning a result set is not possible via executeQuery(query)",
                    fails(() -> statement.executeQuery("DELETE FROM [Sample].[Plant].[Unit] WHERE Id = 0")).getMessage());
            assertEquals("SQL statement returning a result set is not possible via executeUpdate(query)",
                    fails(() -> statement.executeUpdate("SELECT Id FROM [Sample].[Plant].[Unit]")).getMessage());
            // The kind of the statement before does not hide the server's text.
            String message = fails(() -> statement.executeUpdate("DELETE FROM [Sample].[Plant].[Missing]")).getMessage();
            assertTrue(message, message.startsWith("Table \"Missing\" not found"));
            message = fails(() -> statement.executeQuery("SELECT Nothing FROM [Sample].[Plant].[Unit]")).getMessage();
            assertTrue(message, message.startsWith("Column \"Nothing\" not found"));
        }
    }

    @Test(timeout = 30_000)
    public void aQueryTimeoutStopsASlowQuery() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            // The timeout is in seconds, so the slow query is stopped after about 1 s.
            statement.setQueryTimeout(1);
            assertEquals(1, statement.getQueryTimeout());
            String message = fails(() -> statement.executeQuery(SLOW)).getMessage();
            assertTrue(message, message.startsWith("Statement was canceled or the session timed out"));
        }
    }

    @Test(timeout = 30_000)
    public void cancelFromAnotherThreadStopsARunningQuery() throws Exception {
        try (Connection connection = das.connect(); Statement statement = connection.createStatement()) {
            // The query runs on a pool thread so that this thread stays free to call cancel.
            CompletableFuture<SQLException> running = CompletableFuture.supplyAsync(() -> {
                try {
                    return fails(() -> statement.executeQuery(SLOW));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // The 1.5 s sleep gives the query time to start. A cancel sent before it starts would
            // find nothing running.
            Thread.sleep(1500);
            statement.cancel();
            // get blocks until the pool thread returns the SQLException that fails caught.
            String message = running.get().getMessage();
            assertTrue(message, message.startsWith("Statement was canceled or the session timed out"));
        }
    }

    @Test
    public void callsOnAClosedStatementFail() throws Exception {
        try (Connection connection = das.connect()) {
            Statement statement = connection.createStatement();
            statement.close();
            // A second close is accepted without an exception.
            statement.close();
            assertTrue(statement.isClosed());
            // Each of these calls on the closed statement must fail with the same message,
            // including cancel.
            for (Call call : new Call[] {() -> statement.executeQuery("SELECT 1"), () -> statement.executeUpdate("USE System"),
                    statement::getResultSet, statement::getMoreResults, statement::cancel}) {
                assertEquals("Statement is closed.", fails(call).getMessage());
            }
        }
    }

    @Test
    public void aSessionKeepsItsCatalogAndAnswersUntilItIsClosed() throws Exception {
        Connection connection = das.connect();
        assertEquals("piarchive", connection.getCatalog()); // the default catalog of jdbc:pisql:
        connection.setCatalog("Sample");
        assertEquals("Sample", connection.getCatalog());
        // The 0 passed to isValid sets no timeout.
        assertTrue(connection.isValid(0));
        assertTrue(connection.getAutoCommit());
        // The session is read-only, with auto-commit on and no transactions.
        assertTrue(connection.isReadOnly());
        assertEquals(ResultSet.CLOSE_CURSORS_AT_COMMIT, connection.getHoldability());
        assertEquals(Connection.TRANSACTION_NONE, connection.getTransactionIsolation());
        // Scrollable and updatable result sets are not supported, and both createStatement and
        // prepareStatement refuse them with SQLFeatureNotSupportedException.
        int[][] unsupported = {{ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY},
                {ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE}};
        for (int[] option : unsupported) {
            assertTrue(fails(() -> connection.createStatement(option[0], option[1])) instanceof SQLFeatureNotSupportedException);
            assertTrue(fails(() -> connection.prepareStatement("SELECT 1", option[0], option[1]))
                    instanceof SQLFeatureNotSupportedException);
        }

        connection.close();
        assertTrue(connection.isClosed());
        // isValid reports false after close instead of throwing.
        assertFalse(connection.isValid(0));
        // The catalog calls and createStatement each fail with the same message once the
        // connection is closed.
        for (Call call : new Call[] {connection::getCatalog, () -> connection.setCatalog("System"), connection::createStatement}) {
            assertEquals("Connection is closed.", fails(call).getMessage());
        }
    }
}
