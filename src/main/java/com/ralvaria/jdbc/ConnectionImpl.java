package com.ralvaria.jdbc;

import com.ralvaria.direct_rdsa.DirectConnection;
import com.ralvaria.internals.AuthenticationInfo;
import com.ralvaria.internals.ConnectionStringHelper;
import com.ralvaria.internals.InternalException;

import java.net.ConnectException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.ClientInfoStatus;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverPropertyInfo;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * The Connection interface defines the "session" with a particular database.
 *
 * <p>There are many JDBC Drivers implementing the Connection interface since each data source must
 * develop their own JDBC Driver. For example, the JDBC Driver that connects to a data source
 * holding sales and inventory, is different then the JDBC Driver that connects to a data source
 * that holds product reviews.
 *
 * <p>The Connection interface defines various items that pertain to a specific data source, such
 * as: identifiers for tables and columns, names for tables and columns, index definitions, and
 * other schema information.
 *
 * <p>This implementation is the PI JDBC Driver's implementation of the Connection.
 *
 */
public class ConnectionImpl implements Connection {

  /**
   * This field is non-null once construction succeeds. getLogger() and close() use it without
   * checking.
   */
  private final DriverExtension myDriver;
  private final DirectConnection directConnection;
  private final DatabaseMetaDataImpl databaseMetadata;

  /**
   * Constructor to create a connection on a Driver that is logging. Protected so only driver
   * methods in the same package can access.
   *
   * @param driverExtension The RalvaRia Driver class that holds the log (if it is logging).
   * @param dca Authentication information for this connection.
   * @param providerString entire provider string
   * @throws InternalException Thrown in internal invalid state without detailed information.
   * @throws ConnectException Thrown when connection problems occur.
   */
  protected ConnectionImpl(
      DriverExtension driverExtension, AuthenticationInfo dca, String providerString)
      throws InternalException, ConnectException {

    myDriver = driverExtension;

    // This check runs before any getLogger() call, because getLogger() dereferences myDriver.
    if (myDriver == null) {
      throw new InternalException("DriverExtension error");
    }

    // Remove parameters that are not passed on to the data source.
    providerString = ConnectionStringHelper.removeFromString(providerString, "Always Return Rowset", true);
    // These keys are removed before DirectConnection is built, so they never reach the data
    // source.
    providerString = ConnectionStringHelper.removeFromString(providerString, "Time Zone", true);
    providerString = ConnectionStringHelper.removeFromString(providerString, "Log File", true);

    // Only the trusted-connection flag from dca is logged. User name and password stay out of the
    // log.
    if (getLogger() != null) {
      // Do not log the username or password info in plain text.
      String msg =
          " Trusted connection = "  + dca.getIsTrustedConnection();

      getLogger().finest(msg);
    }

    // Create connection. If the connection is bad, it will throw an exception here.
    directConnection = new DirectConnection(driverExtension, dca, providerString);
    // This line is reached only if the DirectConnection constructor returned without throwing.
    // "Application Identity" is dropped only from the logged copy; the providerString handed to
    // DirectConnection still contains it.
    getLogger().info(
        "Successfully connected to the data source using \"" +
           ConnectionStringHelper.removeFromString(providerString, "Application Identity", true)+"\"");

    // This is built last, after directConnection is assigned, because it receives this connection.
    // Built earlier, it would get a connection whose isClosed() dereferences a null
    // directConnection.
    databaseMetadata = new DatabaseMetaDataImpl(this);
  }

  /**
   * Getter for the Driver Extension.
   *
   * @return Get the RalvaRia driver extension.
   */
  public DriverExtension getDriver() {
    return myDriver;
  }

  /**
   * Getter for the Logger, as provided by the driver extension.
   *
   * @return Get the class's logger.
   */
  public Logger getLogger() {
    return myDriver.getLogger();
  }

  /**
   * Getter for the connection itself.
   *
   * @return Get the connection
   */
  public DirectConnection getDirectConnection() {
    return directConnection;
  }

  /**
   * Clears the warnings reported on this Connection object.
   *
   * <p>PI JDBC Driver does not use Connection to report warnings. This method only logs a warning.
   * As long as the connection is not closed, no SQLException is thrown.
   *
   * @throws SQLException If the connection is closed.
   */
  @Override
  public void clearWarnings() throws SQLException {
    // Like most methods here, this throws on a closed connection before doing anything else.
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    if (getLogger() != null) {
      getLogger().warning("Connection#clearWarnings() is not supported by PI JDBC Driver.");
    }
  }

