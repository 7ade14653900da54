package com.ralvaria;

import com.ralvaria.rdsa2.remote.DasStandIn;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in for the DAS (stubs/das) inside the test JVM, on a free port of 127.0.0.1,
 * and connects the driver to it with the Port property. As a test class's
 * {@code @ClassRule public static final DasServer das = new DasServer();} it runs for that class.
 */
public final class DasServer extends ExternalResource implements AutoCloseable {
    public static final String URL = "jdbc:pisql://localhost/";

    private DasStandIn standIn;

    public DasServer() {
    }

    private DasServer(DasStandIn standIn) {
        this.standIn = standIn;
    }

    @Override
    protected void before() throws Exception {
        standIn = start().standIn;
    }

    @Override
    protected void after() {
        close();
    }

    public static DasServer start() throws Exception {
        for (int attempt = 1; ; attempt++) {
            try {
                return start(freePort());
            } catch (BindException e) {
                if (attempt == 20) {
                    throw e;
                }
            }
        }
    }

    public static DasServer start(int port) throws Exception {
        return new DasServer(DasStandIn.start(port, Paths.get("stubs", "das")));
    }

    /** A stand-in on the given port that also takes Kerberos logins for the service principal in the keytab. */
    public static DasServer start(int port, String keytab, String principal) throws Exception {
        return new DasServer(DasStandIn.start(port, Paths.get("stubs", "das"), keytab, principal));
    }

    /** A port where nothing listens, above 32767: the Port property takes the whole port range. */
    public static int freePort() throws IOException {
        for (int attempt = 1; ; attempt++) {
            int port = ThreadLocalRandom.current().nextInt(32768, 61000);
            try (ServerSocket socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (BindException e) {
                if (attempt == 100) {
                    throw e;
                }
            }
        }
    }

    public int port() {
        return standIn.port();
    }

    /** The properties of a login to this stand-in: user, password and Port. */
    public Properties login(String user, String password) {
        Properties properties = new Properties();
        properties.setProperty("user", user);
        properties.setProperty("password", password);
        properties.setProperty("Port", String.valueOf(port()));
        return properties;
    }

    /** A connection as the users file's demo user. */
    public Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, login("demo", "demo"));
    }

    @Override
    public void close() {
        standIn.close();
    }
}
