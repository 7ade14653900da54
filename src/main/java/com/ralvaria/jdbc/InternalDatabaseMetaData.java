package com.ralvaria.jdbc;

import com.ralvaria.direct_rdsa.DirectCommand;
import com.ralvaria.direct_rdsa.DirectConnection;
import com.ralvaria.direct_rdsa.DirectResult;
import com.ralvaria.internals.InternalException;
import com.ralvaria.internals.RDSADataType;
import com.ralvaria.rdsa2.CommandKind;
import com.ralvaria.rdsa2.DataRowsToParametersAdapter;
import com.ralvaria.rdsa2.remote.ProviderType;

import java.net.ConnectException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Driver MetaData Implementation
 */
public class InternalDatabaseMetaData {
    /**
     * Run by getProviderVersion for PiOleDb; the first column must hold a dot-separated version
     * text.
     */
    private static final String QUERY_PIOLEDB =
            "SELECT version FROM pisystem..piproductversion WHERE item = 'PIOLEDB'";
    /**
     * Run by getProviderVersion for PiOleDbEnt, read the same way as QUERY_PIOLEDB.
     */
    private static final String QUERY_PIOLEDBENT =
            "SELECT version FROM system.connection.productversion WHERE item = 'PI OLEDB Enterprise'";

    /**
     * These are the collections getSchemaReader can be asked for. ForeignKeys and Indexes have no
     * query and make it throw.
     */
    private enum SchemaCollection {
        Catalogs,
        Schemas,
        Tables,
        Views,
        Columns,
        PrimaryKeys,
        ForeignKeys,
        Indexes,
        DataTypes,
        Procedures,
        ProcedureParameters,
        ProcedureColumns
    }

    /**
     * Four parts, so the unknown version has the same shape as a full one. getProviderVersion
     * returns this array itself, not a copy.
     */
    private static final String[] UNKNOWNDATASOURCEVERSION = {"0", "0", "0", "0"};

    /**
     * Read by DataAccessServerInfo, which takes the friendly version from column index 1 and the
     * version from index 2.
     */
    private static final String QUERY_DAS_INFO = "SELECT * FROM [System].[Diagnostics].[Version]"
            + " WHERE Item = 'Query Processor'";

    /**
     * Shared by getCrossReference, getExportedKeys and getImportedKeys. The order follows the JDBC
     * key result columns.
     */
    static final String[] COLUMNS_KEYS = {"PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME",
        "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "UPDATE_RULE", "DELETE_RULE",
        "FK_NAME", "PK_NAME", "DEFERRABILITY"};

	/**
	 * DirectConnection to talk to the provider.
	 */
	private final DirectConnection connection;

	/**
	 * Provider type of the connection.
	 */
	private final ProviderType providerType;

	/**
	 * Logger instance used to log messages.
	 */
    private final Logger logger;

	/**
	 * Provider version text
	 */
	private String[] providerVersion;

    /**
     * Cache for DataAccessServerInfo; null until it is first built.
     */
    private String serverInfo;

	/**
	 * Whether provider supports schema. Different providers support different schema
	 * functionality.
	 */
	private boolean providerSupportsSchema;

	/**
	 * Cached catalogs result set or null.
	 */
	private InternalResultSet resultSetCatalogs;
	/**
	 * Cached schema result set (all schemas) or null.
	 */
	private InternalResultSet resultSetAllSchemas;
	/**
	 * Cached tableTypes result set (all table types) or null.
	 */
	private InternalResultSet resultSetTableTypes;
	/**
	 * Cached dataTypes result set (all data types) or null.
	 */
	private InternalResultSet resultSetDataTypes;

	/**
	 * WHEN clauses mapping data type names to RDSA type codes.
	 */
	private static final String dataTypeIdWhenClause = "WHEN N'Int8' THEN 1 WHEN N'Int16' THEN 2 WHEN N'Int32' THEN 3 WHEN N'Int64' THEN 4 WHEN N'UInt8' THEN 5 WHEN N'UInt16' THEN 6 WHEN N'UInt32' THEN 7 WHEN N'UInt64' THEN 8 WHEN N'Single' THEN 9 WHEN N'Double' THEN 10 WHEN N'Boolean' THEN 11 WHEN N'AnsiString' THEN 12 WHEN N'String' THEN 13 WHEN N'DateTime' THEN 14 WHEN N'Guid' THEN 15 WHEN N'Variant' THEN 16 WHEN N'Binary' THEN 17 WHEN N'Time' THEN 18 WHEN N'AnsiStringCs' THEN 19 WHEN N'StringCs' THEN 20 ELSE -1";

	/**
	 * Builder for class
	 *
	 * @param directConnection
	 *            connection to use
	 * @param driverProviderType
	 *            provider type for the connection
	 * @param log
	 *            logger
	 */
	public InternalDatabaseMetaData(DirectConnection directConnection, ProviderType driverProviderType, Logger log) {
		this.connection = directConnection;
		this.providerType = driverProviderType;
		this.logger = log;
		this.providerVersion = null;
        this.serverInfo = null;
		// Schema support starts as true and is turned off only by getSchemas when the server
		// reports a blank schema name.
		this.providerSupportsSchema = true;
		this.resultSetCatalogs = null;
		this.resultSetAllSchemas = null;
		this.resultSetTableTypes = null;
		this.resultSetDataTypes = null;
	}

	/**
	 * Builder for class with unknown provider
	 *
	 * @param directConnection
	 *            connection to use
	 * @param internalResultSetMetaDataLogger
	 *            logger
	 */
	public InternalDatabaseMetaData(DirectConnection directConnection,
									Logger internalResultSetMetaDataLogger) {
		// Fields not set here keep Java defaults. The caches, providerVersion and serverInfo start
		// null, and providerSupportsSchema starts false, whereas the other constructor starts it
		// as true.
		this.connection = directConnection;
		this.providerType = ProviderType.Unknown;
		this.logger = internalResultSetMetaDataLogger;
	}

	/**
	 * Gather the provider version related information
	 *
	 * @return provider version parts (all "0" if the version is unknown)
	 * 			<br/><ul><li>0 PI OLEDB Provider version
	 * 			<li>1 PI OLEDB Provider major subversion
	 * 			<li>2 PI OLEDB Provider minor subversion
	 * 			<li>3 PI OLEDB Provider build sub subversion
	 * 		</ul>
     * @throws InternalException internal error
     * @throws ConnectException connection error
	 */
	public String[] getProviderVersion() throws InternalException, ConnectException {
		// The version is fetched once and cached. If the query throws, providerVersion stays null
		// and the next call tries again.
		if (providerVersion == null) {
			DirectResult dataReaderProviderVersion = null;
			String query = "";

			switch (providerType) {
				case Af:
					logger.warning("Cannot get the version for RTQP yet.");
					break;
				case IntegratorBa:
					logger.warning("Cannot get the version for Integrator BA yet.");
					break;
				case IntegratorSap:
					logger.warning("Cannot get the version for Integrator SAP yet.");
					break;
				case PiOleDb:
					query = QUERY_PIOLEDB;
					break;
				case PiOleDbEnt:
					query = QUERY_PIOLEDBENT;
					break;
				default:
					logger.warning("Unknown provider type.");
					break;
			}

			// Only the two OLE DB provider types set a query. Every other type has already logged
			// a warning and gets the unknown version without a server round trip.
			if (!query.isEmpty()) {
				try {
					DirectCommand command = new DirectCommand(this.connection, "PI OLEDB SQL");
					command.setCommandText(query);
					command.setExpectedStatementCategory(CommandKind.DataQuery.getId());

					dataReaderProviderVersion = command.getDataReader(command.executeQuery(null));
					if (!dataReaderProviderVersion.next()) {
						logger.warning("Invalid result while getting the provider version.");
						// providerVersion now refers to the shared static array itself, so a
						// caller that changes an element changes it for every instance.
						providerVersion = UNKNOWNDATASOURCEVERSION;
					} else {
						// The limit of 4 caps the array at four parts and leaves any further dots
						// in the last one. For example, "1.2.3.4.5" gives {"1","2","3","4.5"},
						// while "1.2" gives only two parts, so callers cannot rely on a length of
						// 4. A null value becomes the single part "null" through String.valueOf.
						providerVersion = String.valueOf(dataReaderProviderVersion.getObject(0)).split("\\.", 4);
					}
				} finally {
					if (dataReaderProviderVersion != null) {
						try {
							// A close failure is ignored so that it neither replaces the exception
							// from the try block nor discards the version just read.
							dataReaderProviderVersion.close();
                        } catch (InternalException ignored) {}
                    }
				}
			} else {
				// The same shared array is cached as for an empty result, so the server is never
				// queried for these provider types.
				providerVersion = UNKNOWNDATASOURCEVERSION;
			}
		}

		return providerVersion;
	}

