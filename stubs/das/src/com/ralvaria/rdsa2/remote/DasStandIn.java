/*
 * Stand-in for the DAS (the data access server that the driver talks to): a small HTTPS server
 * that reads rdsa2 requests as RemoteDataSource writes them and runs their SQL for real on an
 * in-memory H2 database. It is for tests and trying the driver only. See stubs/das/run.
 */
package com.ralvaria.rdsa2.remote;

import com.ralvaria.rdsa2.TypeId;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the DAS. Serves Execute and Cancel requests on the three endpoints of
 * HttpChannel, HTTP Basic logins from the users file (and Kerberos Negotiate logins when started
 * with a service keytab), on 127.0.0.1 only.
 */
public final class DasStandIn implements AutoCloseable {
    public static final int DEFAULT_PORT = 5461;
    static final String[] ENDPOINTS = {"/RTQP/Query2/", "/PIIntegrator/Query2/", "/DataAccessServer/Query2/"};
    private static final String KEYSTORE_PASSWORD = "stand-in";
    private static final AtomicInteger DATABASES = new AtomicInteger();

    /** One command of an Execute request, with its parameter rows (null when it has no parameters). */
    static final class Command {
        String language;
        String text;
        int timeout;
        int[] expectedKinds;
        String[] parameterNames;
        TypeId[] parameterTypes;
        List<Object[]> parameterRows;
    }

    /** A running Execute request, which a Cancel request can reach by its id. */
    static final class Execution {
        volatile java.sql.Statement statement;
        volatile boolean cancelled;
    }

    final String h2Url = "jdbc:h2:mem:das" + DATABASES.incrementAndGet() + ";MODE=MSSQLServer;IGNORE_CATALOGS=TRUE"
            + ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=KEY,VALUE";
    final Map<UUID, Execution> executions = new ConcurrentHashMap<>();

    /** What the last Execute request asked for (language and timeout of its first command): tests read it. */
    public record Received(String endpoint, ProviderType providerType, String providerString, String catalog,
                           Map<String, String> options, String language, int timeout) {
    }

    private volatile Received lastReceived;

    /** @return the last Execute request served, or null before the first one */
    public Received lastReceived() {
        return lastReceived;
    }

