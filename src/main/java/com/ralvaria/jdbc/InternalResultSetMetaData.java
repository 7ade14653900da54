/*
 * Answers JDBC column metadata for an InternalResultSet by reading its name, column count, column
 * names and SQL type codes straight from that result set's fields, so it always reflects the
 * current columns. Answers derived from the type, such as display size, Java class name, precision
 * and signedness, map the stored java.sql.Types code to an RDSADataType and read from it. Catalog
 * and schema are the fixed string "Internal". Type names go through an InternalDatabaseMetaData
 * built on first use from the result set's connection. The remaining flags are passed straight to
 * the superclass.
 */
package com.ralvaria.jdbc;

import com.ralvaria.internals.InternalException;
import com.ralvaria.internals.RDSADataType;

import java.sql.SQLException;
import java.util.logging.Logger;

/**
 * 
 * A metadata of the internal (client side) ResultSet. 
 *
 */
class InternalResultSetMetaData extends ResultSetMetaDataImpl {
	/**
	 * Created by the first getColumnTypeName call and reused by later calls.
	 */
	InternalDatabaseMetaData internalDatabaseMetaData = null;

	 InternalResultSetMetaData(InternalResultSet rs, Logger internalResultSetLogger) throws InternalException {
		super(rs,internalResultSetLogger);
	}

	public String getCatalogName(int column) throws SQLException {
		return "Internal";
	}

	public String getSchemaName(int column) throws SQLException {
		return "Internal";
	}

	public String getTableName(int column) throws SQLException {
		return ((InternalResultSet)this.resultSet).name; 
	}

	public int getColumnCount() {
		return ((InternalResultSet)this.resultSet).cols;
	}

	public String getColumnName(int column) throws SQLException {
		// The column is one-based and is checked against the live column count of the result set.
		if ((column <= 0) || (column > getColumnCount())){
			throw new SQLException("Column index out of range.");
		}
		return ((InternalResultSet)this.resultSet).columns.elementAt(column-1); 
	}

	public int getColumnType(int column) throws SQLException {
		if ((column <= 0) || (column > getColumnCount())){
			throw new SQLException("Column index out of range.");
		}
		return ((InternalResultSet)this.resultSet).columntypes.elementAt(column-1);
	}

	public String getColumnTypeName(int column) throws SQLException {
		if (this.internalDatabaseMetaData == null) {
			this.internalDatabaseMetaData = new InternalDatabaseMetaData(((InternalResultSet)this.resultSet).getConnection(), this.logger);
		}
		try {
			// Any failure here, including an out-of-range column from getColumnType, is rethrown
			// as an SQLException carrying the original message.
			return internalDatabaseMetaData.getDSTypeNameForSQLType(this.getColumnType(column));
		} catch (Exception ex) {
			throw new SQLException("Cannot get the column type name: " + ex.getMessage());
		}
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		// The column range is checked inside getColumnType before the type lookup runs.
		return RDSADataType.getRdsaTypeFromSqlCode(getColumnType(column)).getDispSize();
	}

	public String getColumnClassName(int column) throws SQLException {
		return RDSADataType.getRdsaTypeFromSqlCode(getColumnType(column)).getJavaTypeName();
	}

	public String getColumnLabel(int column) throws SQLException {
		// Labels are never distinct from names for these columns.
		return getColumnName(column);
	}

	public int getPrecision(int column) throws SQLException {
		int result;
		RDSADataType rdsaType = RDSADataType.getRdsaTypeFromSqlCode(getColumnType(column));
		// For these six numeric kinds precision is the display size minus one, and for every other
		// kind it equals the display size.
		if ((rdsaType == RDSADataType.Cti_I1)
				|| (rdsaType == RDSADataType.Cti_I2)
				|| (rdsaType == RDSADataType.Cti_I4)
				|| (rdsaType == RDSADataType.Cti_I8)
				|| (rdsaType == RDSADataType.Cti_R4)
				|| (rdsaType == RDSADataType.Cti_R8)) {
			result = rdsaType.getDispSize()-1; 
		} else {
			result = rdsaType.getDispSize();
		}
		return result;
	}

	public int getScale(int column) throws SQLException {
		return super.getScale(column);
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		return super.isAutoIncrement(column);
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return super.isCaseSensitive(column);
	}

	public boolean isCurrency(int column) throws SQLException {
		return super.isCurrency(column);
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		return super.isDefinitelyWritable(column);
	}

	public int isNullable(int column) throws SQLException {
		// Reported as unknown for every column, because no nullability is recorded per column.
		return columnNullableUnknown;
	}

	public boolean isReadOnly(int column) throws SQLException {
		return super.isReadOnly(column);
	}

	public boolean isSearchable(int column) throws SQLException {
		return super.isSearchable(column);
	}

	public boolean isSigned(int column) throws SQLException {
		boolean result;
		// Only the same six kinds that getPrecision treats specially count as signed.
		RDSADataType rdsaType = RDSADataType.getRdsaTypeFromSqlCode(getColumnType(column));
		if ((rdsaType == RDSADataType.Cti_I1)
				|| (rdsaType == RDSADataType.Cti_I2)
				|| (rdsaType == RDSADataType.Cti_I4)
				|| (rdsaType == RDSADataType.Cti_I8)
				|| (rdsaType == RDSADataType.Cti_R4)
				|| (rdsaType == RDSADataType.Cti_R8)) {
			result = true; 
		} else {
			result = false;
		}
		return result;
	}

	public boolean isWritable(int column) throws SQLException {
		return super.isWritable(column);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return super.isWrapperFor(iface);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return super.unwrap(iface);
	}


}
