package com.ralvaria.jdbc;

import com.ralvaria.internals.InternalException;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Comprehensive information about the database as a whole.
 *
 * <p>This is the PI JDBC Driver's implementation of DatabaseMetaData. Each connection holds one
 * instance, built in its constructor, and hands it out from Connection#getMetaData().
 *
 * <p>The methods that return result sets hand on to the {@link InternalDatabaseMetaData} of the
 * connection, which queries the data source or, for information the data source does not keep,
 * returns an empty result set with the columns JDBC describes. InternalException and
 * ConnectException from there come out as SQLException.
 *
 * <p>The scalar answers describe what the driver does: the connection is read-only and always in
 * auto-commit mode, there are no transactions, and result sets are TYPE_FORWARD_ONLY,
 * CONCUR_READ_ONLY and CLOSE_CURSORS_AT_COMMIT. The driver does no JDBC escape processing and
 * passes SQL to the data source unchanged, so answers about SQL grammar are true only for what the
 * driver's own metadata queries rely on (column aliases, correlation names, UNION ALL, LIKE); the
 * rest of the data source's grammar is not known to the driver and is reported as not supported.
 *
 * <p>Like the connection, every method that answers a question throws "Connection is closed." once
 * the connection is closed.
 */
public class DatabaseMetaDataImpl implements DatabaseMetaData {

  /**
   * The name reported by getDriverName(), the same name the driver's messages use.
   */
  private static final String DRIVER_NAME = "PI JDBC Driver";

  /**
   * Major JDBC version implemented by the driver.
   */
  private static final int JDBC_MAJOR_VERSION = 4;

  /**
   * Minor JDBC version implemented by the driver.
   */
  private static final int JDBC_MINOR_VERSION = 2;

  /**
   * The connection this metadata describes. It is non-null once construction succeeds.
   */
  private final ConnectionImpl connection;

  /**
   * Does the work for the result-set methods. It is shared with the result set and parameter
   * metadata of this connection through ConnectionImpl#getInternalDatabaseMetaData().
   */
  private final InternalDatabaseMetaData internalDatabaseMetaData;

  /**
   * Whether getSchemas() has been run once for the schema-support answers. The internal metadata
   * reports schema support as true until its getSchemas() has seen the data source's schemas.
   */
  private boolean schemaSupportChecked;

  /**
   * Constructor to create the metadata of a connection. Protected so only classes in the same
   * package can access it.
   *
   * <p>The connection must already hold its DirectConnection, since the internal metadata is built
   * here on it, with the driver's provider type and the connection's logger.
   *
   * @param connection The connection this metadata describes.
   */
  protected DatabaseMetaDataImpl(ConnectionImpl connection) {
    this.connection = connection;
    this.internalDatabaseMetaData =
        new InternalDatabaseMetaData(
            connection.getDirectConnection(),
            connection.getDriver().getProviderType(),
            connection.getLogger());
    this.schemaSupportChecked = false;
  }

  /**
   * Getter for the internal metadata used by this object.
   *
   * @return the internal database metadata
   */
  public InternalDatabaseMetaData getInternalDatabaseMetaData() {
    // There is no closed check, so this stays callable after close(), like the connection's getter.
    return internalDatabaseMetaData;
  }

  /**
   * Getter for the Logger, as provided by the connection.
   *
   * @return Get the connection's logger.
   */
  private Logger getLogger() {
    return connection.getLogger();
  }

  /**
   * Throws if the connection is closed, with the same message as the connection.
   *
   * @throws SQLException If the connection is closed.
   */
  private void checkClosed() throws SQLException {
    if (connection.isClosed()) {
      throw new SQLException("Connection is closed.");
    }
  }

  /**
   * Turns an exception from the internal metadata into an SQLException that keeps it as the cause.
   *
   * @param ex the InternalException, ConnectException or NumberFormatException caught
   * @return the SQLException to throw
   */
  private SQLException toSQLException(Exception ex) {
    if (getLogger() != null) {
      getLogger().severe(ex.getMessage());
    }
    return new SQLException(ex.getMessage(), ex);
  }

  /**
   * Logs that a kind of metadata is not kept by the data source, before its empty result set is
   * handed out.
   *
   * @param method the DatabaseMetaData method, e.g. "getIndexInfo(String, String, String, boolean,
   *     boolean)"
   */
  private void logEmptyResult(String method) {
    if (getLogger() != null) {
      getLogger().fine(
          "DatabaseMetaData#" + method + " " + Driver.FUNCTION_NA
              + " An empty result set is returned.");
    }
  }

  /**
   * Puts the cursor of a result set that the internal metadata caches back before the first row,
   * so each caller reads it from the start.
   *
   * @param resultSet the cached result set
   * @return the same result set
   * @throws SQLException SQLException
   */
  private static ResultSet rewind(ResultSet resultSet) throws SQLException {
    resultSet.beforeFirst();
    return resultSet;
  }