    private final Map<String, String> users = new HashMap<>();
    private final NegotiateAcceptor negotiate; // null when started without a service keytab
    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "das-stand-in");
        t.setDaemon(true);
        return t;
    });
    private Connection keepAlive; // the in-memory database lives while this session is open

    private DasStandIn(int port, Path dir, NegotiateAcceptor negotiate) throws Exception {
        this.negotiate = negotiate;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir.resolve("keystore.p12"))));
            for (String line : Files.readAllLines(dir.resolve("users"), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    users.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
            keepAlive = connectH2();
            try (java.sql.PreparedStatement seed = keepAlive.prepareStatement("RUNSCRIPT FROM ?")) {
                seed.setString(1, dir.resolve("seed.sql").toAbsolutePath().toString());
                seed.execute();
            }
        } catch (Exception e) {
            close();
            throw e;
        }
        for (String endpoint : ENDPOINTS) {
            server.createContext(endpoint, this::handle);
        }
        server.setExecutor(pool);
        server.start();
    }

    /**
     * Starts a stand-in on 127.0.0.1.
     * @param port the port, 0 for a free one (see {@link #port()})
     * @param dir the folder with seed.sql, users and keystore.p12 (made with keytool when missing)
     */
    public static DasStandIn start(int port, Path dir) throws Exception {
        return new DasStandIn(port, dir, null);
    }

    /**
     * Starts a stand-in that also takes Kerberos logins ("Authorization: Negotiate"), checked with
     * the service keytab; java.security.krb5.conf must name the realm's krb5.conf.
     * @param principal the service principal, HTTP/localhost:PORT@REALM for this port
     */
    public static DasStandIn start(int port, Path dir, String keytab, String principal) throws Exception {
        return new DasStandIn(port, dir, new NegotiateAcceptor(null, keytab, principal));
    }

    /** A new H2 session; through H2's own driver, not DriverManager, which would load every driver. */
    Connection connectH2() throws SQLException {
        return new org.h2.Driver().connect(h2Url, new java.util.Properties());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        pool.shutdownNow();
        try {
            if (keepAlive != null) {
                keepAlive.close();
            }
        } catch (SQLException ignored) {
        }
    }

    /** Usage: DasStandIn [port [folder]]; the folder defaults to stubs/das. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        DasStandIn das = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/das"));
        Runtime.getRuntime().addShutdownHook(new Thread(das::close));
        System.out.println("DAS stand-in listening on https://127.0.0.1:" + das.port() + "/ (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        if (!Files.exists(keystore)) {
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "das", "-keyalg", "RSA", "-keysize", "2048", "-validity", "36500",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keystore.toString(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                fail(exchange, 405, "Only POST requests are served.");
                return;
            }
            String loginError = checkLogin(exchange.getRequestHeaders().getFirst("Authorization"));
            if (loginError != null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"DAS stand-in\"");
                fail(exchange, 401, loginError);
                return;
            }
            DataDeserializer in = new DataDeserializer(new BufferedInputStream(exchange.getRequestBody()));
            byte major = in.readByte();
            byte minor = in.readByte();
            if (major != 1 || minor != 1) {
                fail(exchange, 400, "Protocol version " + major + "." + minor + " is not served; this server speaks 1.1.");
                return;
            }
            in.readString(); // client information
            UUID requestId = in.readUuid();
            RequestType type = RequestType.fromByte(in.readByte());
            if (type == RequestType.Cancel) {
                String error = cancel(in.readUuid());
                Serializer out = startAnswer(exchange);
                out.write(error);
                exchange.getResponseBody().flush();
            } else if (type == RequestType.Execute) {
                ProviderType providerType = ProviderType.fromByte(in.readByte());
                String providerString = in.readString();
                String catalog = in.readString(); // default catalog
                Map<String, String> options = readOptions(in.readString());
                List<Command> commands = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--) {
                    commands.add(readCommand(in));
                }
                lastReceived = new Received(exchange.getRequestURI().getPath(), providerType, providerString, catalog,
                        options, commands.isEmpty() ? null : commands.get(0).language,
                        commands.isEmpty() ? 0 : commands.get(0).timeout);
                Execution execution = new Execution();
                executions.put(requestId, execution);
                try {
                    OutputStream body = new BufferedOutputStream(exchange.getResponseBody(), 64 * 1024);
                    Serializer out = startAnswer(exchange, body);
                    new DasExecution(this, execution, options, out).run(commands);
                    body.flush();
                } finally {
                    executions.remove(requestId);
                }
            } else {
                fail(exchange, 400, "Only Execute and Cancel requests are served, not " + type + ".");
            }
        } catch (IOException | RuntimeException e) {
            if (exchange.getResponseCode() == -1) {
                fail(exchange, 400, "Malformed rdsa2 request: " + e);
            }
        } finally {
            exchange.close();
        }
    }

    /** @return why the login fails, or null when it is good */
    private String checkLogin(String authorization) {
        if (authorization == null) {
            return "No credentials were given; this server takes HTTP Basic" + (negotiate != null ? " and Negotiate" : "") + " logins.";
        }
        if (negotiate != null && authorization.regionMatches(true, 0, "Negotiate ", 0, 10)) {
            String client = negotiate.accept(authorization.substring(10));
            return client != null ? null : "The Kerberos (Negotiate) token was not accepted.";
        }
        if (!authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return "Only HTTP Basic logins are served here, not " + authorization.split(" ")[0] + ".";
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "The Basic credentials are not valid Base64.";
        }
        int colon = credentials.indexOf(':');
        String user = colon < 0 ? credentials : credentials.substring(0, colon);
        String password = colon < 0 ? "" : credentials.substring(colon + 1);
        if (!password.equals(users.get(user))) {
            return "Login failed for user '" + user + "': unknown user or wrong password.";
        }
        return null;
    }

    private String cancel(UUID executionId) {
        Execution execution = executions.get(executionId);
        if (execution == null) {
            return "No execution with id " + executionId + " is running.";
        }
        execution.cancelled = true;
        java.sql.Statement statement = execution.statement;
        try {
            if (statement != null) {
                statement.cancel();
            }
            return "";
        } catch (SQLException e) {
            return e.getMessage();
        }
    }

    private static Command readCommand(DataDeserializer in) throws IOException {
        Command command = new Command();
        command.language = in.readString(); // SQL and PI OLEDB SQL both run as H2 SQL
        command.text = in.readString();
        command.timeout = in.readInt();
        int kindCount = in.readInt();
        command.expectedKinds = kindCount < 0 ? null : new int[kindCount];
        for (int i = 0; i < kindCount; i++) {
            command.expectedKinds[i] = in.readInt();
        }
        int count = in.readInt();
        command.parameterNames = new String[count];
        command.parameterTypes = new TypeId[count];
        for (int i = 0; i < count; i++) {
            command.parameterNames[i] = in.readString();
            command.parameterTypes[i] = TypeId.fromByte(in.readByte());
            in.readBool(); // nullable
            in.readInt(); // maximum size
            in.readBool(); // primary key part
            for (int j = 0; j < 4; j++) {
                in.readString(); // base catalog, schema, table and column
            }
        }
        if (count > 0) {
            command.parameterRows = new ArrayList<>();
            // Each row starts with its bits: bit 0 is the end flag, bit i + 1 marks value i null.
            for (boolean[] bits = in.readBits(8); !bits[0]; bits = in.readBits(8)) {
                boolean[] more = count > 7 ? in.readBits(count - 7) : new boolean[0];
                Object[] row = new Object[count];
                for (int i = 0; i < count; i++) {
                    boolean isNull = i < 7 ? bits[i + 1] : more[i - 7];
                    row[i] = isNull ? null : readValue(in, command.parameterTypes[i]);
                }
                command.parameterRows.add(row);
            }
        }
        return command;
    }

    private static Object readValue(DataDeserializer in, TypeId type) throws IOException {
        switch (type) {
            case I1: return in.readByte();
            case Ui1: return in.readUnsignedByte();
            case I2: return in.readShort();
            case Ui2: return in.readUnsignedShort();
            case I4: return in.readInt();
            case Ui4: return in.readUnsignedInt();
            case I8: case Ui8: return in.readLong();
            case R4: return in.readFloat();
            case R8: return in.readDouble();
            case Bool: return in.readBool();
            case AnsiString: case AnsiStringCs: return in.readAString();
            case String: case StringCs: return in.readString();
            case DateTime: return in.readDateTime();
            case TimeSpan: return java.time.Duration.ofNanos(in.readLong() * 100);
            case Guid: return in.readUuid();
            case Binary: return in.readBinary();
            default: throw new StreamFormatException("Parameters of type " + type + " are not served.");
        }
    }

    private static Map<String, String> readOptions(String text) {
        Map<String, String> options = new HashMap<>();
        for (String option : text.split(";")) {
            int eq = option.indexOf('=');
            if (eq > 0) {
                options.put(option.substring(0, eq).trim(), option.substring(eq + 1).trim());
            }
        }
        return options;
    }

    private static Serializer startAnswer(HttpExchange exchange) throws IOException {
        return startAnswer(exchange, exchange.getResponseBody());
    }

    /** Sends the 200 header and the server's protocol version, 1.1. */
    private static Serializer startAnswer(HttpExchange exchange, OutputStream body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, 0);
        Serializer out = new Serializer(body);
        out.write((byte) 1);
        out.write((byte) 1);
        return out;
    }

    private static void fail(HttpExchange exchange, int status, String message) throws IOException {
        // Header values cannot hold line breaks.
        exchange.getResponseHeaders().add("OSI-Error-Message", message.replaceAll("[\\r\\n]+", " "));
        exchange.sendResponseHeaders(status, -1);
    }
}
