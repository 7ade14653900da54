/*
 * Implements JDBC ParameterMetaData over an array of ParameterDefinition supplied at construction.
 * Each per-parameter method that reads a definition first rejects a null array and any index
 * outside 1..length, then reads that definition's type id. The id maps to an RDSADataType for the
 * Java class name, SQL type code, precision and signedness, while the type name is looked up
 * through an InternalDatabaseMetaData. Mode is always IN and scale is always 0, for any index.
 */
package com.ralvaria.jdbc;

import com.ralvaria.internals.RDSADataType;
import com.ralvaria.rdsa2.ParameterDefinition;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParameterMetaDataImpl implements ParameterMetaData {

	private ParameterDefinition[] parametersDefinition = null;
	/**
	 * Resolved once in getParameterTypeName and then kept for later calls.
	 */
	private InternalDatabaseMetaData internalDatabaseMetaData = null;
	private ConnectionImpl connection = null;
	
	/**
	 * The array is kept as passed, and a null array makes most per-parameter methods throw.
	 */
	public ParameterMetaDataImpl(ParameterDefinition[] parametersInfo, ConnectionImpl connectionImpl) {
		this.parametersDefinition = parametersInfo;
		this.connection = connectionImpl;
	}
	
	@Override
	public String getParameterClassName(int param) throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		// Parameters are one-based, so param 1 reads element 0.
		if (param <= 0 || param > parametersDefinition.length) {
			throw new SQLException("Parameter index out of range.");
		}
		
		RDSADataType rdsaType = getParameterRdsaType(parametersDefinition[param-1]);
		return rdsaType.getJavaTypeName();
	}

	@Override
	public int getParameterCount() throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		return parametersDefinition.length;
	}

	@Override
	public int getParameterMode(int param) throws SQLException {
		// Answered without any null or range check, whatever the index.
		return ParameterMetaData.parameterModeIn;
	}

	@Override
	public int getParameterType(int param) throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		if (param <= 0 || param > parametersDefinition.length) {
			throw new SQLException("Parameter index out of range.");
		}
		
		RDSADataType rdsaType = getParameterRdsaType(parametersDefinition[param-1]);
		return rdsaType.getSqlTypeCode();
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		if (param <= 0 || param > parametersDefinition.length) {
			throw new SQLException("Parameter index out of range.");
		}
		
		if (internalDatabaseMetaData == null) {
			// The connection's own instance is used first. Only if it has none is a new one built
			// from the connection's direct connection, the driver's provider type and the
			// connection's logger.
			internalDatabaseMetaData = this.connection.getInternalDatabaseMetaData();
			if (internalDatabaseMetaData == null) {
				internalDatabaseMetaData = new InternalDatabaseMetaData(this.connection.getDirectConnection(), connection.getDriver().getProviderType(), this.connection.getLogger());
			}
		}
		
		try {
			// Any failure in the lookup is rethrown as an SQLException carrying the original
			// message.
			return this.internalDatabaseMetaData.getDSTypeNameForRDSAType(parametersDefinition[param-1].getType().getId().getId());
		} catch (Exception ex) {
			throw new SQLException("Cannot get the parameter type name: " + ex.getMessage());
		}
	}

	@Override
	public int getPrecision(int param) throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		if (param <= 0 || param > parametersDefinition.length) {
			throw new SQLException("Parameter index out of range.");
		}
		
		int result;
		RDSADataType rdsaType = getParameterRdsaType(parametersDefinition[param-1]);
		
		// As in the result set metadata, these six numeric kinds report their display size minus
		// one, and every other kind reports the display size itself.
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

	@Override
	public int getScale(int param) throws SQLException {
		// Zero for every index, with no range check.
		return 0;
	}

	@Override
	public int isNullable(int param) throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		if (param <= 0 || param > parametersDefinition.length) {
			throw new SQLException("Parameter index out of range.");
		}
		// The answer comes only from the definition's nullable flag, so parameterNullableUnknown
		// is never returned.
		return parametersDefinition[param-1].getType().isNullable() ? ParameterMetaData.parameterNullable : ParameterMetaData.parameterNoNulls;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		if (parametersDefinition == null) {
			throw new SQLException("Invalid parameter meta data.");
		}
		if (param <= 0 || param > parametersDefinition.length) {
			throw new SQLException("Parameter index out of range.");
		}
		
		boolean result;
		RDSADataType type = getParameterRdsaType(parametersDefinition[param-1]);
		if ((type == RDSADataType.Cti_I1)
				|| (type == RDSADataType.Cti_I2)
				|| (type == RDSADataType.Cti_I4)
				|| (type == RDSADataType.Cti_I8)
				|| (type == RDSADataType.Cti_R4)
				|| (type == RDSADataType.Cti_R8)) {
			result = true; 
		} else {
			result = false;
		}
		return result;			
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// A null class answers false. Any class or interface this object can be assigned to
		// answers true, ParameterMetaData.class included.
		if (iface != null) {
			return iface.isAssignableFrom(this.getClass());
		}
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (isWrapperFor(iface)) {
			return (T)this;
	    }
	    // The message names this object's runtime class as the type it can be unwrapped to.
	    throw new SQLException("Cannot unwrap to "+iface.getCanonicalName()+". Do you mean "+super.getClass().getCanonicalName()+" instead?");
	}
	
	private RDSADataType getParameterRdsaType(ParameterDefinition parameterDefinition) {
		// The definition's type id is unwrapped twice to get the numeric code that RDSADataType
		// maps from. This is shared by the class name, SQL type, precision and signedness methods.
		return RDSADataType.getRdsaTypeFromRdsaTypeCode(parameterDefinition.getType().getId().getId());
	}

}