  /**
   * Releases this Connection object's database and JDBC resources immediately instead of waiting
   * for them to be automatically released.
   *
   * <p>Closes the direct connection and the driver's logging.
   *
   * @throws SQLException SQLException
   */
  @Override
  public void close() throws SQLException {
    // The direct connection is closed before the driver's logging shuts down. No closed flag is
    // kept here, so repeat calls reach both again.
    directConnection.close();
    myDriver.closeLogging();
  }

  /**
   * Makes all changes made since the previous commit/rollback permanent and releases any database
   * locks currently held by this Connection object.
   *
   * <p>This method is not supported since the connection is always in auto-commit mode.
   *
   * @throws SQLException Always, since the connection is in auto-commit mode.
   */
  @Override
  public void commit() throws SQLException {
    // This always throws, with a plain SQLException rather than a feature-not-supported one, and
    // it does not check whether the connection is closed.
    throw new SQLException("The connection object is in auto-commit mode.");
  }

  /**
   * Factory method for creating Array objects.
   *
   * <p>This method is not supported since PI JDBC Driver does not support the Array interface.
   *
   * @param typeName ignored
   * @param elements ignored
   * @throws SQLException SQLException.
   * @return Array
   */
  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#createArrayOf(String, Object[]) is not supported by PI JDBC Driver.");
  }

  /**
   * Factory method for creating Blob objects.
   *
   * <p>This method is not supported since PI JDBC Driver does not support the Blob interface.
   *
   * @throws SQLException SQLException.
   * @return Blob.
   */
  @Override
  public Blob createBlob() throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#Connection#createBlob() is not supported by PI JDBC Driver.");
  }

  /**
   * Factory method for creating Clob objects.
   *
   * <p>This method is not supported since PI JDBC Driver does not support the Clob interface.
   *
   * @throws SQLException SQLException.
   * @return Clob.
   */
  @Override
  public Clob createClob() throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#createClob() is not supported by PI JDBC Driver.");
  }

  /**
   * Factory method for creating NClob objects.
   *
   * <p>This method is not supported by PI JDBC Driver.
   *
   * @throws SQLException SQLException.
   * @return NClob.
   */
  @Override
  public NClob createNClob() throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#createNClob() is not supported by PI JDBC Driver.");
  }

  /**
   * Factory method for creating SQLXML objects.
   *
   * <p>This method is not supported by PI JDBC Driver.
   *
   * @throws SQLException SQLException.
   * @return SQLXML.
   */
  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#createSQLXML() is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a Statement object for sending SQL statements to the database. SQL statements without
   * parameters are normally executed using Statement objects. If the same SQL statement is
   * executed many times, it may be more efficient to use a PreparedStatement object.
   *
   * <p>It calls
   * createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,getHoldability());
   *
   * @return StatementImpl.
   * @throws SQLException SQLException.
   */
  @Override
  public Statement createStatement() throws SQLException {
    // getHoldability() is evaluated as an argument, so on a closed connection it throws here
    // before the three-argument overload runs.
    return createStatement(
        java.sql.ResultSet.TYPE_FORWARD_ONLY,
        java.sql.ResultSet.CONCUR_READ_ONLY,
        getHoldability());
  }

  /**
   * Creates a Statement object for sending SQL statements to the database. SQL statements without
   * parameters are normally executed using Statement objects. If the same SQL statement is
   * executed many times, it may be more efficient to use a PreparedStatement object.
   *
   * <p>It calls the method createStatement(resultSetType,resultSetConcurrency,holdability), using
   * the connection's holdability.
   *
   * @param resultSetType resultSetType of returned resultSet
   * @param resultSetConcurrency resultSetConcurrency of returned resultSet
   * @return StatementImpl
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency)
      throws SQLException {
    return createStatement(resultSetType, resultSetConcurrency, getHoldability());
  }

  /**
   * Creates a Statement object for sending SQL statements to the database. SQL statements without
   * parameters are normally executed using Statement objects. If the same SQL statement is
   * executed many times, it may be more efficient to use a PreparedStatement object.
   *
   * <p>PI JDBC Driver only supports the result set type ResultSet.TYPE_FORWARD_ONLY, the result
   * set concurrency ResultSet.CONCUR_READ_ONLY, and ResultSet.CLOSE_CURSORS_AT_COMMIT as the
   * Holdability.
   *
   * @param resultSetType resultSetType of returned resultSet
   * @param resultSetConcurrency resultSetConcurrency of returned resultSet
   * @param resultSetHoldability resultSetHoldability of returned resultSet
   * @return StatementImpl
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public Statement createStatement(
      int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }

    if (resultSetType != java.sql.ResultSet.TYPE_FORWARD_ONLY) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.TYPE_FORWARD_ONLY as result set type.");
    }
    if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.CONCUR_READ_ONLY as result set concurrency.");
    }
    // The value is compared with getHoldability(), which is always CLOSE_CURSORS_AT_COMMIT.
    if (resultSetHoldability != getHoldability()) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.CLOSE_CURSORS_AT_COMMIT as result set holdability.");
    }

    // This is reached only for the single supported combination: forward-only, read-only,
    // close-at-commit.
    return new StatementImpl(this);
  }

  /**
   * Factory method for creating Struct objects. The Struct interface is a standard mapping for a
   * SQL structured type.
   *
   * <p>This method is not supported since PI JDBC Driver does not support the creation of
   * structured types.
   *
   * @param typeName ignored
   * @param attributes ignored
   * @throws SQLException SQLException
   * @return Struct
   */
  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#createStruct(String, Object[]) is not supported by PI JDBC Driver.");
  }

  /**
   * Retrieves the current auto-commit mode for this Connection object.
   *
   * <p>Since PI JDBC Driver does not support connection transactions, this method always returns
   * true.
   *
   * @throws SQLException Connection is already closed.
   * @return true
   */
  @Override
  public boolean getAutoCommit() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }

    // This is a constant; setAutoCommit() stores nothing.
    return true;
  }

  /**
   * Retrieves this Connection object's current catalog name.
   *
   * <p>See {@link com.ralvaria.direct_rdsa.DirectConnection#getCatalog()}
   *
   * @return The catalog name, or null if there is no catalog name.
   * @throws SQLException Connection is already closed.
   */
  @Override
  public String getCatalog() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }

    return directConnection.getCatalog();
  }

  /**
   * Returns a list containing the name and current value of each client info property supported by
   * the driver.
   *
   * @throws SQLException Connection is already closed.
   * @return A list containing the name and current value of each client info property supported by
   *     the driver
   */
  @Override
  public Properties getClientInfo() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    Properties properties = new Properties();
    // The properties are rebuilt from the driver's property info on every call. They reflect the
    // driver's settings only, since setClientInfo() always throws.
    DriverPropertyInfo[] driverProperties = myDriver.getDriverPropertyInfo();
    for (DriverPropertyInfo propertyInfo : driverProperties) {
      properties.setProperty(propertyInfo.name, propertyInfo.value);
    }

    return properties;
  }

  /**
   * Returns the value of the client info property specified by name.
   *
   * @param key key, the name of the client info property to retrieve.
   * @throws SQLException Connection is already closed.
   * @return The value of the client info property specified by {@code name}
   */
  @Override
  public String getClientInfo(String key) throws SQLException {
    Properties pList = this.getClientInfo();
    // The closed check happens inside getClientInfo(). An unknown key gives null.
    return pList.getProperty(key);
  }

  /**
   * Retrieves the current holdability of ResultSet objects created using this Connection object.
   *
   * <p>This method always returns ResultSet.CLOSE_CURSORS_AT_COMMIT.
   *
   * @return ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getHoldability() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * Retrieves a DatabaseMetaData object that contains metadata about the database to which this
   * Connection object represents a connection. The metadata includes information about the
   * database's tables, its supported SQL grammar, its stored procedures, the capabilities of this
   * connection, and so on.
   *
   * @return a DatabaseMetaData object for this Connection object
   * @throws SQLException If the connection is closed.
   */
  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // The same instance, created in the constructor, is returned on every call.
    return databaseMetadata;
  }

  /**
   * Retrieves this Connection object's current transaction isolation level.
   *
   * <p>Since PI JDBC Driver does not support transactions, it returns
   * Connection.TRANSACTION_NONE.
   *
   * @return the current transaction isolation level, which will be Connection.TRANSACTION_NONE
   * @throws SQLException Connection is already closed.
   */
  @Override
  public int getTransactionIsolation() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // This stays TRANSACTION_NONE even after setTransactionIsolation() accepts a level.
    return Connection.TRANSACTION_NONE;
  }

  /**
   * Retrieves the Map object associated with this Connection object.
   *
   * <p>UDTs are not supported by PI JDBC Driver, so this method is not supported.
   *
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLException SQLException.
   */
  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#getTypeMap() is not supported by PI JDBC Driver.");
  }

  /**
   * Retrieves the first warning reported by calls on this Connection object.
   *
   * <p>PI JDBC Driver does not use Connection to report warnings. This method logs a warning and
   * always returns null as must be done if no warnings has been set. As long as the connection is
   * not closed, no SQLException is thrown.
   *
   * @return null.
   * @throws SQLException SQLException
   */
  @Override
  public SQLWarning getWarnings() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    if (getLogger() != null)
      getLogger().warning("Connection#getWarnings() is not supported by PI JDBC Driver.");
    // Per JDBC, null means no warnings have been reported.
    return null;
  }

  /**
   * Retrieves whether this Connection object has been closed.
   *
   * @return true if this Connection object is closed; false if it is still open
   * @throws SQLException SQLException
   */
  @Override
  public boolean isClosed() throws SQLException {
    // The closed state lives only in DirectConnection, and every closed check in this class goes
    // through here.
    return directConnection.isClosed();
  }

  /**
   * Tests whether this Connection object is read-only. This method always returns true.
   *
   * @return true
   * @throws SQLException Connection is already closed.
   */
  @Override
  public boolean isReadOnly() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    return true;
  }

  /**
   * Returns true if the connection is still valid.
   *
   * <p>The connection is checked by retrieving the current catalog. The timeout is only checked
   * for being non-negative.
   *
   * @param timeout timeout, the time in seconds to wait for the validation; must be at least 0.
   * @return true if the catalog could be retrieved; false otherwise
   * @throws SQLException If the timeout is less than zero.
   */
  @Override
  public boolean isValid(int timeout) throws SQLException {
    // The timeout is only validated. It does not bound the catalog request below.
    if (timeout < 0) {
      throw new SQLException("Timeout must be at least 0.");
    }

    // getCatalog() throws when the connection is closed, so a closed connection, like any
    // SQLException from the data source, gives false rather than an exception.
    try {
      // Ask the data source for its catalog
      getCatalog();
      return true;
    } catch (SQLException sqlEx) {
      if (getLogger() != null) getLogger().severe(sqlEx.getMessage());
      return false;
    }
  }

  /**
   * Converts the given SQL statement into the system's native SQL grammar.
   *
   * <p>Throws a SQLException if the connection is closed.
   *
   * <p>Send the query as-is to the driver.
   *
   * @param sql sql, an SQL statement that may contain one or more ? parameter placeholders
   * @return The native form of this statement
   * @throws SQLException Connection is already closed.
   */
  @Override
  public String nativeSQL(String sql) throws SQLException {
    // The SQL is returned unchanged, including null.
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // nothing to modify...just pass it along to driver
    return sql;
  }

  /**
   * Creates a CallableStatement object for calling database stored procedures. The
   * CallableStatement object provides methods for setting up its IN and OUT parameters and methods
   * for executing the call to a stored procedure.
   *
   * <p>Stored procedures are not supported by PI JDBC Driver, so this method is not supported.
   *
   * @param sql sql, an SQL statement that may contain one or more ? parameter placeholders.
   * @return Nothing. It throws an SQLFeatureNotSupportedException.
   * @throws SQLException If the connection is closed or since this operation is not supported.
   */
  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    // The closed check comes first, so a closed connection reports that it is closed rather than
    // unsupported. The other prepareCall overloads skip this check.
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    if (getLogger() != null) {
      getLogger().warning("Connection#prepareCall(String) is not supported by PI JDBC Driver.");
    }
    throw new SQLFeatureNotSupportedException(
        "Connection#prepareCall(String) is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a CallableStatement object for calling database stored procedures. The
   * CallableStatement object provides methods for setting up its IN and OUT parameters and methods
   * for executing the call to a stored procedure.
   *
   * <p>Stored procedures are not supported by PI JDBC Driver, so this method is not supported.
   *
   * @param sql sql, an SQL statement that may contain one or more ? parameter placeholders.
   * @param resultSetType resultSetType, a result set type; one of ResultSet.TYPE_FORWARD_ONLY,
   *     ResultSet.TYPE_SCROLL_INSENSITIVE, or ResultSet.TYPE_SCROLL_SENSITIVE
   * @param resultSetConcurrency One of ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLException Since this operation is not supported.
   */
  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#prepareCall(String, int, int) is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a CallableStatement object for calling database stored procedures. The
   * CallableStatement object provides methods for setting up its IN and OUT parameters and methods
   * for executing the call to a stored procedure.
   *
   * <p>Stored procedures are not supported by PI JDBC Driver, so this method is not supported.
   *
   * @param sql sql, an SQL statement that may contain one or more ? parameter placeholders.
   * @param resultSetType resultSetType, a result set type; one of ResultSet.TYPE_FORWARD_ONLY,
   *     ResultSet.TYPE_SCROLL_INSENSITIVE, or ResultSet.TYPE_SCROLL_SENSITIVE
   * @param resultSetConcurrency resultSetConcurrency, one of the following ResultSet constants:
   *     ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
   * @param resultSetHoldability One of the following ResultSet constants:
   *     ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLException Since this operation is not supported.
   */
  @Override
  public CallableStatement prepareCall(
      String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#prepareCall(String, int, int, int) is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a PreparedStatement object for sending parameterized SQL statements to the database. A
   * SQL statement with or without IN parameters is pre-compiled and stored in a PreparedStatement
   * object.
   *
   * <p>It calls
   * prepareStatement(query,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,getHoldability());
   *
   * @param query query - an SQL statement that may contain one or more '?' IN parameter
   *     placeholders
   * @return a new PreparedStatementImpl, containing the pre-compiled query
   * @throws SQLException If there is a closed connection.
   */
  @Override
  public PreparedStatement prepareStatement(String query) throws SQLException {
    return prepareStatement(
        query,
        java.sql.ResultSet.TYPE_FORWARD_ONLY,
        java.sql.ResultSet.CONCUR_READ_ONLY,
        getHoldability());
  }

  /**
   * Creates a default PreparedStatement object that has the capability to retrieve auto-generated
   * keys.
   *
   * <p>Not supported by PI JDBC Driver.
   *
   * @param sql sql, an SQL statement that may contain one or more '?' IN parameter placeholders
   * @param autoGeneratedKeys autoGeneratedKeys, a flag indicating whether auto-generated keys
   *     should be returned; one of Statement.RETURN_GENERATED_KEYS or
   *     Statement.NO_GENERATED_KEYS.
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException.
   */
  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#prepareStatement(String, int) is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a default PreparedStatement object capable of returning the auto-generated keys
   * designated by the given array of column indexes.
   *
   * <p>Not supported by PI JDBC Driver.
   *
   * @param sql sql, an SQL statement that may contain one or more '?' IN parameter placeholders
   * @param columnIndexes columnIndexes, an array of column indexes indicating the columns that
   *     should be returned from the inserted row or rows
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#prepareStatement(String, int[]) is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a default PreparedStatement object capable of returning the auto-generated keys
   * designated by the given array of column names.
   *
   * <p>Not supported by PI JDBC Driver.
   *
   * @param sql sql, an SQL statement that may contain one or more '?' IN parameter placeholders
   * @param columnNames columnNames, an array of the names of the columns in the inserted
   *     row that should be returned from the inserted row or rows.
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#prepareStatement(String, String[]) is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a PreparedStatement object that will generate ResultSet objects with the given type and
   * concurrency, using the connection's holdability.
   *
   * @param query query - an SQL statement that may contain one or more '?' IN parameter
   *     placeholders
   * @param resultSetType JDBC constant resultSetType, a result set type; one of ResultSet.
   *     TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE, or ResultSet.TYPE_SCROLL_SENSITIVE
   * @param resultSetConcurrency JDBC constant resultSetConcurrency, one of the following ResultSet
   *     constants: ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
   * @return a new PreparedStatement object containing the pre-compiled SQL statement that will
   *     produce ResultSet objects with the given type and concurrency
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public PreparedStatement prepareStatement(
      String query, int resultSetType, int resultSetConcurrency) throws SQLException {
    return prepareStatement(query, resultSetType, resultSetConcurrency, getHoldability());
  }

  /**
   * Creates a PreparedStatement object used to prepare SQL statement parameters.
   *
   * <p>PI JDBC Driver only supports the result set type ResultSet.TYPE_FORWARD_ONLY, the result
   * set concurrency ResultSet.CONCUR_READ_ONLY, and ResultSet.CLOSE_CURSORS_AT_COMMIT as the
   * Holdability.
   *
   * @param query SQL statement with possible parameters
   * @param resultSetType resultSetType JDBC constant resultSetType, a result set type; one of
   *     ResultSet. TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE, or
   *     ResultSet.TYPE_SCROLL_SENSITIVE
   * @param resultSetConcurrency JDBC constant resultSetConcurrency, one of the following ResultSet
   *     constants: ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
   * @param resultSetHoldability JDBC constant resultSetHoldability, one of the following ResultSet
   *     constants: ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @return a new PreparedStatement object, containing the pre-compiled SQL statement
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public PreparedStatement prepareStatement(
      String query, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
      throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }

    if (resultSetType != java.sql.ResultSet.TYPE_FORWARD_ONLY) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.TYPE_FORWARD_ONLY as result set type.");
    }
    if (resultSetConcurrency != java.sql.ResultSet.CONCUR_READ_ONLY) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.CONCUR_READ_ONLY as result set concurrency.");
    }
    // This is the same rule as createStatement: only CLOSE_CURSORS_AT_COMMIT passes.
    if (resultSetHoldability != getHoldability()) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.CLOSE_CURSORS_AT_COMMIT as result set holdability.");
    }

    // The query is handed over unchanged, matching nativeSQL().
    return new PreparedStatementImpl(this, query);
  }

  /**
   * Removes the given Savepoint object from the current transaction.
   *
   * <p>Savepoints are not supported by PI JDBC Driver, so this method is not supported.
   *
   * @param savepoint savepoint, the Savepoint object to be removed
   * @throws SQLException Since Savepoints are not supported.
   */
  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#releaseSavepoint(Savepoint) is not supported by PI JDBC Driver.");
  }

  /**
   * Undoes all changes made in the current transaction and releases any database locks currently
   * held by this Connection object.
   *
   * <p>Not supported since the connection is always in auto-commit mode.
   *
   * @throws SQLException SQLException
   */
  @Override
  public void rollback() throws SQLException {
    // Like commit(), this throws a plain SQLException without checking whether the connection is
    // closed.
    throw new SQLException("The connection object is in auto-commit mode.");
  }

  /**
   * Undoes all changes made after the given Savepoint object was set.
   *
   * <p>Not supported since the connection is always in auto-commit mode.
   *
   * @param savepoint savepoint
   * @throws SQLException SQLException
   */
  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    throw new SQLException("The connection object is in auto-commit mode.");
  }

  /**
   * Sets whether this Connection object is in auto-commit mode.
   *
   * <p>Only auto-commit mode is supported; a warning is logged if auto-commit is turned off. The
   * mode is not changed.
   *
   * @param autoCommit requested auto-commit mode
   * @throws SQLException SQLException
   */
  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // Nothing is stored for either value, so getAutoCommit() still returns true after a call with
    // false.
    if (getLogger() != null && !autoCommit) {
      getLogger().warning("PI JDBC Driver only supports auto-commit mode.");
    }
  }

  /**
   * Sets the given catalog name in order to select a subspace of this Connection object's database
   * in which to work.
   *
   * @param catalog catalog, the name of a catalog (subspace in this Connection object's database)
   *     in which to work
   * @throws SQLException SQLException
   */
  @Override
  public void setCatalog(String catalog) throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // The catalog is forwarded to the direct connection without validation here.
    directConnection.setCatalog(catalog);
  }

  /**
   * Changes the client info properties of this Java object.
   *
   * <p>Client info can not be set in the PI JDBC Driver so this method just throws an
   * SQLClientInfoException.
   *
   * @param properties list of client info properties to set
   * @throws SQLClientInfoException SQLClientInfoException
   */
  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // The map is filled before the closed check, so every exception thrown below lists each given
    // key as REASON_UNKNOWN_PROPERTY. Keys are cast to String.
    Map<String, ClientInfoStatus> cis = new HashMap<String, ClientInfoStatus>();
    Enumeration<Object> keys = properties.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      cis.put(key, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
    }
    // isClosed() throws SQLException, which has to be turned into an SQLClientInfoException
    try {
      // SQLClientInfoException extends SQLException, so the exception thrown inside this try is
      // caught by the catch below and replaced with an equivalent one. Either way the caller sees
      // "Connection is closed." with the same map.
      if (this.isClosed()) {
        throw new SQLClientInfoException("Connection is closed.", cis);
      }
    } catch (SQLException e) {
      throw new SQLClientInfoException("Connection is closed.", cis);
    }
    if (getLogger() != null)
      getLogger()
          .warning(
              "Connection#setClientInfo(Properties) is not supported by PI JDBC Driver.."
                  + " Set the properties on the driver instead.");
    throw new SQLClientInfoException(
        "Connection#setClientInfo(Properties) is not supported by PI JDBC Driver.."
            + " Set the properties on the driver instead.",
        cis);
  }

  /**
   * Sets the value of the client info property specified by the name to the value specified by
   * value.
   *
   * <p>Client info can not be set in the PI JDBC Driver so this method just throws an
   * SQLClientInfoException.
   *
   * @param name name, the name of the client info property to set
   * @param value value the name of the client info property to set
   * @throws SQLClientInfoException SQLClientInfoException
   */
  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    // The map stays empty, so the given name is not reported as an unknown property.
    Map<String, ClientInfoStatus> cis = new HashMap<String, ClientInfoStatus>();
    // isClosed() throws SQLException, which has to be turned into an SQLClientInfoException
    try {
      if (this.isClosed()) {
        throw new SQLClientInfoException("Connection is closed.", cis);
      }
    } catch (SQLException e) {
      throw new SQLClientInfoException("Connection is closed.", cis);
    }
    if (getLogger() != null)
      getLogger()
          .warning(
              "Connection#setClientInfo(String, String) is not supported by PI JDBC Driver.."
                  + " Set the properties on the driver instead.");
    throw new SQLClientInfoException(
        "Connection#setClientInfo(String, String) is not supported by PI JDBC Driver.."
            + " Set the properties on the driver instead.",
        cis);
  }

  /**
   * Changes the holdability of ResultSet objects created using this Connection object to the given
   * holdability.
   *
   * <p>It only supports ResultSet.CLOSE_CURSORS_AT_COMMIT.
   *
   * @param holdability holdability, a ResultSet holdability constant; one of
   *     ResultSet.HOLD_CURSORS_OVER_COMMIT or ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException If a holdability other than CLOSE_CURSORS_AT_COMMIT is
   *     specified
   */
  @Override
  public void setHoldability(int holdability) throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // An accepted value is not stored; getHoldability() returns a constant.
    if (holdability != java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT) {
      throw new SQLFeatureNotSupportedException(
          "PI JDBC Driver only supports ResultSet.CLOSE_CURSORS_AT_COMMIT as holdability.");
    }
  }

  /**
   * Puts this connection in read-only mode as a hint to the driver to enable database optimizations
   * or avoid the use of ResultSet objects that are not read-only.
   *
   * <p>This method is not supported by PI JDBC Driver.
   *
   * @param readOnly readOnly
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    throw new SQLFeatureNotSupportedException("setReadOnly() is not supported by PI JDBC Driver.");
  }

  /**
   * Creates an unnamed savepoint in the current transaction and returns the new Savepoint object
   * that represents it.
   *
   * <p>Not supported because PI JDBC Driver does not support transactions.
   *
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw new SQLFeatureNotSupportedException("setSavepoint() is not supported by PI JDBC Driver.");
  }

  /**
   * Creates a savepoint with the given name in the current transaction and returns the new
   * Savepoint object that represents it.
   *
   * <p>Not supported because PI JDBC Driver does not support transactions.
   *
   * @param name name
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "setSavepoint(String) is not supported by PI JDBC Driver.");
  }

  /**
   * Attempts to change the transaction isolation level for this Connection object to the one given.
   *
   * <p>Transactions are not supported; a valid level is accepted and only a warning is logged.
   *
   * @param level level, one of the TRANSACTION_* isolation values with the exception of
   *     TRANSACTION_NONE
   * @throws SQLException If the connection is closed or the level is invalid.
   */
  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // TRANSACTION_NONE and any unknown value are rejected. The four valid levels are accepted but
    // not stored.
    if (!(level == Connection.TRANSACTION_READ_UNCOMMITTED
        || level == Connection.TRANSACTION_READ_COMMITTED
        || level == Connection.TRANSACTION_REPEATABLE_READ
        || level == Connection.TRANSACTION_SERIALIZABLE)) {
      throw new SQLException("Invalid level.");
    }
    if (getLogger() != null) {
      getLogger().warning("Transactions are not supported by PI JDBC Driver.");
    }
  }

  /**
   * Installs the given TypeMap object as the type map for this Connection object. The type map will
   * be used for the custom mapping of SQL structured types and distinct types.
   *
   * <p>Not supported by PI JDBC Driver.
   *
   * @param typeMap map, the java.util.Map object to install as the replacement for this Connection
   *     object's default type map
   * @throws SQLException SQLException
   * @throws SQLFeatureNotSupportedException SQLFeatureNotSupportedException
   */
  @Override
  public void setTypeMap(Map<String, Class<?>> typeMap) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#getTypeMap() is not supported by PI JDBC Driver.");
  }

  // ************************************************************************************************************************
  // Wrapper interface

  /**
   * Returns true if this object's class is assignable to the given type.
   *
   * @param iface iface, a Class defining an interface
   * @return true if this implements the interface; false otherwise or if iface is null.
   * @throws SQLException SQLException
   */
  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // This logs at info level on every call, including each call made from unwrap().
    getLogger().info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Connection.");

    // Check if unwrapped can be casted
    if (iface != null) {
      // isAssignableFrom is the same as instanceOf, except that it's used for classes...
      return iface.isAssignableFrom(this.getClass());
    } else {
      // A null interface gives false.
      return false;
    }
  }

  /**
   * It applies the provided type to itself and gives it back
   *
   * @param iface iface - A Class defining an interface that the result must implement.
   * @return This same object
   * @throws SQLException SQLException
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // This returns the connection itself for any type it is assignable to, e.g.
    // java.sql.Connection, java.sql.Wrapper or this class.
    if (isWrapperFor(iface)) {
      return (T) this;
    } else {
      throw new SQLException(
          "Cannot unwrap to "
              + iface.getCanonicalName()
              + ". Do you mean "
              + super.getClass().getCanonicalName()
              + " instead?");
    }
  }

  /**
   * Terminates an open connection.
   *
   * <p>Simply calls close().
   *
   * @throws SQLException SQLException
   * @param executor ignored
   */
  @Override
  public void abort(Executor executor) throws SQLException {
    // The executor is ignored, and the close happens on the calling thread.
    close();
  }

  /**
   * Retrieves the number of milliseconds the driver will wait for a database request to complete.
   *
   * <p>Not supported by PI JDBC Driver.
   *
   * @throws SQLFeatureNotSupportedException Always.
   * @return Nothing. It throws an SQLFeatureNotSupportedException
   */
  @Override
  public int getNetworkTimeout() throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#getNetworkTimeout() is not supported by PI JDBC Driver.");
  }

  /**
   * Retrieves this Connection object's current schema name.
   *
   * <p>Calls {@link com.ralvaria.direct_rdsa.DirectConnection#getSchema()}
   *
   * @return The schema name.
   * @throws SQLException Connection is already closed.
   */
  @Override
  public String getSchema() throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    // The schema is read from the direct connection on each call.
    return directConnection.getSchema();
  }

  /**
   * Sets the maximum period a Connection or objects created from the Connection will wait for the
   * database to reply to any one request.
   *
   * <p>Not supported by PI JDBC Driver.
   *
   * @param executor ignored
   * @param milliseconds ignored
   * @throws SQLFeatureNotSupportedException Always.
   */
  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "Connection#setNetworkTimeout(Executor, int) is not supported by PI JDBC Driver.");
  }

  /**
   * Sets the given schema name in order to select a subspace of this Connection object's database
   * in which to work.
   *
   * @param schema schema - the name of a schema
   * @throws SQLException SQLException
   */
  @Override
  public void setSchema(String schema) throws SQLException {
    if (this.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
    if (getLogger() != null) {
      // The requested schema name is logged at info level before it is forwarded.
      getLogger().info("Connection#setSchema(" + schema + ") ");
    }

    directConnection.setSchema(schema);
  }

  /**
   * Gets the internal metadata held by this connection's DatabaseMetaData.
   *
   * @return the internal database metadata
   */
  public InternalDatabaseMetaData getInternalDatabaseMetaData() {
    // There is no closed check, so this stays callable after close().
    return databaseMetadata.getInternalDatabaseMetaData();
  }
}
