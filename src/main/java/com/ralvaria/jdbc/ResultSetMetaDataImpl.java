/*
 * Answers JDBC column-metadata queries for one result set from the column definitions its data
 * reader supplied at construction. Most per-column methods first check that these definitions
 * exist. They then map the 1-based JDBC index onto the 0-based array and translate the column's
 * RDSA type code through RDSADataType to get the class name, display size, SQL type, precision and
 * signedness. Type names instead come from a database-metadata object that is looked up on the
 * first such request and kept for later calls. Catalog, schema and table names, scale, and most
 * boolean flags return fixed values.
 */
package com.ralvaria.jdbc;

import com.ralvaria.internals.InternalException;
import com.ralvaria.internals.RDSADataType;
import com.ralvaria.rdsa2.ColumnDefinition;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * Implementation of {@link ResultSetMetaData}.
 */
class ResultSetMetaDataImpl implements ResultSetMetaData {

  /**
   * The result set whose data reader supplies the schema; it also provides the logger used by some
   * methods and, through its parent, the connection needed for type names.
   */
  protected ResultSetImpl resultSet = null;
  /**
   * Stays null when the result set had no data reader; each method that reads it then throws
   * "Invalid result set." instead of failing on the array.
   */
  private ColumnDefinition[] internalColumnsDefinition = null;
  protected Logger logger;
  /**
   * Filled on the first getColumnTypeName call and reused afterwards, so later calls skip the
   * connection lookup.
   */
  private InternalDatabaseMetaData internalDatabaseMetaData = null;

