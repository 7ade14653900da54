import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

/**
 * Connects through DriverManager and prints the rows of one query.
 *
 * <pre>
 * java -cp target/classes examples/Query.java URL user password "SQL" [port]
 * java -Djavax.net.ssl.trustStore=stubs/das/keystore.p12 -Djavax.net.ssl.trustStorePassword=stand-in \
 *     -cp target/classes examples/Query.java jdbc:pisql://localhost/ demo demo "SELECT * FROM [Sample].[Plant].[Unit]"
 * </pre>
 *
 * The server's default port is 5461; give another as the fifth argument (the Port property).
 * The driver checks the server's certificate unless EnableCertificateValidation=False, so the JVM
 * is told to trust the self-signed certificate of the DAS stand-in (stubs/das/run).
 */
public class Query {
    public static void main(String[] args) throws SQLException {
        if (args.length < 4) {
            System.err.println("Usage: java -cp target/classes examples/Query.java URL user password \"SQL\" [port]");
            System.exit(2);
        }
        Properties properties = new Properties();
        properties.setProperty("user", args[1]);
        properties.setProperty("password", args[2]);
        if (args.length > 4) {
            properties.setProperty("Port", args[4]);
        }
        try (Connection connection = DriverManager.getConnection(args[0], properties);
             Statement statement = connection.createStatement()) {
            if (!statement.execute(args[3])) {
                System.out.println(statement.getUpdateCount() + " row(s) affected");
                return;
            }
            try (ResultSet rows = statement.getResultSet()) {
                ResultSetMetaData columns = rows.getMetaData();
                StringBuilder line = new StringBuilder();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    line.append(i > 1 ? " | " : "").append(columns.getColumnLabel(i));
                }
                System.out.println(line);
                int count = 0;
                while (rows.next()) {
                    line.setLength(0);
                    for (int i = 1; i <= columns.getColumnCount(); i++) {
                        line.append(i > 1 ? " | " : "").append(text(rows.getObject(i)));
                    }
                    System.out.println(line);
                    count++;
                }
                System.out.println("(" + count + " row(s))");
            }
        }
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            StringBuilder hex = new StringBuilder("0x");
            for (byte b : (byte[]) value) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        }
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }
}
