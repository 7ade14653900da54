/*
 * Opens a remote data source over an HTTP channel from a driver extension, authentication info and
 * a connection string, and keeps the per-connection state that DirectCommand reads: data source,
 * options, catalog, time zone and timeout. The constructor first takes the timeout and catalog
 * from the connection string, then builds the channel, creates the data source and options, and
 * finally runs SELECT 1 through a DirectCommand. DirectCommand copies the data source and options
 * when it is built and reads the catalog on each execution, so all three must be set before that
 * check. close only drops the data source reference, and isClosed reports whether it is gone.
 */
package com.ralvaria.direct_rdsa;

import com.ralvaria.internals.AuthenticationInfo;
import com.ralvaria.internals.ConnectionStringHelper;
import com.ralvaria.internals.InternalException;
import com.ralvaria.internals.Options;
import com.ralvaria.jdbc.DriverExtension;
import com.ralvaria.rdsa2.CommandKind;
import com.ralvaria.rdsa2.IDataSource;
import com.ralvaria.rdsa2.remote.HttpChannel;
import com.ralvaria.rdsa2.remote.IChannel;
import com.ralvaria.rdsa2.remote.ProviderType;
import com.ralvaria.rdsa2.remote.RemoteDataSource;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DirectConnection
{
    /**
     * The check passes only if the first column of the first row reads back as the text "1".
     */
    private static final String QUERY_VERIFICATION_CONNECTIVITY = "SELECT 1";
    private IDataSource dataSource;
    private final Options options;
    private final TimeZone timezone;
    private final int commandTimeout;
    private String currentCatalog;
    private String currentSchema;

    public DirectConnection(DriverExtension driverExtension, AuthenticationInfo dca, String providerString) throws InternalException, ConnectException {
        try {
            ProviderType providerType = driverExtension.getProviderType();
            this.timezone = driverExtension.getTimeZone();
            // A missing or empty Command Timeout gives 0.
            this.commandTimeout = getCommandTimeout(providerString);

            //  Set the default catalog
            this.currentCatalog = getDefaultCatalog(providerType);

            // Runs after the provider default is set, so an Initial Catalog value overrides it
            // before the verification query sends the catalog.
            setCatalogFromConnectionString(providerString);

            this.currentSchema = "";

            int port = driverExtension.getPort();
            boolean checkCertificate = driverExtension.getValidateCertificate();
            IChannel channel = null;
            // Connections that are not trusted send the encoded credentials. Trusted ones use the
            // HttpChannel constructor without them.
            if (!dca.getIsTrustedConnection()) {
                channel = new HttpChannel(driverExtension.serverNode, port, providerType,
                        dca.getEncodedCredentials(), checkCertificate, driverExtension.getLogger());
            } else {
                channel = new HttpChannel(driverExtension.serverNode, port, providerType,
                        checkCertificate, driverExtension.getLogger());
            }

            this.dataSource = createDataSource(channel, providerType, providerString);

            // Created before verifyConnectivity because the DirectCommand built there copies the
            // options in its constructor.
            this.options = new Options();
            // Only providers other than PiOleDb and PiOleDbEnt get the Time Zone option. The same
            // test selects the "SQL" language for the check, while those two providers use "PI
            // OLEDB SQL".
            if (providerType != ProviderType.PiOleDb && providerType != ProviderType.PiOleDbEnt) {
                this.options.put("Time Zone", this.timezone.getID());
            }

            //  We verify that everything is running fine
            verifyConnectivity(providerType != ProviderType.PiOleDb && providerType != ProviderType.PiOleDbEnt ? "SQL" : "PI OLEDB SQL");

        } catch (MalformedURLException e) {
            // Only MalformedURLException is converted here. InternalException and ConnectException
            // from the check pass through unchanged.
            throw new InternalException(e.getMessage());
        }
    }

    private IDataSource createDataSource(IChannel channel, ProviderType providerType, String providerString) throws InternalException {
        // An empty map, so no client information is sent.
        Map<String, String> clientInformation = new HashMap<String, String>(0);
        try {
            return new RemoteDataSource(channel,
                    clientInformation,
                    providerType,
                    providerString);
        } catch (IOException e) {
            throw new InternalException(e.getMessage());
        }
    }

    private static int getCommandTimeout(String connectionString)
    {
        String sTimeout = ConnectionStringHelper.getValue(connectionString, "Command Timeout");
        if (sTimeout != null && sTimeout.length() != 0)
        {
            // For example, "Command Timeout=30" gives 30, while a value that is not a number makes
            // Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(sTimeout);
        } else
        {
            return 0;
        }
    }

    private String getDefaultCatalog(ProviderType providerType)
    {
        // Each provider gets its own default catalog, and any provider not listed gets the empty
        // string.
        if (providerType == ProviderType.PiOleDb)
        {
            return "piarchive";
        } else if (providerType == ProviderType.PiOleDbEnt) {
            return "configuration";
        } else if (providerType == ProviderType.IntegratorBa || providerType == ProviderType.IntegratorSap) {
            return "PISystem";
        } else {
            return "";
        }
    }

    /**
     * Sets the catalog if Initial Catalog is in the connection string.
     * We must do it before the verifyConnectivity()
     * @param connectionString The given connection string
     */
    private void setCatalogFromConnectionString(String connectionString) {
        String initialCatalog = ConnectionStringHelper.getValue(connectionString, "Initial Catalog");
        if (!initialCatalog.isEmpty()) {
            this.setCatalog(initialCatalog);
        }
    }

    public void setCatalog(String catalog) {
        // A null catalog is stored as the empty string.
        this.currentCatalog = (catalog != null) ? catalog : "";
    }

    public String getCatalog() {
        return this.currentCatalog;
    }

    public void close() {
        // Commands built earlier keep their own reference to the data source.
        this.dataSource = null;
    }

    public boolean isClosed() {
        return (this.dataSource == null);
    }

    public TimeZone getTimeZoneID() {
        return this.timezone;
    }

    public Options getOptions() {
        return this.options;
    }

    public int getCommandTimeout() {
        return this.commandTimeout;
    }

    public IDataSource getDataSource() {
        return this.dataSource;
    }

    public String getSchema() {
        return this.currentSchema;
    }

    public void setSchema(String schema) {
        this.currentSchema = schema;
    }

    /**
     * Sends a request to the server and verifies that it gets the expected response.
     * @param commandLanguage SQL or PI OLEDB SQL
     * @throws ConnectException Check port number or if the PI SQL DAS Service is running
     * @throws InternalException General internal driver error
     */
    private void verifyConnectivity(String commandLanguage) throws ConnectException, InternalException {
        // The category is narrowed to DataQuery before execution.
        DirectCommand command = new DirectCommand(this, commandLanguage);
        command.setCommandText(QUERY_VERIFICATION_CONNECTIVITY);
        command.setExpectedStatementCategory(CommandKind.DataQuery.getId());

        // Passing null runs the execute overload without parameters. The try block closes the
        // reader, which also reads any remaining rows.
        try (DirectResult dataReader = command.getDataReader(command.executeQuery(null))) {
            // String.valueOf lets an Integer, a Long or a String holding 1 pass the same
            // comparison.
            if (!(dataReader.next() && String.valueOf(dataReader.getObject(0)).equals("1"))) { // 0 is a ref to the 1st column
                throw new InternalException("Could not verify the connection.");
            }
        }
    }
}