  /**
   * Tells whether the data source has schemas, from getProviderSupportsSchema() of the internal
   * metadata.
   *
   * <p>The internal metadata finds this out while reading the schemas, so the first call reads them
   * once (the unrestricted listing, which the internal metadata caches). If that fails, a warning
   * is logged and the answer the internal metadata has at that point is given.
   *
   * @return true if the data source has schemas
   */
  private boolean providerSupportsSchema() {
    if (!schemaSupportChecked) {
      schemaSupportChecked = true;
      try {
        internalDatabaseMetaData.getSchemas();
      } catch (InternalException | ConnectException | SQLException ex) {
        if (getLogger() != null) {
          getLogger().warning("Could not read the schemas to find out whether the data source has"
              + " schemas. " + ex.getMessage());
        }
      }
    }
    return internalDatabaseMetaData.getProviderSupportsSchema();
  }

  // ************************************************************************************************************************
  // The connection, the data source and the driver

  /**
   * Retrieves the connection that produced this metadata object.
   *
   * <p>There is no closed check, so the connection can be retrieved and asked isClosed().
   *
   * @return the connection that produced this metadata object
   * @throws SQLException SQLException
   */
  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  /**
   * Retrieves the URL for this DBMS.
   *
   * @return the URL the connection was made with
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getURL() throws SQLException {
    checkClosed();
    return connection.getDriver().getURL();
  }

  /**
   * Retrieves the user name as known to this database.
   *
   * <p>This is the "user" property the connection was made with, as reported by
   * Connection#getClientInfo(String). It is empty if none was given, e.g. for a trusted
   * connection or a user name taken from a DCA file or the login dialog.
   *
   * @return the user name given for the connection, or an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getUserName() throws SQLException {
    // The closed check happens inside getClientInfo(). The password is never part of it.
    return connection.getClientInfo("user");
  }

  /**
   * Retrieves whether this database is in read-only mode. This method always returns true.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean isReadOnly() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves the name of this database product.
   *
   * <p>See {@link InternalDatabaseMetaData#DataAccessServerInfo()}; it names the PI SQL Data Access
   * Server, the kind of data source and their versions.
   *
   * @return database product name
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public String getDatabaseProductName() throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.DataAccessServerInfo();
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves the version number of this database product.
   *
   * <p>This is the provider version from {@link InternalDatabaseMetaData#getProviderVersion()}, its
   * parts joined with dots. It is "0.0.0.0" if the version is unknown.
   *
   * @return database version number
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public String getDatabaseProductVersion() throws SQLException {
    checkClosed();
    return String.join(".", getProviderVersion());
  }

  /**
   * Retrieves the major version number of the underlying database.
   *
   * @return the first part of the provider version, or 0 if it is unknown or not a number
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    checkClosed();
    return getProviderVersionPart(0);
  }

  /**
   * Retrieves the minor version number of the underlying database.
   *
   * @return the second part of the provider version, or 0 if it is unknown or not a number
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    checkClosed();
    return getProviderVersionPart(1);
  }

  /**
   * Gets the provider version parts from the internal metadata.
   *
   * @return the provider version parts; the array is shared and must not be changed
   * @throws SQLException If the data source cannot be asked.
   */
  private String[] getProviderVersion() throws SQLException {
    try {
      return internalDatabaseMetaData.getProviderVersion();
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Gets one part of the provider version as a number.
   *
   * @param index index of the part
   * @return the part, or 0 if there is no such part or it is not a number
   * @throws SQLException If the data source cannot be asked.
   */
  private int getProviderVersionPart(int index) throws SQLException {
    String[] version = getProviderVersion();
    // The version may have fewer than four parts, and a part may be text such as "null".
    if (version == null || index >= version.length) {
      return 0;
    }
    try {
      return Integer.parseInt(version[index].trim());
    } catch (NumberFormatException nfEx) {
      return 0;
    }
  }

  /**
   * Retrieves the name of this JDBC driver.
   *
   * @return "PI JDBC Driver"
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getDriverName() throws SQLException {
    checkClosed();
    return DRIVER_NAME;
  }

  /**
   * Retrieves the version number of this JDBC driver as a String.
   *
   * <p>See {@link Driver#getVersionInfo()}; it includes the license expiration date if there is
   * one.
   *
   * @return JDBC driver version
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getDriverVersion() throws SQLException {
    checkClosed();
    return Driver.getVersionInfo();
  }

  /**
   * Retrieves this JDBC driver's major version number.
   *
   * @return JDBC driver major version, as {@link Driver#getMajorVersion()}
   */
  @Override
  public int getDriverMajorVersion() {
    return Driver.getInstance().getMajorVersion();
  }

  /**
   * Retrieves this JDBC driver's minor version number.
   *
   * @return JDBC driver minor version number, as {@link Driver#getMinorVersion()}
   */
  @Override
  public int getDriverMinorVersion() {
    return Driver.getInstance().getMinorVersion();
  }

  /**
   * Retrieves the major JDBC version number for this driver.
   *
   * @return 4
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getJDBCMajorVersion() throws SQLException {
    checkClosed();
    return JDBC_MAJOR_VERSION;
  }

  /**
   * Retrieves the minor JDBC version number for this driver.
   *
   * @return 2
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getJDBCMinorVersion() throws SQLException {
    checkClosed();
    return JDBC_MINOR_VERSION;
  }

  /**
   * Retrieves whether this database stores tables in a local file.
   *
   * @return false, the data lives on the data source
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean usesLocalFiles() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database uses a file for each table.
   *
   * @return false, the data lives on the data source
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Indicates whether the SQLSTATE returned by SQLException.getSQLState is X/Open (now known as
   * Open Group) SQL CLI or SQL:2003.
   *
   * @return DatabaseMetaData.sqlStateSQL
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getSQLStateType() throws SQLException {
    checkClosed();
    return DatabaseMetaData.sqlStateSQL;
  }

  /**
   * Indicates whether or not this data source supports the SQL ROWID type.
   *
   * @return RowIdLifetime.ROWID_UNSUPPORTED
   * @throws SQLException If the connection is closed.
   */
  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    checkClosed();
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  /**
   * Retrieves whether a SQLException while autoCommit is true indicates that all open ResultSets
   * are closed, even ones that are holdable.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    checkClosed();
    return false;
  }

  // ************************************************************************************************************************
  // Procedures, tables and privileges

  /**
   * Retrieves whether the current user can call all the procedures returned by the method
   * getProcedures.
   *
   * <p>PI JDBC Driver does not call procedures, so this method returns false.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether the current user can use all the tables returned by the method getTables in
   * a SELECT statement.
   *
   * <p>Access to tables depends on the security of the data source, so this method returns false.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    checkClosed();
    return false;
  }

  // ************************************************************************************************************************
  // Nulls, identifiers and terms

  /**
   * Retrieves whether NULL values are sorted high.
   *
   * <p>The sort order of NULL values depends on the data source and is not reported, so this and
   * the other nullsAreSorted methods return false.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether NULL values are sorted low.
   *
   * @return false, see {@link #nullsAreSortedHigh()}
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether NULL values are sorted at the start regardless of sort order.
   *
   * @return false, see {@link #nullsAreSortedHigh()}
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether NULL values are sorted at the end regardless of sort order.
   *
   * @return false, see {@link #nullsAreSortedHigh()}
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports concatenations between NULL and non-NULL values being
   * NULL.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether this database treats mixed case unquoted SQL identifiers as case sensitive
   * and as a result stores them in mixed case.
   *
   * <p>Names are matched ignoring case, so this method returns false.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database treats mixed case unquoted SQL identifiers as case insensitive
   * and stores them in upper case.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database treats mixed case unquoted SQL identifiers as case insensitive
   * and stores them in lower case.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database treats mixed case unquoted SQL identifiers as case insensitive
   * and stores them in mixed case.
   *
   * <p>Names keep the case they were given and are matched ignoring case.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether this database treats mixed case quoted SQL identifiers as case sensitive and
   * as a result stores them in mixed case.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database treats mixed case quoted SQL identifiers as case insensitive
   * and stores them in upper case.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database treats mixed case quoted SQL identifiers as case insensitive
   * and stores them in lower case.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database treats mixed case quoted SQL identifiers as case insensitive
   * and stores them in mixed case.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves the string used to quote SQL identifiers.
   *
   * <p>Square brackets, as in [System].[Model].[Table], also quote identifiers, but JDBC has only
   * one string for both ends.
   *
   * @return the double quote
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getIdentifierQuoteString() throws SQLException {
    checkClosed();
    return "\"";
  }

  /**
   * Retrieves a comma-separated list of all of this database's SQL keywords that are NOT also
   * SQL:2003 keywords.
   *
   * <p>The keywords of the data source are not known to the driver.
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getSQLKeywords() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves a comma-separated list of math functions available with this database, as used in
   * the JDBC function escape clause.
   *
   * <p>PI JDBC Driver does no escape processing, so there are none.
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getNumericFunctions() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves a comma-separated list of string functions available with this database, as used in
   * the JDBC function escape clause.
   *
   * <p>PI JDBC Driver does no escape processing, so there are none.
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getStringFunctions() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves a comma-separated list of system functions available with this database, as used in
   * the JDBC function escape clause.
   *
   * <p>PI JDBC Driver does no escape processing, so there are none.
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getSystemFunctions() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves a comma-separated list of the time and date functions available with this database,
   * as used in the JDBC function escape clause.
   *
   * <p>PI JDBC Driver does no escape processing, so there are none.
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getTimeDateFunctions() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves the string that can be used to escape wildcard characters.
   *
   * <p>The name patterns of the metadata methods are handed to LIKE without an ESCAPE clause, so
   * no escape string is available.
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getSearchStringEscape() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves all the "extra" characters that can be used in unquoted identifier names (those
   * beyond a-z, A-Z, 0-9 and _).
   *
   * @return an empty string
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getExtraNameCharacters() throws SQLException {
    checkClosed();
    return "";
  }

  /**
   * Retrieves the database vendor's preferred term for "schema".
   *
   * @return "schema"
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getSchemaTerm() throws SQLException {
    checkClosed();
    return "schema";
  }

  /**
   * Retrieves the database vendor's preferred term for "procedure".
   *
   * @return "procedure"
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getProcedureTerm() throws SQLException {
    checkClosed();
    return "procedure";
  }

  /**
   * Retrieves the database vendor's preferred term for "catalog".
   *
   * @return "catalog"
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getCatalogTerm() throws SQLException {
    checkClosed();
    return "catalog";
  }

  /**
   * Retrieves whether a catalog appears at the start of a fully qualified table name.
   *
   * @return true, names are catalog.schema.table
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean isCatalogAtStart() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves the String that this database uses as the separator between a catalog and table
   * name.
   *
   * @return "."
   * @throws SQLException If the connection is closed.
   */
  @Override
  public String getCatalogSeparator() throws SQLException {
    checkClosed();
    return ".";
  }

  // ************************************************************************************************************************
  // Catalogs and schemas in statements

  /**
   * Retrieves whether a schema name can be used in a data manipulation statement.
   *
   * <p>This is true if the data source has schemas, see
   * {@link InternalDatabaseMetaData#getProviderSupportsSchema()}.
   *
   * @return whether the data source has schemas
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    checkClosed();
    return providerSupportsSchema();
  }

  /**
   * Retrieves whether a schema name can be used in a procedure call statement.
   *
   * <p>PI JDBC Driver does not call procedures.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a schema name can be used in a table definition statement.
   *
   * <p>This is true if the data source has schemas, see
   * {@link InternalDatabaseMetaData#getProviderSupportsSchema()}.
   *
   * @return whether the data source has schemas
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    checkClosed();
    return providerSupportsSchema();
  }

  /**
   * Retrieves whether a schema name can be used in an index definition statement.
   *
   * <p>The connection is read-only and there is no index information.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a schema name can be used in a privilege definition statement.
   *
   * <p>The connection is read-only and there is no privilege information.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a catalog name can be used in a data manipulation statement.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether a catalog name can be used in a procedure call statement.
   *
   * <p>PI JDBC Driver does not call procedures.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a catalog name can be used in a table definition statement.
   *
   * @return true, tables are named with their catalog
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether a catalog name can be used in an index definition statement.
   *
   * <p>The connection is read-only and there is no index information.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a catalog name can be used in a privilege definition statement.
   *
   * <p>The connection is read-only and there is no privilege information.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    checkClosed();
    return false;
  }

  // ************************************************************************************************************************
  // SQL grammar

  /**
   * Retrieves whether this database supports ALTER TABLE with add column.
   *
   * <p>The connection is read-only.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports ALTER TABLE with drop column.
   *
   * <p>The connection is read-only.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports column aliasing.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether this database supports the JDBC scalar function CONVERT.
   *
   * <p>PI JDBC Driver does no escape processing.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsConvert() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the JDBC scalar function CONVERT for conversions
   * between the given JDBC types.
   *
   * <p>PI JDBC Driver does no escape processing.
   *
   * @param fromType ignored
   * @param toType ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports table correlation names.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether, when table correlation names are supported, they are restricted to being
   * different from the names of the tables.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports expressions in ORDER BY lists.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports using a column that is not in the SELECT statement
   * in an ORDER BY clause.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports some form of GROUP BY clause.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsGroupBy() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports using a column that is not in the SELECT statement
   * in a GROUP BY clause.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports using columns not included in the SELECT statement
   * in a GROUP BY clause provided that all of the columns in the SELECT statement are included in
   * the GROUP BY clause.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports specifying a LIKE escape clause.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database allows having multiple ResultSet objects from a single call
   * to the method execute.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database allows having multiple transactions open at once (on
   * different connections).
   *
   * <p>PI JDBC Driver does not support transactions.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether columns in this database may be defined as non-nullable.
   *
   * <p>The data source reports whether each column is nullable, see getColumns.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether this database supports the ODBC Minimum SQL grammar.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether this database supports the ODBC Core SQL grammar.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the ODBC Extended SQL grammar.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the ANSI92 entry level SQL grammar.
   *
   * <p>The connection is read-only, so the data definition and update parts are missing.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the ANSI92 intermediate SQL grammar supported.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the ANSI92 full SQL grammar supported.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the SQL Integrity Enhancement Facility.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports some form of outer join.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsOuterJoins() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports full nested outer joins.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database provides limited support for outer joins.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports positioned DELETE statements.
   *
   * <p>The connection is read-only.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports positioned UPDATE statements.
   *
   * <p>The connection is read-only.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports SELECT FOR UPDATE statements.
   *
   * <p>The connection is read-only.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports stored procedure calls that use the stored procedure
   * escape syntax.
   *
   * <p>Connection#prepareCall is not supported by PI JDBC Driver.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports subqueries in comparison expressions.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports subqueries in EXISTS expressions.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports subqueries in IN expressions.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports subqueries in quantified expressions.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports correlated subqueries.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports SQL UNION.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsUnion() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports SQL UNION ALL.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsUnionAll() throws SQLException {
    checkClosed();
    return true;
  }

  // ************************************************************************************************************************
  // Transactions

  /**
   * Retrieves whether this database supports keeping cursors open across commits.
   *
   * <p>Result sets are closed at commit (ResultSet.CLOSE_CURSORS_AT_COMMIT).
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports keeping cursors open across rollbacks.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports keeping statements open across commits.
   *
   * <p>Statements stay usable in auto-commit mode.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves whether this database supports keeping statements open across rollbacks.
   *
   * <p>Statements stay usable in auto-commit mode.
   *
   * @return true
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    checkClosed();
    return true;
  }

  /**
   * Retrieves this database's default transaction isolation level.
   *
   * <p>PI JDBC Driver does not support transactions, as Connection#getTransactionIsolation()
   * reports.
   *
   * @return Connection.TRANSACTION_NONE
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    checkClosed();
    return Connection.TRANSACTION_NONE;
  }

  /**
   * Retrieves whether this database supports transactions.
   *
   * <p>The connection is always in auto-commit mode; commit and rollback are not supported.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsTransactions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the given transaction isolation level.
   *
   * @param level one of the transaction isolation levels defined in java.sql.Connection
   * @return true only for Connection.TRANSACTION_NONE
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    checkClosed();
    return level == Connection.TRANSACTION_NONE;
  }

  /**
   * Retrieves whether this database supports both data definition and data manipulation
   * statements within a transaction.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports only data manipulation statements within a
   * transaction.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a data definition statement within a transaction forces the transaction to
   * commit.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database ignores a data definition statement within a transaction.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports savepoints.
   *
   * <p>Connection#setSavepoint is not supported by PI JDBC Driver.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsSavepoints() throws SQLException {
    checkClosed();
    return false;
  }

  // ************************************************************************************************************************
  // Limits

  /**
   * Retrieves the maximum number of hex characters this database allows in an inline binary
   * literal.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters this database allows for a character literal.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters this database allows for a column name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxColumnNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of columns this database allows in a GROUP BY clause.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of columns this database allows in an index.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of columns this database allows in an ORDER BY clause.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of columns this database allows in a SELECT list.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of columns this database allows in a table.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxColumnsInTable() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of concurrent connections to this database that are possible.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxConnections() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters that this database allows in a cursor name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxCursorNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of bytes this database allows for an index, including all of the
   * parts of the index.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxIndexLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters that this database allows in a schema name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters that this database allows in a procedure name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters that this database allows in a catalog name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of bytes this database allows in a single row.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxRowSize() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves whether the return value for the method getMaxRowSize includes the SQL data types
   * LONGVARCHAR and LONGVARBINARY.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves the maximum number of characters this database allows in an SQL statement.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxStatementLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of active statements to this database that can be open at the
   * same time.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxStatements() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters this database allows in a table name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxTableNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of tables this database allows in a SELECT statement.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxTablesInSelect() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of characters this database allows in a user name.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getMaxUserNameLength() throws SQLException {
    checkClosed();
    return 0;
  }

  /**
   * Retrieves the maximum number of bytes this database allows for the logical size for a LOB.
   *
   * @return 0, the limit is unknown
   * @throws SQLException If the connection is closed.
   */
  @Override
  public long getMaxLogicalLobSize() throws SQLException {
    checkClosed();
    return 0;
  }

  // ************************************************************************************************************************
  // Result sets and statements

  /**
   * Retrieves whether this database supports the given result set type.
   *
   * @param type one of the ResultSet.TYPE_* constants
   * @return true only for ResultSet.TYPE_FORWARD_ONLY
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsResultSetType(int type) throws SQLException {
    checkClosed();
    return type == ResultSet.TYPE_FORWARD_ONLY;
  }

  /**
   * Retrieves whether this database supports the given concurrency type in combination with the
   * given result set type.
   *
   * @param type one of the ResultSet.TYPE_* constants
   * @param concurrency one of the ResultSet.CONCUR_* constants
   * @return true only for ResultSet.TYPE_FORWARD_ONLY with ResultSet.CONCUR_READ_ONLY
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    checkClosed();
    return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  /**
   * Retrieves whether for the given type of ResultSet object, the result set's own updates are
   * visible.
   *
   * <p>Result sets are read-only.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a result set's own deletes are visible.
   *
   * <p>Result sets are read-only.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a result set's own inserts are visible.
   *
   * <p>Result sets are read-only.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean ownInsertsAreVisible(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether updates made by others are visible.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether deletes made by others are visible.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether inserts made by others are visible.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean othersInsertsAreVisible(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether or not a visible row update can be detected by calling the method
   * ResultSet.rowUpdated.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether or not a visible row delete can be detected by calling the method
   * ResultSet.rowDeleted.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean deletesAreDetected(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether or not a visible row insert can be detected by calling the method
   * ResultSet.rowInserted.
   *
   * @param type ignored
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean insertsAreDetected(int type) throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports the given result set holdability.
   *
   * @param holdability one of ResultSet.HOLD_CURSORS_OVER_COMMIT or
   *     ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @return true only for ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    checkClosed();
    return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * Retrieves this database's default holdability for ResultSet objects.
   *
   * @return ResultSet.CLOSE_CURSORS_AT_COMMIT
   * @throws SQLException If the connection is closed.
   */
  @Override
  public int getResultSetHoldability() throws SQLException {
    checkClosed();
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * Retrieves whether this database supports batch updates.
   *
   * <p>The connection is read-only, and Statement#executeBatch() is not implemented.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports statement pooling.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsStatementPooling() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports named parameters to callable statements.
   *
   * <p>Callable statements are not supported by PI JDBC Driver.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsNamedParameters() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether it is possible to have multiple ResultSet objects returned from a
   * CallableStatement object simultaneously.
   *
   * <p>Callable statements are not supported by PI JDBC Driver.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether auto-generated keys can be retrieved after a statement has been executed.
   *
   * <p>Statement#getGeneratedKeys() is not supported by PI JDBC Driver.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether a generated key will always be returned if the column name(s) or index(es)
   * specified for the auto generated key column(s) are valid and the statement succeeds.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Indicates whether updates made to a LOB are made on a copy or directly to the LOB.
   *
   * <p>LOBs are not supported by PI JDBC Driver.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports invoking user-defined or vendor functions using the
   * stored procedure escape syntax.
   *
   * <p>PI JDBC Driver does no escape processing.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    checkClosed();
    return false;
  }

  /**
   * Retrieves whether this database supports REF CURSOR.
   *
   * @return false
   * @throws SQLException If the connection is closed.
   */
  @Override
  public boolean supportsRefCursors() throws SQLException {
    checkClosed();
    return false;
  }

  // ************************************************************************************************************************
  // Result sets read from the data source

  /**
   * Retrieves the catalog names available in this database.
   *
   * <p>See {@link InternalDatabaseMetaData#getCatalogs()}. The result set is cached by the
   * internal metadata until it is closed; it is handed out positioned before its first row.
   *
   * @return a ResultSet object in which each row has a single String column that is a catalog name
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getCatalogs() throws SQLException {
    checkClosed();
    try {
      return rewind(internalDatabaseMetaData.getCatalogs());
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves the schema names available in this database.
   *
   * <p>See {@link InternalDatabaseMetaData#getSchemas()}. The result set is cached by the internal
   * metadata until it is closed; it is handed out positioned before its first row. A schema found
   * in more than one catalog is listed once, with a null catalog.
   *
   * @return a ResultSet object in which each row is a schema description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getSchemas() throws SQLException {
    checkClosed();
    try {
      ResultSet resultSet = rewind(internalDatabaseMetaData.getSchemas());
      // Reading all schemas also found out whether the data source has schemas.
      schemaSupportChecked = true;
      return resultSet;
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves the schema names available in this database.
   *
   * <p>See {@link InternalDatabaseMetaData#getSchemas(String, String)}.
   *
   * @param catalog a catalog name; null means the catalog is not used to narrow the search
   * @param schemaPattern a schema name pattern; null means the schema name is not used to narrow
   *     the search
   * @return a ResultSet object in which each row is a schema description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.getSchemas(catalog, schemaPattern);
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves the table types available in this database.
   *
   * <p>See {@link InternalDatabaseMetaData#getTableTypes()}: TABLE and VIEW.
   *
   * @return a ResultSet object in which each row has a single String column that is a table type
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getTableTypes() throws SQLException {
    checkClosed();
    return internalDatabaseMetaData.getTableTypes();
  }

  /**
   * Retrieves a description of the tables available in the given catalog.
   *
   * <p>See {@link InternalDatabaseMetaData#getTables(String, String, String, String[])}. Only the
   * types TABLE and VIEW are known.
   *
   * @param catalog a catalog name; null means the catalog is not used to narrow the search
   * @param schemaPattern a schema name pattern; null means the schema name is not used to narrow
   *     the search
   * @param tableNamePattern a table name pattern; null means all tables
   * @param types a list of table types; null returns all types
   * @return a ResultSet object in which each row is a table description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getTables(
      String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.getTables(catalog, schemaPattern, tableNamePattern, types);
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves a description of table columns available in the specified catalog.
   *
   * <p>See {@link InternalDatabaseMetaData#getColumns(String, String, String, String)}. Columns of
   * tables and of views are listed.
   *
   * @param catalog a catalog name; null means the catalog is not used to narrow the search
   * @param schemaPattern a schema name pattern; null means the schema name is not used to narrow
   *     the search
   * @param tableNamePattern a table name pattern; null means all tables
   * @param columnNamePattern a column name pattern; null means all columns
   * @return a ResultSet object in which each row is a column description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getColumns(
      String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.getColumns(
          catalog, schemaPattern, tableNamePattern, columnNamePattern);
    } catch (InternalException | ConnectException | NumberFormatException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves a description of the given table's primary key columns.
   *
   * <p>See {@link InternalDatabaseMetaData#getPrimaryKeys(String, String, String)}.
   *
   * @param catalog a catalog name; null means the catalog is not used to narrow the search
   * @param schema a schema name; null means the schema name is not used to narrow the search
   * @param table a table name
   * @return a ResultSet object in which each row is a primary key column description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table)
      throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.getPrimaryKeys(catalog, schema, table);
    } catch (InternalException | ConnectException | NumberFormatException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves a description of all the data types supported by this database.
   *
   * <p>See {@link InternalDatabaseMetaData#getDataTypes()}. The result set is cached by the
   * internal metadata until it is closed; it is handed out positioned before its first row. After
   * the JDBC columns it has one more, RDSA_TYPE.
   *
   * @return a ResultSet object in which each row is an SQL type description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getTypeInfo() throws SQLException {
    checkClosed();
    try {
      return rewind(internalDatabaseMetaData.getDataTypes());
    } catch (InternalException | ConnectException | NumberFormatException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves a description of the system and user functions available in the given catalog.
   *
   * <p>See {@link InternalDatabaseMetaData#getFunctions(String, String, String)}: the table-valued
   * functions of the data source.
   *
   * @param catalog a catalog name; null means the catalog is not used to narrow the search
   * @param schemaPattern a schema name pattern; null means the schema name is not used to narrow
   *     the search
   * @param functionNamePattern a function name pattern; null means all functions
   * @return a ResultSet object in which each row is a function description
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
      throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.getFunctions(catalog, schemaPattern, functionNamePattern);
    } catch (InternalException | ConnectException ex) {
      throw toSQLException(ex);
    }
  }

  /**
   * Retrieves a description of the given catalog's system or user function parameters and return
   * type.
   *
   * <p>See {@link InternalDatabaseMetaData#getFunctionColumns(String, String, String, String)}:
   * the parameters and then the result columns of the table-valued functions.
   *
   * @param catalog a catalog name; null means the catalog is not used to narrow the search
   * @param schemaPattern a schema name pattern; null means the schema name is not used to narrow
   *     the search
   * @param functionNamePattern a function name pattern; null means all functions
   * @param columnNamePattern a parameter name pattern; null means all parameters and columns
   * @return a ResultSet object in which each row describes a function parameter or column
   * @throws SQLException If the connection is closed or the data source cannot be asked.
   */
  @Override
  public ResultSet getFunctionColumns(
      String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
      throws SQLException {
    checkClosed();
    try {
      return internalDatabaseMetaData.getFunctionColumns(
          catalog, schemaPattern, functionNamePattern, columnNamePattern);
    } catch (InternalException | ConnectException | NumberFormatException ex) {
      throw toSQLException(ex);
    }
  }

  // ************************************************************************************************************************
  // Empty result sets: information the data source does not keep

  /**
   * Retrieves a description of the stored procedures available in the given catalog.
   *
   * <p>Stored procedures are not supported by PI JDBC Driver; table-valued functions are listed
   * by getFunctions. See {@link InternalDatabaseMetaData#getProcedures()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param procedureNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    checkClosed();
    logEmptyResult("getProcedures(String, String, String)");
    return internalDatabaseMetaData.getProcedures();
  }

  /**
   * Retrieves a description of the given catalog's stored procedure parameter and result columns.
   *
   * <p>Stored procedures are not supported by PI JDBC Driver; see getFunctionColumns. See
   * {@link InternalDatabaseMetaData#getProcedureColumns()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param procedureNamePattern ignored
   * @param columnNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getProcedureColumns(
      String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
      throws SQLException {
    checkClosed();
    logEmptyResult("getProcedureColumns(String, String, String, String)");
    return internalDatabaseMetaData.getProcedureColumns();
  }

  /**
   * Retrieves a description of the access rights for a table's columns.
   *
   * <p>See {@link InternalDatabaseMetaData#getColumnPrivileges()}.
   *
   * @param catalog ignored
   * @param schema ignored
   * @param table ignored
   * @param columnNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getColumnPrivileges(
      String catalog, String schema, String table, String columnNamePattern) throws SQLException {
    checkClosed();
    logEmptyResult("getColumnPrivileges(String, String, String, String)");
    return internalDatabaseMetaData.getColumnPrivileges();
  }

  /**
   * Retrieves a description of the access rights for each table available in a catalog.
   *
   * <p>See {@link InternalDatabaseMetaData#getTablePrivileges()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param tableNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getTablePrivileges(
      String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    checkClosed();
    logEmptyResult("getTablePrivileges(String, String, String)");
    return internalDatabaseMetaData.getTablePrivileges();
  }

  /**
   * Retrieves a description of a table's optimal set of columns that uniquely identifies a row.
   *
   * <p>See {@link InternalDatabaseMetaData#getBestRowIdentifier()}.
   *
   * @param catalog ignored
   * @param schema ignored
   * @param table ignored
   * @param scope ignored
   * @param nullable ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getBestRowIdentifier(
      String catalog, String schema, String table, int scope, boolean nullable)
      throws SQLException {
    checkClosed();
    logEmptyResult("getBestRowIdentifier(String, String, String, int, boolean)");
    return internalDatabaseMetaData.getBestRowIdentifier();
  }

  /**
   * Retrieves a description of a table's columns that are automatically updated when any value in
   * a row is updated.
   *
   * <p>See {@link InternalDatabaseMetaData#getVersionColumns()}.
   *
   * @param catalog ignored
   * @param schema ignored
   * @param table ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table)
      throws SQLException {
    checkClosed();
    logEmptyResult("getVersionColumns(String, String, String)");
    return internalDatabaseMetaData.getVersionColumns();
  }

  /**
   * Retrieves a description of the primary key columns that are referenced by the given table's
   * foreign key columns.
   *
   * <p>See {@link InternalDatabaseMetaData#getImportedKeys()}.
   *
   * @param catalog ignored
   * @param schema ignored
   * @param table ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table)
      throws SQLException {
    checkClosed();
    logEmptyResult("getImportedKeys(String, String, String)");
    return internalDatabaseMetaData.getImportedKeys();
  }

  /**
   * Retrieves a description of the foreign key columns that reference the given table's primary
   * key columns.
   *
   * <p>See {@link InternalDatabaseMetaData#getExportedKeys()}.
   *
   * @param catalog ignored
   * @param schema ignored
   * @param table ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table)
      throws SQLException {
    checkClosed();
    logEmptyResult("getExportedKeys(String, String, String)");
    return internalDatabaseMetaData.getExportedKeys();
  }

  /**
   * Retrieves a description of the foreign key columns in the given foreign key table that
   * reference the primary key or the columns representing a unique constraint of the parent table.
   *
   * <p>See {@link InternalDatabaseMetaData#getCrossReference()}.
   *
   * @param parentCatalog ignored
   * @param parentSchema ignored
   * @param parentTable ignored
   * @param foreignCatalog ignored
   * @param foreignSchema ignored
   * @param foreignTable ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getCrossReference(
      String parentCatalog,
      String parentSchema,
      String parentTable,
      String foreignCatalog,
      String foreignSchema,
      String foreignTable)
      throws SQLException {
    checkClosed();
    logEmptyResult("getCrossReference(String, String, String, String, String, String)");
    return internalDatabaseMetaData.getCrossReference();
  }

  /**
   * Retrieves a description of the given table's indices and statistics.
   *
   * <p>See {@link InternalDatabaseMetaData#getIndexInfo()}.
   *
   * @param catalog ignored
   * @param schema ignored
   * @param table ignored
   * @param unique ignored
   * @param approximate ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getIndexInfo(
      String catalog, String schema, String table, boolean unique, boolean approximate)
      throws SQLException {
    checkClosed();
    logEmptyResult("getIndexInfo(String, String, String, boolean, boolean)");
    return internalDatabaseMetaData.getIndexInfo();
  }

  /**
   * Retrieves a description of the user-defined types (UDTs) defined in a particular schema.
   *
   * <p>UDTs are not supported by PI JDBC Driver. See {@link InternalDatabaseMetaData#getUDTs()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param typeNamePattern ignored
   * @param types ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getUDTs(
      String catalog, String schemaPattern, String typeNamePattern, int[] types)
      throws SQLException {
    checkClosed();
    logEmptyResult("getUDTs(String, String, String, int[])");
    return internalDatabaseMetaData.getUDTs();
  }

  /**
   * Retrieves a description of the user-defined type (UDT) hierarchies defined in a particular
   * schema in this database.
   *
   * <p>See {@link InternalDatabaseMetaData#getSuperTypes()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param typeNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
      throws SQLException {
    checkClosed();
    logEmptyResult("getSuperTypes(String, String, String)");
    return internalDatabaseMetaData.getSuperTypes();
  }

  /**
   * Retrieves a description of the table hierarchies defined in a particular schema in this
   * database.
   *
   * <p>See {@link InternalDatabaseMetaData#getSuperTables()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param tableNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
      throws SQLException {
    checkClosed();
    logEmptyResult("getSuperTables(String, String, String)");
    return internalDatabaseMetaData.getSuperTables();
  }

  /**
   * Retrieves a description of the given attribute of the given type for a user-defined type (UDT)
   * that is available in the given schema and catalog.
   *
   * <p>See {@link InternalDatabaseMetaData#getAttributes()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param typeNamePattern ignored
   * @param attributeNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getAttributes(
      String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
      throws SQLException {
    checkClosed();
    logEmptyResult("getAttributes(String, String, String, String)");
    return internalDatabaseMetaData.getAttributes();
  }

  /**
   * Retrieves a list of the client info properties that the driver supports.
   *
   * <p>Client info cannot be set on a PI JDBC Driver connection. See
   * {@link InternalDatabaseMetaData#getClientInfoProperties()}.
   *
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    checkClosed();
    logEmptyResult("getClientInfoProperties()");
    return internalDatabaseMetaData.getClientInfoProperties();
  }

  /**
   * Retrieves a description of the pseudo or hidden columns available in a given table within the
   * specified catalog and schema.
   *
   * <p>See {@link InternalDatabaseMetaData#getPseudoColumns()}.
   *
   * @param catalog ignored
   * @param schemaPattern ignored
   * @param tableNamePattern ignored
   * @param columnNamePattern ignored
   * @return an empty ResultSet with the JDBC columns
   * @throws SQLException If the connection is closed.
   */
  @Override
  public ResultSet getPseudoColumns(
      String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    checkClosed();
    logEmptyResult("getPseudoColumns(String, String, String, String)");
    return internalDatabaseMetaData.getPseudoColumns();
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
    if (getLogger() != null) {
      getLogger().finest(
          "Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.DatabaseMetaData.");
    }

    // A null interface gives false.
    if (iface != null) {
      return iface.isAssignableFrom(this.getClass());
    } else {
      return false;
    }
  }

  /**
   * It applies the provided type to itself and gives it back
   *
   * @param iface iface - A Class defining an interface that the result must implement.
   * @return This same object
   * @throws SQLException If this object cannot be given as the type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    // This returns the metadata itself for any type it is assignable to, e.g.
    // java.sql.DatabaseMetaData, java.sql.Wrapper or this class.
    if (isWrapperFor(iface)) {
      return (T) this;
    } else {
      throw new SQLException(
          "Cannot unwrap to "
              + (iface != null ? iface.getCanonicalName() : "null")
              + ". Do you mean "
              + this.getClass().getCanonicalName()
              + " instead?");
    }
  }
}