  /**
   * Constructs a ResultSetMetaDataImpl.
   *
   * @param rs  The resultSet
   * @param log The log
   * @throws InternalException if something goes wrong
   */
  public ResultSetMetaDataImpl(ResultSetImpl rs, Logger log) throws InternalException {
    this.resultSet = rs;
    this.logger = log;
    // The schema is taken once, here; without a data reader the definitions stay null for the life
    // of this object.
    if (this.resultSet.getDataReader() != null) {
      this.internalColumnsDefinition = this.resultSet.getDataReader().getResultSchema();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#getCatalogName(int)
   */
  public String getCatalogName(int column) throws SQLException {

    // Logs through the result set's logger rather than this object's, and returns an empty string
    // for any column index without range-checking it.
    if (this.resultSet.logger != null) {
      this.resultSet.logger
          .warning("ResultSetMetaData#getCatalogName(column) is not yet implemented in PI JDBC Driver.");
    }
    return "";
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#getSchemaName(int)
   */
  public String getSchemaName(int column) throws SQLException {

    if (this.resultSet.logger != null) {
      this.resultSet.logger
          .warning("ResultSetMetaData#getSchemaName(column is not yet implemented in PI JDBC Driver.");
    }
    return "";
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#getTableName(int)
   */
  public String getTableName(int column) throws SQLException {

    if (this.resultSet.logger != null) {
      this.resultSet.logger
          .warning("ResultSetMetaData#getTableName(column) is not yet implemented in PI JDBC Driver.");
    }
    return "";
  }

  /**
   * Returns the Java class name of the column's RDSA type.
   */
  public String getColumnClassName(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    // JDBC indices are 1-based: for a three-column result, 1 to 3 are accepted and column 3 reads
    // element 2, while 0 or 4 throws.
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      return getColumnRdsaType(this.internalColumnsDefinition[column - 1])
          .getJavaTypeName();
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /**
   * Returns the number of columns in the result set.
   */
  public int getColumnCount() throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    // The count is simply the number of column definitions, so an empty schema reports 0 columns
    // rather than throwing.
    return this.internalColumnsDefinition.length;
  }

  /**
   * Returns the display size of the column's RDSA type.
   */
  public int getColumnDisplaySize(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      return getColumnRdsaType(this.internalColumnsDefinition[column - 1]).getDispSize();
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#getColumnLabel(int)
   */
  public String getColumnLabel(int column) throws SQLException {
    // No separate alias is tracked, so the label is always the column name, with the same null and
    // range checks.
    return getColumnName(column);
  }

  /**
   * Returns the name of the column.
   */
  public String getColumnName(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      return this.internalColumnsDefinition[column - 1].getName();
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /**
   * Returns the SQL type code of the column's RDSA type.
   */
  public int getColumnType(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      return getColumnRdsaType(this.internalColumnsDefinition[column - 1]).getSqlTypeCode();
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#getColumnTypeName(int)
   */
  public String getColumnTypeName(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      // the database metadata is fetched lazily, only when a type name is requested
      if (this.internalDatabaseMetaData == null) {
        // The parent's connection must be a ConnectionImpl, since the cast is needed to reach the
        // internal metadata and driver.
        ConnectionImpl connection = (ConnectionImpl) this.resultSet.getParent().getConnection();
        this.internalDatabaseMetaData = connection.getInternalDatabaseMetaData();
        if (this.internalDatabaseMetaData == null) {
          this.internalDatabaseMetaData = new InternalDatabaseMetaData(
              connection.getDirectConnection(),
              connection.getDriver().getProviderType(), this.logger);
        }
      }
      try {
        // The lookup is keyed by the column's raw RDSA type code, not by the mapped RDSADataType
        // that the other methods use.
        return this.internalDatabaseMetaData.getDSTypeNameForRDSAType(
            this.internalColumnsDefinition[column - 1].getType().getId().getId());
      } catch (Exception ex) {
        // Any failure in the lookup, checked or unchecked, becomes an SQLException carrying only
        // the original message; the cause is not attached.
        throw new SQLException("Cannot get the column type name: " + ex.getMessage());
      }
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /**
   * Returns the precision of the column, derived from the display size of its RDSA type.
   */
  public int getPrecision(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      RDSADataType rdsaType = getColumnRdsaType(this.internalColumnsDefinition[column - 1]);
      // The six integer and real types share this rule; for instance, one of them with a display
      // size of 11 would report precision 10.
      if (rdsaType == RDSADataType.Cti_I1 || rdsaType == RDSADataType.Cti_I2
          || rdsaType == RDSADataType.Cti_I4 || rdsaType == RDSADataType.Cti_I8
          || rdsaType == RDSADataType.Cti_R4 || rdsaType == RDSADataType.Cti_R8) {
        return rdsaType.getDispSize() - 1; // numeric types: one less than the display size
      }
      // Every other type reports its display size unchanged as its precision.
      return rdsaType.getDispSize();
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#getScale(int)
   */
  public int getScale(int column) throws SQLException {
    // Scale is always 0, with no check of the column index or of whether the result set is valid.
    return 0;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isAutoIncrement(int)
   */
  public boolean isAutoIncrement(int column) throws SQLException {
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
   */
  public boolean isCaseSensitive(int column) throws SQLException {
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isCurrency(int)
   */
  public boolean isCurrency(int column) throws SQLException {
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isDefinitelyWritable(int)
   */
  public boolean isDefinitelyWritable(int column) throws SQLException {
    return false;
  }

  /**
   * Returns whether the column's type is nullable.
   */
  public int isNullable(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      // The column type's own flag decides the result, so the method returns only columnNullable
      // or columnNoNulls and never columnNullableUnknown.
      return this.internalColumnsDefinition[column - 1].getType().isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls;
    } else {
      throw new SQLException("Column index out of range.");
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isReadOnly(int)
   */
  public boolean isReadOnly(int column) throws SQLException {
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isSearchable(int)
   */
  public boolean isSearchable(int column) throws SQLException {
    // Every column reports searchable, with no index check.
    return true;
  }

  /**
   * Returns true for the numeric RDSA types. {@inheritDoc}.
   */
  public boolean isSigned(int column) throws SQLException {
    if (this.internalColumnsDefinition == null) {
      throw new SQLException("Invalid result set.");
    }
    if (column > 0 && column <= this.internalColumnsDefinition.length) {
      RDSADataType type = getColumnRdsaType(this.internalColumnsDefinition[column - 1]);
      // These are the same six numeric types that get the reduced precision; all other types,
      // including any unknown ones, report unsigned.
      if (type == RDSADataType.Cti_I1 || type == RDSADataType.Cti_I2
          || type == RDSADataType.Cti_I4 || type == RDSADataType.Cti_I8
          || type == RDSADataType.Cti_R4 || type == RDSADataType.Cti_R8) {
        return true;
      }
      return false;
    }
    // Only an out-of-range index reaches this line, because the in-range branch always returns.
    throw new SQLException("Column index out of range.");
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.ResultSetMetaData#isWritable(int)
   */
  public boolean isWritable(int column) throws SQLException {
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.Wrapper#isWrapperFor(java.lang.Class)
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    if (this.resultSet.logger != null) {
      this.resultSet.logger
          .info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSetMetaData.");
    }
    if (iface != null) {
      // True when the requested type is this class or one of its supertypes, such as
      // ResultSetMetaData or Wrapper; a null argument gives false.
      return (iface.isAssignableFrom(this.getClass()));
    }
    return false;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.sql.Wrapper#unwrap(java.lang.Class)
   */
  @SuppressWarnings("unchecked")
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (isWrapperFor(iface)) {
      return (T) this;
    }
    // The message names this object's runtime class, since super.getClass() resolves to the same
    // Object.getClass() call.
    throw new SQLException("Cannot unwrap to " + iface.getCanonicalName()
        + ". Do you mean " + super.getClass().getCanonicalName() + " instead?");

  }

  /**
   * Returns the RDSA Data type corresponding to the given column definition.
   *
   * @param columnDefinition the column definition
   * @return {@link RDSADataType}
   */
  private RDSADataType getColumnRdsaType(ColumnDefinition columnDefinition) {
    // Maps the numeric type code nested in the column definition to its RDSADataType; class name,
    // display size, SQL type, precision and signedness all go through this one mapping.
    return RDSADataType.getRdsaTypeFromRdsaTypeCode(columnDefinition.getType().getId().getId());
  }

}