	/**
	 * Get Attributes
	 *
	 * @return ResultSet with requested info - not supported yet
	 */
	public ResultSet getAttributes() {
		String[] columns = {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME",
							"ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "ATTR_DEF",
							"SQL_DATA_TYPE", "SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION",
							"IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE"};

		// Only the column labels are set; no query is sent to the server.
		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Best Row identifier
	 *
	 * @return ResultSet with requested info - not supported yet
	 */
	public ResultSet getBestRowIdentifier() {
		String[] columns = {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH",
							"DECIMAL_DIGITS", "PSEUDO_COLUMN"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * DatabaseMetaData Implementation
	 *
	 * @return ResultSet with catalogs
	 * @throws InternalException internal error
	 * @throws SQLException SQL error
	 * @throws ConnectException connection error
	 */
	public InternalResultSet getCatalogs() throws InternalException, SQLException, ConnectException {
        // Rebuilt only when absent or closed; otherwise the same instance is returned to every
        // caller.
        if (resultSetCatalogs == null || resultSetCatalogs.isClosed()) {
            resultSetCatalogs = new InternalResultSet("Catalogs", logger, connection);
            resultSetCatalogs.addColumn("TABLE_CAT");
            DirectResult dataReaderCatalogs = null;

            try {
                dataReaderCatalogs = getSchemaReader(SchemaCollection.Catalogs, null);
                int row = 0;

                while (dataReaderCatalogs.next()) {
                    // Only the first column, the catalog name, is copied.
                    resultSetCatalogs.putData(row, 0, String.valueOf(dataReaderCatalogs.getObject(0)));

                    row++;
                }
            } catch (Exception e) {
                // A failed read leaves no partial set behind for the next call.
                resultSetCatalogs = null;
                throw e;
            } finally {
                if (dataReaderCatalogs != null) {
                    try {
                        dataReaderCatalogs.close();
                    } catch (InternalException ignored) {}
                }
            }
        }
		return resultSetCatalogs;
	}

	/**
	 * DatabaseMetaData Implementation
	 *
	 * @return ResultSet with schemas
     * @throws InternalException internal error
     * @throws SQLException SQL error
     * @throws ConnectException connection error
	 */
	public InternalResultSet getSchemas() throws SQLException, InternalException, ConnectException {
        // Only the unrestricted listing is cached. Calls with restrictions always query, and the
        // cache is rebuilt once it has been closed.
        if (resultSetAllSchemas == null || resultSetAllSchemas.isClosed()) {
            resultSetAllSchemas = getSchemas(null, null);
        }

		return resultSetAllSchemas;
    }

	/**
	 * DatabaseMetaData Implementation
	 *
	 * @param catalog
	 *            Catalog name. "" = no catalog. null = all catalogs
	 * @param schemaPattern
	 *            Schema name pattern in "like" format, eg %abc%. Null = all
	 * @return ResultSet with schemas
	 * @throws InternalException
	 *             internal error
     * @throws ConnectException connection error
	 */
	public InternalResultSet getSchemas(String catalog, String schemaPattern) throws InternalException,
			ConnectException {
		DirectResult dataReaderSchemas;
		String[] restrictions = {catalog, schemaPattern};
		// The name encodes both restrictions, with "All" for null: catalog "c" and pattern null
		// give "Schemas_c_All".
		String resultSetName = "Schemas_" + (catalog != null ? catalog : "All") + "_"
				+ (schemaPattern != null ? schemaPattern : "All");
		InternalResultSet resultSetSchemas = new InternalResultSet(resultSetName, logger, connection);
		resultSetSchemas.addColumn("TABLE_SCHEM");
		resultSetSchemas.addColumn("TABLE_CATALOG");

		int row = 0;
		dataReaderSchemas = getSchemaReader(SchemaCollection.Schemas, restrictions);
		try {
			while (dataReaderSchemas.next()) {
				String schemaName = Objects.toString(dataReaderSchemas.getObject(0), null);
				String catalogName = Objects.toString(dataReaderSchemas.getObject(1), null);

				// A blank schema name ends the read. providerSupportsSchema becomes false for this
				// instance for good, and the rows gathered so far are returned; the finally block
				// still closes the reader.
				if (schemaName == null || schemaName.trim().isEmpty()) {
					// data sources without schema names (null or empty) do not support schemas
					this.providerSupportsSchema = false;
					return resultSetSchemas;
				}

				// some data sources return the same schema in multiple "catalogs"
				// only return it once, with catalog null in that case
				int foundSchemaRowPosition = -1;
				// Merging applies only to the unrestricted listing. internalData is null until the
				// first putData, which is why it is checked before the lookup.
				if (catalog == null && schemaPattern == null
						&& resultSetSchemas.internalData != null) {
                    foundSchemaRowPosition = this.findSchema(schemaName, resultSetSchemas);
				} // end if

				if (foundSchemaRowPosition != -1) {
					// Instead of adding a second row, the catalog of the existing row is set to
					// null, marking a schema present in more than one catalog. A third occurrence
					// finds the same row and leaves it null.
					resultSetSchemas.internalData.get(foundSchemaRowPosition)[1] = null;
				} else {
					resultSetSchemas.putData(row, 0, schemaName);
					resultSetSchemas.putData(row, 1, catalogName);

					row++;
				} // end if
			} // end while
		} finally {
			if (dataReaderSchemas != null) {
				try {
					dataReaderSchemas.close();
				} catch (InternalException ignored) {}
			} // end if
		} // end try..finally

		return resultSetSchemas;
	} // end method getSchemas(String, String)

	/**
	 * Finds the position of a schema in the result set
	 * @param name Schema name.
	 * @param resultSetSchemas ResultSet with schemas.
	 * @return The position of the schema. -1 if the schema is not in the result set.
	 */
    private int findSchema(String name, InternalResultSet resultSetSchemas) {
        int position = 0;

        // Matching ignores case, so "Abc" and "ABC" count as the same schema. The position is the
        // row index in internalData, which getSchemas uses to update that row in place.
        for (Object[] schemaRow : resultSetSchemas.internalData) {
            String schemaName = String.valueOf(schemaRow[0]);
            if (schemaName.equalsIgnoreCase(name)) {
                return position;
            } // end if

            position++;
        } // end for

        return -1;
	} // end method findSchema(String, InternalResultSet)

	/**
	 * Get the PI Provider Server Type
	 *
	 * @return Server Type of the PI Provider
	 */
	private String getServerType() {
		// PiOleDb and PiOleDbEnt share one label. Unknown and any other type fall through to
		// "Unknown".
		switch (providerType) {
			case Af:
				return "RTQP";
			case IntegratorBa:
				return "Integrator Framework";
			case IntegratorSap:
				return "Integrator for SAP HANA";
			case PiOleDb:
			case PiOleDbEnt:
				return "OLE DB";
			default:
				return "Unknown";
		}
	}

	/**
	 * DatabaseMetaData Implementation
	 *
	 * @param catalog
	 *            Catalog name. "" = no catalog. null = all catalogs
	 * @param schemaNamePattern
	 *            Schema name pattern in "like" format, eg %abc%. Null = all
	 * @param tableNamePattern
	 *            Table name pattern in "like" format, eg %abc%. Null = all
	 * @param tableTypes
	 *            Types of tables, eg TABLE, VIEW. Null = all
	 * @return ResultSet with tables
     * @throws InternalException internal error
     * @throws ConnectException connection error
	 */
	public ResultSet getTables(String catalog, String schemaNamePattern, String tableNamePattern, String[] tableTypes)
			throws InternalException, ConnectException {
        InternalResultSet resultSetTables = null;
        DirectResult dataReaderTables = null;
        DirectResult dataReaderViews = null;
        String[] restrictions = {catalog, schemaNamePattern, tableNamePattern};

		try  {
			resultSetTables = new InternalResultSet("Tables", logger, connection);
			resultSetTables.addColumn("TABLE_CAT");
			resultSetTables.addColumn("TABLE_SCHEM");
			resultSetTables.addColumn("TABLE_NAME");
			resultSetTables.addColumn("TABLE_TYPE");
			resultSetTables.addColumn("REMARKS");
			resultSetTables.addColumn("TYPE_CAT");
			resultSetTables.addColumn("TYPE_SCHEM");
			resultSetTables.addColumn("TYPE_NAME");
			resultSetTables.addColumn("SELF_REFERENCING_COL_NAME");
			resultSetTables.addColumn("REF_GENERATION");

			int row = 0;
			boolean getTables = false;
			boolean getViews = false;

			// determine if tables or views were asked for
			if (tableTypes == null || tableTypes.length == 0) {
				// according to the spec, null means all
				getTables = true;
				getViews = true;
			} else {
				// Types are matched ignoring case, and anything other than TABLE or VIEW is
				// ignored. An array holding only other types runs no query and yields an empty
				// result.
				for (String type : tableTypes) {
					// prevent null pointer
					if (type != null) {
						if (type.equalsIgnoreCase("TABLE")) {
							getTables = true;
						} // end if
						if (type.equalsIgnoreCase("VIEW")) {
							getViews = true;
						} // end if
					} // end if null
				} // end for
			} // end ifs

			// Tables are read before views and row keeps counting, so views follow all tables.
			// Columns 5 to 9 are never filled, and REMARKS is an empty string.
			if (getTables) {
				dataReaderTables = getSchemaReader(SchemaCollection.Tables, restrictions);

				while (dataReaderTables.next()) {
                    String table = String.valueOf(dataReaderTables.getObject(2));
        
                    resultSetTables.putData(row, 0, String.valueOf(dataReaderTables.getObject(0)));
                    resultSetTables.putData(row, 1, String.valueOf(dataReaderTables.getObject(1)));
                    resultSetTables.putData(row, 2, table);
                    resultSetTables.putData(row, 3, "TABLE");
                    resultSetTables.putData(row, 4, "");

                    row++;
				} // end while
			} // end if

			// The tables reader is still open at this point; both readers are closed only in the
			// finally block.
			if (getViews) {
				dataReaderViews = getSchemaReader(SchemaCollection.Views, restrictions);

				while (dataReaderViews.next()) {
                    String table = String.valueOf(dataReaderViews.getObject(2));
        
                    resultSetTables.putData(row, 0, String.valueOf(dataReaderViews.getObject(0)));
                    resultSetTables.putData(row, 1, String.valueOf(dataReaderViews.getObject(1)));
                    resultSetTables.putData(row, 2, table);
					resultSetTables.putData(row, 3, "VIEW");
					resultSetTables.putData(row, 4, "");

					row++;
				}
			} // end if
		} finally {
			try {
				if (dataReaderTables != null) {
					dataReaderTables.close();
				}
				if (dataReaderViews != null) {
					dataReaderViews.close();
				}
			} catch (InternalException iEx) {
				if (this.logger != null) {
					this.logger.warning("Could not close tables reader. " + iEx.getMessage());
				} // end if
			} // end try..catch
		} // end try..finally

		return resultSetTables;
	} // end method getTables(String, String, String, String[])

	/**
	 * DatabaseMetaData Implementation
	 *
	 * @return List of data types
     * @throws InternalException internal error
     * @throws SQLException SQL error
     * @throws ConnectException connection error
	 */
	public ResultSet getDataTypes() throws InternalException, NumberFormatException, SQLException, ConnectException {
		// if already there, return cached data we already have
		if (resultSetDataTypes != null && !resultSetDataTypes.isClosed()) {
			return resultSetDataTypes;
        }

		DirectResult dataReaderDataTypes = getSchemaReader(SchemaCollection.DataTypes, null);
		// This mirrors try-with-resources. If the loop fails, a close failure is attached to the
		// original exception as suppressed. If the loop succeeds, a close failure propagates to
		// the caller.
		Throwable primaryException = null;
		try {
			resultSetDataTypes = new InternalResultSet("DataTypes", logger, connection);
			resultSetDataTypes.addColumn("TYPE_NAME", Types.NVARCHAR);
			resultSetDataTypes.addColumn("DATA_TYPE", Types.INTEGER);
			resultSetDataTypes.addColumn("PRECISION", Types.INTEGER);
			resultSetDataTypes.addColumn("LITERAL_PREFIX", Types.NVARCHAR);
			resultSetDataTypes.addColumn("LITERAL_SUFFIX", Types.NVARCHAR);
			resultSetDataTypes.addColumn("CREATE_PARAMS", Types.NVARCHAR);
			resultSetDataTypes.addColumn("NULLABLE", Types.SMALLINT);
			resultSetDataTypes.addColumn("CASE_SENSITIVE", Types.BOOLEAN);
			resultSetDataTypes.addColumn("SEARCHABLE", Types.SMALLINT);
			resultSetDataTypes.addColumn("UNSIGNED_ATTRIBUTE", Types.BOOLEAN);
			resultSetDataTypes.addColumn("FIXED_PREC_SCALE", Types.BOOLEAN);
			resultSetDataTypes.addColumn("AUTO_INCREMENT", Types.BOOLEAN);
			resultSetDataTypes.addColumn("LOCAL_TYPE_NAME", Types.NVARCHAR);
			resultSetDataTypes.addColumn("MINIMUM_SCALE", Types.SMALLINT);
			resultSetDataTypes.addColumn("MAXIMUM_SCALE", Types.SMALLINT);
			resultSetDataTypes.addColumn("SQL_DATA_TYPE", Types.INTEGER);
			resultSetDataTypes.addColumn("SQL_DATETIME_SUB", Types.INTEGER);
			resultSetDataTypes.addColumn("NUM_PREC_RADIX", Types.INTEGER);
			resultSetDataTypes.addColumn("RDSA_TYPE", Types.TINYINT);
			RDSADataType rdsaType;

			int row = 0;
			while (dataReaderDataTypes.next()) {
				// The cast requires the code column to arrive as an Integer, whereas getColumns
				// accepts any Number. The -1 from the ELSE branch becomes byte -1.
				rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(((Integer) dataReaderDataTypes.getObject(1)).byteValue());
				resultSetDataTypes.putData(row, 0, dataReaderDataTypes.getObject(0));
				// Column 1 holds the SQL type code. getDSTypeNameForSQLType reads it back with an
				// (int) cast, so it must stay a boxed Integer.
				resultSetDataTypes.putData(row, 1, rdsaType.getSqlTypeCode());
				resultSetDataTypes.putData(row, 2, rdsaType.getDispSize());
                resultSetDataTypes.putData(row, 3, getPrefix(rdsaType));
                resultSetDataTypes.putData(row, 4, getSuffix(rdsaType));
                resultSetDataTypes.putData(row, 5, null);
                // The same nullability and searchability are given for every type.
                resultSetDataTypes.putData(row, 6, (short) DatabaseMetaData.typeNullable);
                // Only the two case-sensitive string types report CASE_SENSITIVE as true.
                resultSetDataTypes.putData(row, 7, (rdsaType == RDSADataType.Cti_StringCS || rdsaType == RDSADataType.Cti_WStringCS));
                resultSetDataTypes.putData(row, 8, (short) DatabaseMetaData.typeSearchable);
                // UNSIGNED_ATTRIBUTE is copied as is from the IsUnsigned column of the query.
                resultSetDataTypes.putData(row, 9, dataReaderDataTypes.getObject(3));
                resultSetDataTypes.putData(row, 10, false);
                resultSetDataTypes.putData(row, 11, false);
                resultSetDataTypes.putData(row, 12, null);
                resultSetDataTypes.putData(row, 13, (short) 0);
                resultSetDataTypes.putData(row, 14, (short) 0);
                resultSetDataTypes.putData(row, 15, null);
                resultSetDataTypes.putData(row, 16, null);
                // floating-point types use radix 2, all others radix 10
                resultSetDataTypes.putData(row, 17, (rdsaType == RDSADataType.Cti_R4 || rdsaType == RDSADataType.Cti_R8) ? 2 : 10);
                // getDSTypeNameForRDSAType reads column 18 back with a (byte) cast, so the value
                // stored here must be a Byte for that cast to succeed.
                resultSetDataTypes.putData(row, 18, rdsaType.getRdsaTypeCode());
				row++;
			} // end while
		} catch (Throwable t) {
			primaryException = t;
			// A failed read leaves no partial set behind for the next call.
			resultSetDataTypes = null;
			// Rethrowing a Throwable compiles because Java's precise rethrow limits it to the
			// exceptions the try block can actually throw.
			throw t;
		} finally {
			if (dataReaderDataTypes != null) {
				if (primaryException != null) {
					try {
						dataReaderDataTypes.close();
					} catch (Throwable closeException) {
						primaryException.addSuppressed(closeException);
					}
				} else {
					dataReaderDataTypes.close();
				}
			}
		}

        return resultSetDataTypes;
	} // end method getDataTypes()

    /**
	 * Get the literal prefix to put before a value of the specified type.
	 * 
	 * @param type {@link RDSADataType} enum
	 * @return The prefix String to put before the value.
	 */
	private static String getPrefix(RDSADataType type) {
		switch (type) {
			case Cti_String:
			case Cti_StringCS:
				return "'";
			case Cti_WString:
			case Cti_WStringCS:
				return "N'";
			default:
				return null;
		}
	} // end method getPrefix(RDSADataType)

	/**
	 * Get the literal suffix to put after a value of the specified type.
	 * 
	 * @param type {@link RDSADataType} enum
	 * @return The suffix String to put after the value.
	 */
	private static String getSuffix(RDSADataType type) {
		switch (type) {
			case Cti_String:
			case Cti_StringCS:
			case Cti_WString:
            case Cti_WStringCS:
				return "'";
			default:
				return null;
		}
	} // end method getSuffix(RDSADataType)

	/**
	 * DatabaseMetaData Implementation
	 *
	 * @param catalog
	 *            Catalog name. "" = no catalog. null = all catalogs
	 * @param schemaNamePattern
	 *            Schema name pattern in "like" format, eg %abc%. Null = all
	 * @param tableNamePattern
	 *            Table name pattern in "like" format, eg %abc%. Null = all
	 * @param columnNamePattern
	 *            Column name pattern in "like" format, eg %abc%. Null = all
	 * @return List of columns
     * @throws InternalException internal error
     * @throws SQLException SQL error
     * @throws ConnectException connection error
	 */
	public ResultSet getColumns(String catalog, String schemaNamePattern, String tableNamePattern,
			String columnNamePattern) throws InternalException, NumberFormatException, SQLException, ConnectException {
        DirectResult dataReaderColumns = null;
		String[] restrictions = {catalog, schemaNamePattern, tableNamePattern, columnNamePattern};

		InternalResultSet resultSetColumns = new InternalResultSet("Columns", logger, connection);
		try {
			resultSetColumns.addColumn("TABLE_CAT");
			resultSetColumns.addColumn("TABLE_SCHEM");
            resultSetColumns.addColumn("TABLE_NAME");
            resultSetColumns.addColumn("COLUMN_NAME");
			resultSetColumns.addColumn("DATA_TYPE", Types.INTEGER);
			resultSetColumns.addColumn("TYPE_NAME");
            resultSetColumns.addColumn("COLUMN_SIZE", Types.INTEGER);
            resultSetColumns.addColumn("BUFFER_LENGTH", Types.INTEGER);
            resultSetColumns.addColumn("DECIMAL_DIGITS", Types.INTEGER);
            resultSetColumns.addColumn("NUM_PREC_RADIX", Types.INTEGER);
            resultSetColumns.addColumn("NULLABLE", Types.INTEGER);
            resultSetColumns.addColumn("REMARKS");
            resultSetColumns.addColumn("COLUMN_DEF");
            resultSetColumns.addColumn("SQL_DATA_TYPE", Types.INTEGER);
            resultSetColumns.addColumn("SQL_DATETIME_SUB", Types.INTEGER);
            resultSetColumns.addColumn("CHAR_OCTET_LENGTH", Types.INTEGER);
            resultSetColumns.addColumn("ORDINAL_POSITION", Types.INTEGER);
            resultSetColumns.addColumn("IS_NULLABLE");
            resultSetColumns.addColumn("SCOPE_CATALOG");
            resultSetColumns.addColumn("SCOPE_SCHEMA");
            resultSetColumns.addColumn("SCOPE_TABLE");
            resultSetColumns.addColumn("SOURCE_DATA_TYPE", Types.SMALLINT);
            resultSetColumns.addColumn("IS_AUTOINCREMENT");
            resultSetColumns.addColumn("IS_GENERATEDCOLUMN");

			int row = 0;

			dataReaderColumns = getSchemaReader(SchemaCollection.Columns, restrictions);

			while (dataReaderColumns.next()) {
				resultSetColumns.putData(row, 0, String.valueOf(dataReaderColumns.getObject(0)));
				resultSetColumns.putData(row, 1, String.valueOf(dataReaderColumns.getObject(1)));
				resultSetColumns.putData(row, 2, String.valueOf(dataReaderColumns.getObject(2)));
				resultSetColumns.putData(row, 3, String.valueOf(dataReaderColumns.getObject(3)));
				// Any Number is accepted and narrowed to a byte. A value outside -128 to 127
				// wraps, so 300 would become 44.
				byte rdsaTypeId = ((Number) dataReaderColumns.getObject(4)).byteValue();
				RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(rdsaTypeId);
				resultSetColumns.putData(row, 4, rdsaType.getSqlTypeCode());
				// The first call of getDSTypeNameForRDSAType loads and caches the data types with
				// a second query while this reader is still open.
				resultSetColumns.putData(row, 5, getDSTypeNameForRDSAType(rdsaTypeId));
                resultSetColumns.putData(row, 6, rdsaType.getDispSize());
                resultSetColumns.putData(row, 9, 10);
                // Boolean.valueOf on the text gives true only for "true", ignoring case. A null
                // becomes "null" and is read as not nullable.
                boolean isNullable = Boolean.valueOf(String.valueOf(dataReaderColumns.getObject(5)));
                resultSetColumns.putData(row, 10, isNullable ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls);

                // CHAR_OCTET_LENGTH is filled only for character types; for other types the cell
                // is left unset.
                if (rdsaType.getSqlTypeCode() == Types.NVARCHAR || rdsaType.getSqlTypeCode() == Types.VARCHAR) {
                    resultSetColumns.putData(row, 15, rdsaType.getBufSize());
                }

                Object ordinal = dataReaderColumns.getObject(6);
				// A null ordinal becomes 0. A value whose text is not an integer throws
				// NumberFormatException.
				resultSetColumns.putData(row, 16, Integer.valueOf(String.valueOf((ordinal != null) ? ordinal : Integer.valueOf(0))));
                resultSetColumns.putData(row, 17, isNullable ? "YES" : "NO");

                row++;
			} // end while

			return resultSetColumns;
		} finally {
			try {
				if (dataReaderColumns != null) {
					dataReaderColumns.close();
				}
			} catch (InternalException iEx) {
				if (this.logger != null) {
					this.logger.warning("Could not close data types reader. " + iEx.getMessage());
                }
            }
		}
	} // end method getColumns(String, String, String, String)

    /**
     * DatabaseMetaData Implementation: parameters and result columns of table-valued functions.
     *
     * @param catalog catalog name, null = all catalogs
     * @param schemaNamePattern schema name pattern in "like" format, null = all
     * @param functionNamePattern function name pattern in "like" format, null = all
     * @param columnNamePattern column name pattern in "like" format, null = all
     * @return ResultSet with function columns
     * @throws InternalException internal error
     * @throws ConnectException connection error
     */
    public ResultSet getFunctionColumns(String catalog, String schemaNamePattern, String functionNamePattern,
                                        String columnNamePattern) throws InternalException, ConnectException {
        DirectResult dataReaderFunctionColumns = null;
        String[] restrictions = {catalog, schemaNamePattern, functionNamePattern, columnNamePattern};

        InternalResultSet resultSetFunctionColumns = new InternalResultSet("FunctionColumns", logger, connection);
        resultSetFunctionColumns.addColumn("FUNCTION_CAT");
        resultSetFunctionColumns.addColumn("FUNCTION_SCHEM");
        resultSetFunctionColumns.addColumn("FUNCTION_NAME");
        resultSetFunctionColumns.addColumn("COLUMN_NAME");
        resultSetFunctionColumns.addColumn("COLUMN_TYPE", Types.SMALLINT);
        resultSetFunctionColumns.addColumn("DATA_TYPE", Types.INTEGER);
        resultSetFunctionColumns.addColumn("TYPE_NAME");
        resultSetFunctionColumns.addColumn("PRECISION", Types.INTEGER);
        resultSetFunctionColumns.addColumn("LENGTH", Types.INTEGER);
        resultSetFunctionColumns.addColumn("SCALE", Types.SMALLINT);
        resultSetFunctionColumns.addColumn("RADIX", Types.SMALLINT);
        resultSetFunctionColumns.addColumn("NULLABLE", Types.SMALLINT);
        resultSetFunctionColumns.addColumn("REMARKS");
        resultSetFunctionColumns.addColumn("CHAR_OCTET_LENGTH", Types.INTEGER);
        resultSetFunctionColumns.addColumn("ORDINAL_POSITION", Types.INTEGER);
        resultSetFunctionColumns.addColumn("IS_NULLABLE");
        resultSetFunctionColumns.addColumn("SPECIFIC_NAME");

        int row = 0;

        try {
            // Parameters come first as functionColumnIn rows and result columns follow as
            // functionColumnResult rows. row carries over from the first pass, so the second pass
            // appends.
            dataReaderFunctionColumns = getSchemaReader(SchemaCollection.ProcedureParameters, restrictions);

            while (dataReaderFunctionColumns.next()) {
                resultSetFunctionColumns.putData(row, 0, dataReaderFunctionColumns.getObject(0));
                resultSetFunctionColumns.putData(row, 1, dataReaderFunctionColumns.getObject(1));
                resultSetFunctionColumns.putData(row, 2, dataReaderFunctionColumns.getObject(2));
                resultSetFunctionColumns.putData(row, 3, dataReaderFunctionColumns.getObject(3));
                resultSetFunctionColumns.putData(row, 4, (short) DatabaseMetaData.functionColumnIn);
                // The code is parsed from its text form. A null value throws
                // NumberFormatException, and the -1 from the ELSE branch parses to byte -1.
                Byte rdsaTypeId = Byte.valueOf(String.valueOf(dataReaderFunctionColumns.getObject(4)));
                RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(rdsaTypeId);
                resultSetFunctionColumns.putData(row, 5, rdsaType.getSqlTypeCode());
                resultSetFunctionColumns.putData(row, 6, rdsaType.getJdbcTypeName());
                resultSetFunctionColumns.putData(row, 7, rdsaType.getDispSize());
                resultSetFunctionColumns.putData(row, 8, rdsaType.getBufSize());
                Boolean isNullable = Boolean.valueOf(String.valueOf(dataReaderFunctionColumns.getObject(5)));
                resultSetFunctionColumns.putData(row, 11, (short) (isNullable ? DatabaseMetaData.functionNullable : DatabaseMetaData.functionNoNulls));
                resultSetFunctionColumns.putData(row, 12, "");

                if (rdsaType.getSqlTypeCode() == Types.NVARCHAR || rdsaType.getSqlTypeCode() == Types.VARCHAR) {
                    resultSetFunctionColumns.putData(row, 13, rdsaType.getBufSize());
                }

                Object ordinal = dataReaderFunctionColumns.getObject(6);
                resultSetFunctionColumns.putData(row, 14, Integer.valueOf(String.valueOf((ordinal != null) ? ordinal : Integer.valueOf(0))));

                if (isNullable != null) {
                    resultSetFunctionColumns.putData(row, 15, (isNullable ? "YES" : "NO"));
                } else {
                    resultSetFunctionColumns.putData(row, 15, "");
                }

                // SPECIFIC_NAME repeats the function name, so parameters of different overloads
                // carry the same specific name.
                resultSetFunctionColumns.putData(row, 16, dataReaderFunctionColumns.getObject(2));

                row++;
            } // end while
        } finally {
            // This reader is closed before the second query reuses the variable, so at most one is
            // open at a time.
            if (dataReaderFunctionColumns != null) {
                try {
                    dataReaderFunctionColumns.close();
                } catch (InternalException iEx) {
                    if (this.logger != null) {
                        this.logger.warning("Could not close function columns (1) reader. " + iEx.getMessage());
                    } // end if
                } // end try..catch
            } // end if
        } // end try..finally

        try {
            dataReaderFunctionColumns = getSchemaReader(SchemaCollection.ProcedureColumns, restrictions);

            while (dataReaderFunctionColumns.next()) {
                resultSetFunctionColumns.putData(row, 0, dataReaderFunctionColumns.getObject(0));
                resultSetFunctionColumns.putData(row, 1, dataReaderFunctionColumns.getObject(1));
                resultSetFunctionColumns.putData(row, 2, dataReaderFunctionColumns.getObject(2));
                resultSetFunctionColumns.putData(row, 3, dataReaderFunctionColumns.getObject(3));
                resultSetFunctionColumns.putData(row, 4, (short) DatabaseMetaData.functionColumnResult);
                Byte rdsaTypeId = Byte.valueOf(String.valueOf(dataReaderFunctionColumns.getObject(4)));
                RDSADataType rdsaType = RDSADataType.getRdsaTypeFromRdsaTypeCode(rdsaTypeId);
                resultSetFunctionColumns.putData(row, 5, rdsaType.getSqlTypeCode());
                resultSetFunctionColumns.putData(row, 6, rdsaType.getJdbcTypeName());
                resultSetFunctionColumns.putData(row, 7, rdsaType.getDispSize());
                resultSetFunctionColumns.putData(row, 8, rdsaType.getBufSize());
                Boolean isNullable = Boolean.valueOf(String.valueOf(dataReaderFunctionColumns.getObject(5)));
                resultSetFunctionColumns.putData(row, 11, (short) (isNullable ? DatabaseMetaData.functionNullable : DatabaseMetaData.functionNoNulls));
                resultSetFunctionColumns.putData(row, 12, "");

                if (rdsaType.getSqlTypeCode() == Types.NVARCHAR || rdsaType.getSqlTypeCode() == Types.VARCHAR) {
                    resultSetFunctionColumns.putData(row, 13, rdsaType.getBufSize());
                }

                Object ordinal = dataReaderFunctionColumns.getObject(6);
                resultSetFunctionColumns.putData(row, 14, Integer.valueOf(String.valueOf((ordinal != null) ? ordinal : Integer.valueOf(0))));

                if (isNullable != null) {
                    resultSetFunctionColumns.putData(row, 15, (isNullable ? "YES" : "NO"));
                } else {
                    resultSetFunctionColumns.putData(row, 15, "");
                }

                resultSetFunctionColumns.putData(row, 16, dataReaderFunctionColumns.getObject(2));

                row++;
            } // end while
        } finally {
            if (dataReaderFunctionColumns != null) {
                try {
                    dataReaderFunctionColumns.close();
                } catch (InternalException iEx) {
                    if (this.logger != null) {
                        this.logger.warning("Could not close function columns (2) reader. " + iEx.getMessage());
                    } // end if
                } // end try..catch
            } // end if
        } // end try..finally

        return resultSetFunctionColumns;
    } // end method getFunctionColumns(String, String, String, String)

    /**
     * DatabaseMetaData Implementation: table-valued functions.
     *
     * @param catalog catalog name, null = all catalogs
     * @param schemaNamePattern schema name pattern in "like" format, null = all
     * @param functionNamePattern function name pattern in "like" format, null = all
     * @return ResultSet with functions
     * @throws InternalException internal error
     * @throws ConnectException connection error
     */
    public ResultSet getFunctions(String catalog, String schemaNamePattern, String functionNamePattern)
                                  throws InternalException, ConnectException {
        DirectResult dataReaderFunctions = null;
        String[] restrictions = {catalog, schemaNamePattern, functionNamePattern};

        InternalResultSet resultSetFunctions = new InternalResultSet("Functions", logger, connection);
        resultSetFunctions.addColumn("FUNCTION_CAT");
        resultSetFunctions.addColumn("FUNCTION_SCHEM");
        resultSetFunctions.addColumn("FUNCTION_NAME");
        resultSetFunctions.addColumn("REMARKS");
        resultSetFunctions.addColumn("FUNCTION_TYPE", Types.SMALLINT);
        resultSetFunctions.addColumn("SPECIFIC_NAME");

        try {
            dataReaderFunctions = getSchemaReader(SchemaCollection.Procedures, restrictions);

            int rows = 0;

            while (dataReaderFunctions.next()) {
                // String.valueOf turns a null column, such as an empty comment, into the text
                // "null".
                resultSetFunctions.putData(rows, 0, String.valueOf(dataReaderFunctions.getObject(0)));
                resultSetFunctions.putData(rows, 1, String.valueOf(dataReaderFunctions.getObject(1)));
                resultSetFunctions.putData(rows, 2, String.valueOf(dataReaderFunctions.getObject(2)));
                resultSetFunctions.putData(rows, 3, String.valueOf(dataReaderFunctions.getObject(3)));
                // Every row is reported as functionReturnsTable because only table-valued
                // functions are queried.
                resultSetFunctions.putData(rows, 4, (short) DatabaseMetaData.functionReturnsTable);
                resultSetFunctions.putData(rows, 5, String.valueOf(dataReaderFunctions.getObject(2)));

                rows++;
            } // end while

            return resultSetFunctions;
        } finally {
            if (dataReaderFunctions != null) {
                try {
                    dataReaderFunctions.close();
                } catch (InternalException iEx) {
                    if (this.logger != null) {
                        this.logger.warning("Could not close functions reader. " + iEx.getMessage());
                    } // end if
                } // end try..catch
            } // end if
        } // end try..finally
    } // end method getFunctions(String, String, String)

	/**
	 * Get Primary Keys
	 *
	 * @param catalog catalog name, null = all catalogs
	 * @param schema schema name, null = all
	 * @param table table name, null = all
	 * @return ResultSet with requested info
	 * @throws InternalException internal error
	 * @throws ConnectException connection error
	 */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws InternalException,
                                    ConnectException {
        DirectResult dataReaderPrimaryKeys = null;
        String[] restrictions = {catalog, schema, table};

		InternalResultSet resultSetPrimaryKeys = new InternalResultSet("PrimaryKeys", logger, connection);
		resultSetPrimaryKeys.addColumn("TABLE_CAT");
		resultSetPrimaryKeys.addColumn("TABLE_SCHEM");
        resultSetPrimaryKeys.addColumn("TABLE_NAME");
        resultSetPrimaryKeys.addColumn("COLUMN_NAME");
		resultSetPrimaryKeys.addColumn("KEY_SEQ", Types.SMALLINT);
		resultSetPrimaryKeys.addColumn("PK_NAME");

        try {
            dataReaderPrimaryKeys = getSchemaReader(SchemaCollection.PrimaryKeys, restrictions);
            int rows = 0;

            while (dataReaderPrimaryKeys.next()) {
                resultSetPrimaryKeys.putData(rows, 0, String.valueOf(dataReaderPrimaryKeys.getObject(0)));
                resultSetPrimaryKeys.putData(rows, 1, String.valueOf(dataReaderPrimaryKeys.getObject(1)));
                resultSetPrimaryKeys.putData(rows, 2, String.valueOf(dataReaderPrimaryKeys.getObject(2)));
                resultSetPrimaryKeys.putData(rows, 3, String.valueOf(dataReaderPrimaryKeys.getObject(3)));
                Object ordinal = dataReaderPrimaryKeys.getObject(4);
                // KEY_SEQ is parsed as a short from the ordinal's text. A null ordinal becomes 0,
                // and a value above 32767 throws NumberFormatException.
                resultSetPrimaryKeys.putData(rows, 4, Short.valueOf(String.valueOf((ordinal != null) ? ordinal : Integer.valueOf(0))));
                resultSetPrimaryKeys.putData(rows, 5, String.valueOf(dataReaderPrimaryKeys.getObject(5)));

                rows++;
            } // end while

            return resultSetPrimaryKeys;
        } finally {
            if (dataReaderPrimaryKeys != null) {
                try {
                    dataReaderPrimaryKeys.close();
                } catch (InternalException iEx) {
                    if (this.logger != null) {
                        this.logger.warning("Could not close primary keys reader. " + iEx.getMessage());
                    } // end if
                } // end try..catch
            } // end if
        } // end try..finally
	} // end method getPrimaryKeys(String, String, String)

	/**
	 * Runs the metadata query for the given collection, restricted by the non-null restrictions.
	 */
	private DirectResult getSchemaReader(SchemaCollection metaDataType, String[] restrictions)
										throws InternalException, ConnectException {
		DirectCommand command = new DirectCommand(this.connection, "SQL");
		command.setExpectedStatementCategory(CommandKind.DataQuery.getId());
        ArrayList<Object> parametersData = new ArrayList<>();

        switch (metaDataType) {
            case Catalogs:
                // Catalogs takes no restrictions; any passed are ignored.
                command.setCommandText("SELECT Name FROM [System].[Model].[Catalog]");
                break;
            case Schemas: {
                StringBuilder sb = new StringBuilder("SELECT Name, [Catalog] FROM [System].[Model].[Schema]");

                // Only the catalog is compared with "="; the schema name goes through LIKE, so "%"
                // and "_" in it act as wildcards. A shorter restrictions array is accepted because
                // each later index is guarded by a length check.
                if (restrictions != null && restrictions.length != 0) {
                    int effectiveRestriction = 0;

                    // if there is a catalog restriction
                    // add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" WHERE [Catalog] = ?");

                        parametersData.add(restrictions[0]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a schema name restriction
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("Name LIKE ?");

                        parametersData.add(restrictions[1]);
                    } // end if
				}

                command.setCommandText(sb.toString());
                break;
			} // end case Schemas
            case Tables: {
                StringBuilder sb =
                    new StringBuilder("SELECT s.[Catalog], s.Name, t.Name FROM [System].[Model].[Table] t ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = t.SchemaId");

                // The query text is assigned only inside this block, so this collection needs a
                // non-null, non-empty restrictions array. getTables always passes one of length
                // three, with nulls for absent filters.
                if (restrictions != null && restrictions.length != 0) {
                    // effectiveRestriction counts the conditions already written, so the next one
                    // starts with WHERE if it is the first and with AND otherwise. Example:
                    // catalog null, schema "a%" and table "t" give " WHERE s.Name LIKE ? AND
                    // t.Name LIKE ?" with parameters ["a%", "t"].
                    int effectiveRestriction = 0;

                    // if there is a catalog restriction
                    // add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" WHERE s.[Catalog] = ?");

                        parametersData.add(restrictions[0]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a schema name restriction
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("s.Name LIKE ?");

                        parametersData.add(restrictions[1]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a table name restriction
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("t.Name LIKE ?");

                        parametersData.add(restrictions[2]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
            } // end case Tables
            case Views: {
                StringBuilder sb =
                    new StringBuilder("SELECT s.[Catalog], s.Name, v.Name FROM [System].[Model].[View] v ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = v.SchemaId");

                if (restrictions != null && restrictions.length != 0) {
                    int effectiveRestriction = 0;

                    // if there is a catalog restriction
                    // add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" WHERE s.[Catalog] = ?");

                        parametersData.add(restrictions[0]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a schema name restriction
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("s.Name LIKE ?");

                        parametersData.add(restrictions[1]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a table name restriction
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("v.Name LIKE ?");

                        parametersData.add(restrictions[2]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
			} // end case Views
            case Columns: {
                // The derived table joins tables and views with UNION ALL, so one join yields the
                // columns of both. If a table and a view shared an Id, the columns joined through
                // it would be listed under both.
                StringBuilder sb =
                    new StringBuilder("SELECT s.[Catalog], s.Name, t.Name, c.Name, ")
                        .append("CASE c.Type ").append(dataTypeIdWhenClause).append(" END")
                            .append(" TypeId, c.IsNullable, c.Ordinal FROM [System].[Model].[Column] c ")
                        .append("INNER JOIN (SELECT Id, Name, SchemaId FROM [System].[Model].[Table] UNION ALL ")
                        .append("SELECT Id, Name, SchemaId FROM [System].[Model].[View]) t ON t.Id = c.ObjectId ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = t.SchemaId");

                if (restrictions != null && restrictions.length != 0) {
                    int effectiveRestriction = 0;

                    // if there is a catalog restriction
                    // add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" WHERE s.[Catalog] = ?");

                        parametersData.add(restrictions[0]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a schema name restriction
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("s.Name LIKE ?");

                        parametersData.add(restrictions[1]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a table name restriction
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("t.Name LIKE ?");

                        parametersData.add(restrictions[2]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a column name restriction
                    if (restrictions.length > 3 && restrictions[3] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("c.Name LIKE ?");

                        parametersData.add(restrictions[3]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
            } // end case Columns
            // Schema and table are compared with "=", not LIKE, so patterns are matched literally
            // here, unlike the other collections. The base query already has a WHERE, so every
            // restriction is joined with AND.
            case PrimaryKeys: {
                StringBuilder sb =
                    new StringBuilder("SELECT s.[Catalog], s.Name, t.Name, c.Name, kc.Ordinal, ck.Name ")
                        .append("FROM [System].[Model].[CandidateKey] ck ")
                        .append("INNER JOIN [System].[Model].[KeyColumn] kc ON kc.Key = ck.Name ")
                        .append("INNER JOIN [System].[Model].[Column] c ON c.Id = kc.ColumnId ")
                        .append("INNER JOIN [System].[Model].[Table] t ON t.Id = c.ObjectId ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = t.SchemaId ")
                        .append("WHERE ck.IsPrimary = TRUE");

                if (restrictions != null && restrictions.length != 0) {
                    // if there is a catalog restriction add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" AND s.[Catalog] = ?");

                        parametersData.add(restrictions[0]);
                    } // end if

                    // if there is a schema name restriction add it to the query
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        sb.append(" AND s.Name = ?");

                        parametersData.add(restrictions[1]);
                    } // end if

                    // if there is a table name restriction add it to the query
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        sb.append(" AND t.Name = ?");

                        parametersData.add(restrictions[2]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
            } // end case PrimaryKeys
            case DataTypes:
                // The data type listing takes no restrictions. The Id column is the code from
                // dataTypeIdWhenClause, and getDataTypes reads it as an Integer.
                command.setCommandText(
                    new StringBuilder("SELECT Name, ")
                        .append("CASE Name ").append(dataTypeIdWhenClause).append(" END")
                            .append(" Id, Size, IsUnsigned FROM [System].[Model].[DataType]")
                        .toString()
                );
                break;
            case Procedures: {
                StringBuilder sb =
                    new StringBuilder("SELECT s.[Catalog], s.Name, tvf.Name, tvfo.Comment ")
                        .append("FROM [System].[Model].[TableValuedFunction] tvf ")
                        .append("INNER JOIN [System].[Model].[TableValuedFunctionOverload] tvfo ")
                            .append("ON tvfo.FunctionId = tvf.Id ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = tvf.SchemaId ")
                        .append("WHERE tvfo.Ordinal = 1");

                // The base query already has a WHERE, so each restriction is joined with AND. The
                // catalog is compared with "=", schema and function with LIKE.
                if (restrictions != null && restrictions.length != 0) {
                    // if there is a catalog restriction add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" AND s.[Catalog] = ?");
                        
                        parametersData.add(restrictions[0]);
                    } // end if                    

                    // if there is a schema name restriction add it to the query
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        sb.append(" AND s.Name LIKE ?");

                        parametersData.add(restrictions[1]);
                    } // end if

                    // if there is a function name restriction add it to the query
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        sb.append(" AND tvf.Name LIKE ?");

                        parametersData.add(restrictions[2]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
            } // end case Procedures
            // There is no overload filter here, so the parameters of every overload of a function
            // are returned, each with its own Ordinal.
            case ProcedureParameters: {
                StringBuilder sb =
                  new StringBuilder("SELECT s.[Catalog], s.Name")
                    .append(", tvf.Name, tvfop.Name, ")
                        .append("CASE tvfop.Type ").append(dataTypeIdWhenClause).append(" END")
                            .append(" TypeId, tvfop.IsNullable, tvfop.Ordinal ")
                        .append("FROM [System].[Model].[TableValuedFunctionOverloadParameter] tvfop ")
                        .append("INNER JOIN [System].[Model].[TableValuedFunctionOverload] tvfo ")
                            .append("ON tvfo.Id = tvfop.OverloadId ")
                        .append("INNER JOIN [System].[Model].[TableValuedFunction] tvf ON tvf.Id = tvfo.FunctionId ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = tvf.SchemaId");

                if (restrictions != null && restrictions.length != 0) {
                    int effectiveRestriction = 0;

                    // if there is a catalog restriction add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" WHERE s.[Catalog] = ?");

                        parametersData.add(restrictions[0]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a schema name restriction
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("s.Name LIKE ?");

                        parametersData.add(restrictions[1]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a function name restriction
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("tvf.Name LIKE ?");

                        parametersData.add(restrictions[2]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a column name restriction
                    if (restrictions.length > 3 && restrictions[3] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("tvfop.Name LIKE ?");

                        parametersData.add(restrictions[3]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
            } // end case ProcedureParameters
            // Result columns are tied to overloads through c.ObjectId, so the Column table here
            // serves function overloads rather than tables. The fourth restriction filters on the
            // column name.
            case ProcedureColumns: {
                StringBuilder sb =
                    new StringBuilder("SELECT s.[Catalog], s.Name, tvf.Name, c.Name, ")
                        .append("CASE c.Type ").append(dataTypeIdWhenClause).append(" END")
                            .append(" TypeId, c.IsNullable, c.Ordinal FROM [System].[Model].[Column] c ")
                        .append("INNER JOIN [System].[Model].[TableValuedFunctionOverload] tvfo ")
                            .append("ON tvfo.Id = c.ObjectId ")
                        .append("INNER JOIN [System].[Model].[TableValuedFunction] tvf ON tvf.Id = tvfo.FunctionId ")
                        .append("INNER JOIN [System].[Model].[Schema] s ON s.Id = tvf.SchemaId");

                if (restrictions != null && restrictions.length != 0) {
                    int effectiveRestriction = 0;

                    // if there is a catalog restriction add it to the query
                    if (restrictions[0] != null) {
                        sb.append(" WHERE s.[Catalog] = ?");

                        parametersData.add(restrictions[0]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a schema name restriction
                    if (restrictions.length > 1 && restrictions[1] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("s.Name LIKE ?");

                        parametersData.add(restrictions[1]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a function name restriction
                    if (restrictions.length > 2 && restrictions[2] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("tvf.Name LIKE ?");

                        parametersData.add(restrictions[2]);

                        effectiveRestriction++;
                    } // end if

                    // if there is a column name restriction
                    if (restrictions.length > 3 && restrictions[3] != null) {
                        // add it to the query
                        if (effectiveRestriction == 0) {
                            sb.append(" WHERE ");
                        } else {
                            sb.append(" AND ");
                        } // end if

                        sb.append("c.Name LIKE ?");

                        parametersData.add(restrictions[3]);
                    } // end if
                    
                    command.setCommandText(sb.toString());
                } // end if

                break;
            } // end case ProcedureColumns
            // ForeignKeys and Indexes have no case and end here with an InternalException naming
            // the collection.
            default:
                throw new InternalException(String.format("Request for %s not yet implemented",
                        metaDataType.toString()));
        } // end switch

        // Each "?" appended above is paired with one add to parametersData in the same order, so
        // the adapter binds values by position. Moving an append without its add shifts every
        // later parameter. With no restrictions the list is empty and the query runs with no bound
        // values.
        DataRowsToParametersAdapter parameters =
            new DataRowsToParametersAdapter(command.getParameterDefinition(parametersData), parametersData.toArray());

		// The reader is returned open and the caller owns it. Every caller in this class closes it
		// in a finally block, and so must any new one.
		return command.getDataReader(command.executeQuery(parameters));
	} // end method getSchemaReader(SchemaCollection, String[])

	/**
	 * Get Table Types
	 *
	 * @return ResultSet with requested info
     * @throws SQLException SQL error
	 */
	public ResultSet getTableTypes() throws SQLException {
		if (resultSetTableTypes != null && !resultSetTableTypes.isClosed()) {
			// The cached set is rewound so each caller reads it from the first row.
			resultSetTableTypes.beforeFirst();
        } else {
			resultSetTableTypes = new InternalResultSet("TableTypes", logger, connection);
			resultSetTableTypes.addColumn("TABLE_TYPE");
			// The list is fixed to the two types that getTables recognises in its tableTypes
			// argument.
			resultSetTableTypes.putData(0, 0, "TABLE");
			resultSetTableTypes.putData(1, 0, "VIEW");
		}

		return resultSetTableTypes;
	}

	/**
	 * This method returns the data source-specific data type name, which in some instances
	 * may not be the same as the type name reported by getTypeInfo.
	 *
	 * @param sqlTypeCode SQL type code
	 * @return String representing a data source-specific data type name.
     * @throws SQLException SQL error
     * @throws NumberFormatException invalid number in metadata
     * @throws InternalException internal error
     * @throws ConnectException connection error
	 */
	public String getDSTypeNameForSQLType(int sqlTypeCode) throws SQLException, NumberFormatException,
																    InternalException, ConnectException {
		this.logger.finest("Database-specific type name for SQL data type " + sqlTypeCode);
        // This loads the type table on first use; later calls reuse it for as long as it stays
        // open.
        getDataTypes();

        // The first row in server order with a matching code wins, so types that share one SQL
        // code all map to the first name. With no match, sqlTypeCode -9 gives "Unknown (-9)".
        for (Object[] obj : resultSetDataTypes.internalData) {
            if ((int)obj[1] == sqlTypeCode) {
                return (String)obj[0];
            } // end if
        } // end for

        return "Unknown (" + sqlTypeCode + ")";
	} // end method getDSTypeNameForSQLType(int)

	/**
	 * This method returns the data source-specific data type name, which in some instances
	 * may not be the same as the type name reported by getTypeInfo.
	 *
	 * @param rdsaTypeCode RDSA type code
	 * @return String representing a data source-specific data type name.
     * @throws SQLException SQL error
     * @throws NumberFormatException invalid number in metadata
     * @throws InternalException internal error
     * @throws ConnectException connection error
	 */
	public String getDSTypeNameForRDSAType(byte rdsaTypeCode) throws SQLException, NumberFormatException,
							                                         InternalException, ConnectException {
		this.logger.finest("Database-specific type name for RDSA data type " + rdsaTypeCode);
        getDataTypes();

        // With no matching row, a code of -1 gives "Unknown RDSA(-1)".
        for (Object[] obj : resultSetDataTypes.internalData) {
            if ((byte)obj[18] == rdsaTypeCode) {
                return (String)obj[0];
            } // end if
        } // end for

        return "Unknown RDSA(" + rdsaTypeCode + ")";
	} // end method getDSTypeNameForRDSAType(byte)

	/**
	 * Get Procedures
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getProcedures() {
		// res4 to res6 fill the positions that JDBC reserves in the getProcedures result.
		String[] columns = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "res4", "res5", "res6", "REMARKS",
				"PROCEDURE_TYPE", "SPECIFIC_NAME"};

        return InternalResultSet.create(columns, logger, connection);
    }

	/**
	 * Get Client info Properties
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getClientInfoProperties() {
		String[] columns = {"NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Column Privileges
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getColumnPrivileges() {
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Cross Reference
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getCrossReference() {
        // This gets the same column layout as getExportedKeys and getImportedKeys, without a
        // query.
        return InternalResultSet.create(COLUMNS_KEYS, logger, connection);
	}

    /**
     * Get a description of the PI SQL Data Access Server, cached after the first call.
     *
     * @return server description
     * @throws InternalException internal error
     * @throws ConnectException connection error
     */
    public String DataAccessServerInfo() throws InternalException, ConnectException {
        // The description is built once per instance. If the query throws, serverInfo stays null
        // and the next call queries again.
        if (serverInfo != null) {
            return serverInfo;
        } // end if

        String serverInfoFormat = "PI SQL Data Access Server (%s) %s, %s";
        String friendlyVersion = "0";
        String version = "0";
        String serverType = getServerType();

        // the Integrator providers are not queried for their version
        if (providerType == ProviderType.IntegratorBa || providerType == ProviderType.IntegratorSap) {
            serverInfo = String.format("PI SQL Data Access Server (%s) %s", serverType, "2018");
            return serverInfo;
        } // end if

        DirectCommand command = new DirectCommand(this.connection, "SQL");
        command.setCommandText(QUERY_DAS_INFO);
        command.setExpectedStatementCategory(CommandKind.DataQuery.getId());

        DirectResult dataReaderDasVersion = command.getDataReader(command.executeQuery(null));
        Throwable primaryException = null;
        try {
            // With no row both parts stay "0", so a PiOleDb provider gets "PI SQL Data Access
            // Server (OLE DB) 0, 0".
            if (dataReaderDasVersion.next()) {
                // SELECT * makes these indices depend on the server's column order. Index 1 is
                // read as the friendly version and index 2 as the version.
                friendlyVersion = String.valueOf(dataReaderDasVersion.getObject(1));
                version = String.valueOf(dataReaderDasVersion.getObject(2));
            } // end if
        } catch (Throwable t) {
            primaryException = t;
            throw t;
        } finally {
            if (dataReaderDasVersion != null) {
                if (primaryException != null) {
                    try {
                        dataReaderDasVersion.close();
                    } catch (Throwable closeException) {
                        primaryException.addSuppressed(closeException);
                    }
                } else {
                    dataReaderDasVersion.close();
                } // end if
            } // end if
        } // end try..finally

        // The version comes before the friendly version: version "a" and friendly "b" give "PI SQL
        // Data Access Server (OLE DB) a, b".
        serverInfo = String.format(serverInfoFormat, serverType, version, friendlyVersion);
        return serverInfo;
    } // end method DataAccessServerInfo()

	/**
	 * Get Exported Keys
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getExportedKeys() {
        return InternalResultSet.create(COLUMNS_KEYS, logger, connection);
	}

	/**
	 * Get Imported Keys
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getImportedKeys() {
        return InternalResultSet.create(COLUMNS_KEYS, logger, connection);
	}

	/**
	 * Get whether provider supports schema
	 *
	 * @return whether schema data can be retrieved
	 */
    public boolean getProviderSupportsSchema() {
		return this.providerSupportsSchema;
	}

	/**
	 * Get Index Info
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getIndexInfo() {
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME", "TYPE",
				"ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC", "CARDINALITY", "PAGES", "FILTER_CONDITION"};

        return InternalResultSet.create(columns, logger, connection);
    }

	/**
	 * Get Procedure Columns
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getProcedureColumns() {
		String[] columns = {"PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME",
				"COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME", "PRECISION", "LENGTH",
				"SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE",
				"SQL_DATETIME_SUB", "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Super Tables
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getSuperTables() {
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Super Types
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getSuperTypes() {
		String[] columns = {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Table Privileges
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getTablePrivileges() {
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get UDTs
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getUDTs() {
		String[] columns = {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Version Columns
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getVersionColumns() {
		String[] columns = {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS",
				"PSEUDO_COLUMN"};

		return InternalResultSet.create(columns, logger, connection);
	}

	/**
	 * Get Pseudo Columns
	 *
	 * @return ResultSet with requested info - not supported yet.
	 */
	public ResultSet getPseudoColumns() {
		String[] columns = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS",
				"NUM_PREC_RADIX", "COLUMN_USAGE", "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE"};

		return InternalResultSet.create(columns, logger, connection);
	}
}
