/*
 * Implements a JDBC prepared statement on top of StatementImpl by gathering positional parameter
 * values in a list and sending them with the stored query at execution time. The typed setters
 * that are accepted all funnel into setObject(int, Object), which enforces that parameters are
 * filled in order from 1 with no gaps. Each execute variant asks directCommand for
 * ParameterDefinition entries matching the current values, wraps them with an array snapshot in a
 * DataRowsToParametersAdapter, and hands that to the matching inherited execution method.
 * Parameter metadata is built lazily from the same definitions and cached until clearParameters,
 * while many stream, LOB and special types are rejected with SQLFeatureNotSupportedException.
 */
package com.ralvaria.jdbc;

import com.ralvaria.internals.InternalException;
import com.ralvaria.rdsa2.DataRowsToParametersAdapter;
import com.ralvaria.rdsa2.ParameterDefinition;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

public class PreparedStatementImpl extends StatementImpl implements PreparedStatement {

    /**
     * Bound values by position: element 0 holds parameter 1. setObject only appends at the end or
     * replaces an existing slot, so the list never has gaps; its size is the count of parameters
     * bound so far and the next free index is size + 1.
     */
    private ArrayList<Object> parametersData;
    /**
     * Lazily built by getParameterMetaData from the definitions of the values bound at that
     * moment; set back to null only by the constructor and clearParameters, so a later call after
     * clearing rebuilds it from the new values.
     */
    ParameterMetaData parameterMetaData;

    /**
     * The query text goes into the inherited queryString without any check; a null or empty query
     * is reported only when one of the execute methods runs.
     */
    PreparedStatementImpl(ConnectionImpl connectionImpl, String query) throws SQLException {
        super(connectionImpl);
        queryString = query;
        parametersData = new ArrayList<Object>();
        parameterMetaData = null;
    }

    public void addBatch() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        throw new SQLException("PreparedStatement#addBatch() is not implemented yet.");
    }

    public int[] executeBatch() throws SQLException {

        throw new SQLException("PreparedStatement#executeBatch() is not implemented yet.");
    }

    /**
     * Empties the value list and drops cached metadata together, so after this the next setObject
     * must use index 1 again, since any higher index is rejected until the slots before it are
     * refilled.
     */
    public void clearParameters() throws SQLException {
        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        parametersData.clear();
        parameterMetaData = null;
    }

    /**
     * Checks the closed state first, then the query, so a closed statement reports closure even
     * when its query is empty.
     */
    public boolean execute() throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (queryString != null && !queryString.isEmpty()) {

            if (logger != null) {
                logger.finest("PreparedStatement#execute()");
            }
            
            try {
                // toArray copies the current values into a new array, so setters called after this
                // point do not alter the values sent; definitions and values are built from the
                // same list in one step so they line up by position. InternalException is rethrown
                // as SQLException with its message and the original as cause.
                return executeInternal(new DataRowsToParametersAdapter(directCommand.getParameterDefinition(parametersData), parametersData.toArray()));
            } catch (InternalException iEx) {
                throw new SQLException(iEx.getMessage(), iEx);
            }
        } else {
            throw new SQLException("Query cannot be null or empty.");
        }
    }

    /**
     * Same path as execute() but delegates to executeQueryInternal and returns its ResultSet;
     * closed and empty-query checks come first in the same order.
     */
    public ResultSet executeQuery() throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (queryString != null && !queryString.isEmpty()) {

            if (logger != null) {
                logger.finest("PreparedStatement#executeQuery()");
            }
            
            try {
                // Definitions and value snapshot are both taken from parametersData, so positions
                // in the adapter match the indexes used in setObject minus one.
                return executeQueryInternal(new DataRowsToParametersAdapter(directCommand.getParameterDefinition(parametersData), parametersData.toArray()));
            } catch (InternalException iEx) {
                throw new SQLException(iEx.getMessage(), iEx);
            }
        } else {
            throw new SQLException("Query cannot be null or empty.");
        }
    }

    /**
     * Same path as execute() but delegates to executeUpdateInternal and returns its int result;
     * failures from the internal layer surface as SQLException with the cause kept.
     */
    public int executeUpdate() throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (queryString != null && !queryString.isEmpty()) {

            if (logger != null) {
                logger.finest("PreparedStatement#executeUpdate()");
            }
            
            try {
                return executeUpdateInternal(new DataRowsToParametersAdapter(directCommand.getParameterDefinition(parametersData), parametersData.toArray()));
            } catch (InternalException iEx) {
                throw new SQLException(iEx.getMessage(), iEx);
            }
        } else {
            throw new SQLException("Query cannot be null or empty.");
        }
    }

    /**
     * Takes the metadata from the result set that the superclass currently holds for this
     * statement rather than from the query text, so it returns null until an execution has
     * produced a result set.
     */
    public ResultSetMetaData getMetaData() throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        logger.finest("PreparedStatement#getMetaData()");

        ResultSet statementRS = super.getResultSet();

        return statementRS != null ? statementRS.getMetaData() : null;
    }

    /**
     * The definitions depend on the values bound so far, so calling this before any setter, or
     * with only some parameters set, describes just those values; the first result is cached and
     * returned again until clearParameters.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }
        
        try {
            ParameterDefinition[] parametersDefinition = directCommand.getParameterDefinition(parametersData);
            // A null definition array from directCommand is turned into a generic
            // invalid-statement error instead of being passed on to ParameterMetaDataImpl.
            if (parametersDefinition == null || parametersData == null) {
                throw new SQLException("Invalid prepared statement.");
            }

            logger.finest("PreparedStatement#getParameterMetaData()");
            // Reuse the cached instance; it is not rebuilt when values are replaced or appended
            // through setObject.
            if (parameterMetaData == null) {
                parameterMetaData = new ParameterMetaDataImpl(parametersDefinition, (ConnectionImpl) getConnection());
            }

            return parameterMetaData;
        } catch (InternalException iEx) {
            // Unlike the execute methods, this conversion keeps only the message and does not
            // attach the InternalException as cause.
            throw new SQLException(iEx.getMessage());
        }
    }

    /**
     * Rejected at once without checking whether the statement is closed, so a closed statement
     * still reports the feature as unsupported.
     */
    public void setArray(int parameterIndex, Array x) throws SQLException {
        throw new SQLFeatureNotSupportedException("PreparedStatement#setArray(int, java.sql.Array) is not supported by PI JDBC Driver.");
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("PreparedStatement#setAsciiStream(int, java.io.InputStream) is not supported by PI JDBC Driver.");
    }

    /**
     * This form checks closure first, so a closed statement gives a plain SQLException; otherwise
     * a warning is logged before the unsupported-feature exception, which makes the call visible
     * in logs.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setAsciiStream(int, InputStream, int) is not supported by PI JDBC Driver.");
        }

        throw new SQLFeatureNotSupportedException("PreparedStatement#setAsciiStream(int, InputStream, int) is not supported by PI JDBC Driver.");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setAsciiStream(int, java.io.InputStream, long) is not supported by PI JDBC Driver.");
        }
        throw new SQLFeatureNotSupportedException("PreparedStatement#setAsciiStream(int, InputStream, long) is not supported by PI JDBC Driver.");
    }

    /**
     * BigDecimal values cannot be bound here; they are rejected like the stream types, after the
     * closed check and a warning.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setBigDecimal(int, java.math.BigDecimal) is not supported by PI JDBC Driver.");
        }

        throw new SQLFeatureNotSupportedException("PreparedStatement#setBigDecimal(int, java.math.BigDecimal) is not supported by PI JDBC Driver.");
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new SQLFeatureNotSupportedException("PreparedStatement#setBinaryStream(int, java.io.InputStream) is not supported by PI JDBC Driver.");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream, int) is not supported by PI JDBC Driver.");
        }

        throw new SQLFeatureNotSupportedException("PreparedStatement#setBinaryStream(int, java.io.InputStream, int) is not supported by PI JDBC Driver.");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setBinaryStream(int, java.io.InputStream, long) is not supported by PI JDBC Driver.");
        }

        throw new SQLFeatureNotSupportedException("PreparedStatement#setBinaryStream(int, java.io.InputStream, long) is not supported by PI JDBC Driver.");
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setBlob(int, java.sql.Blob) is not supported by PI JDBC Driver.");
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setBlob(int, java.io.InputStream) is not supported by PI JDBC Driver.");
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setBlob(int, java.io.InputStream, long) is not supported by PI JDBC Driver.");
    }

    /**
     * The boolean is autoboxed to Boolean and stored through setObject, which performs the closed
     * and index checks; this method only adds a trace log line.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {

        if (logger != null) {
            logger.finest("PreparedStatement#setBoolean(int, boolean) ");
        }
        
        setObject(parameterIndex, x);
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        
        if (logger != null) {
            logger.finest("PreparedStatement#setByte(int, byte) ");
        }
        
        setObject(parameterIndex, x);
    }

    /**
     * Byte arrays are refused after the closed check and a warning, even though single bytes go
     * through setByte and setObject.
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setBytes(int, byte[]) is not supported by PI JDBC Driver.");
        }
        throw new SQLFeatureNotSupportedException("PreparedStatement#setBytes(int, byte[]) is not supported by PI JDBC Driver.");
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setCharacterStream(int, java.io.Reader) is not supported by PI JDBC Driver.");
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setCharacterStream(int, java.io.Reader, int) is not supported by PI JDBC Driver.");
        }
        throw new SQLFeatureNotSupportedException("PreparedStatement#setCharacterStream(int, java.io.Reader, int) is not supported by PI JDBC Driver.");
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setCharacterStream(int, java.io.Reader, long) is not supported by PI JDBC Driver.");
        }
        
        throw new SQLFeatureNotSupportedException("PreparedStatement#setCharacterStream(int, java.io.Reader, long) is not supported by PI JDBC Driver.");
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setClob(int, java.sql.Clob) is not supported by PI JDBC Driver.");
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new SQLFeatureNotSupportedException("PreparedStatement#setClob(int, java.io.Reader) is not supported by PI JDBC Driver.");
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setClob(int, java.io.Reader, long) is not supported by PI JDBC Driver.");
    }

    /**
     * The date becomes a Timestamp with the same millisecond value, so it is stored as a
     * Timestamp, not a Date; for example x.getTime() of 86400000 gives new Timestamp(86400000). A
     * null date fails with NullPointerException from getTime before reaching setObject.
     */
    public void setDate(int parameterIndex, Date x) throws SQLException {
        
        if (logger != null) {
            logger.finest("PreparedStatement#setDate(int, java.sql.Date)");
        }

        setTimestamp(parameterIndex, new Timestamp(x.getTime()));
    }

    /**
     * Checks closure itself, logs that the Calendar is ignored, then stores exactly what
     * setDate(int, Date) would, so no time zone adjustment takes place.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.warning("PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar) ignores Calendar");
        }

        setDate(parameterIndex, x);
    }

    /**
     * Autoboxed to Double and stored through setObject; the other numeric setters below follow the
     * same path with their own wrapper types.
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        if (logger != null) {
            logger.finest("PreparedStatement#setDouble(int, double)");
        }

        setObject(parameterIndex, x);
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        if (logger != null) {
            logger.finest("PreparedStatement#setFloat(int, float)");
        }

        setObject(parameterIndex, x);
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        if (logger != null) {
            logger.finest("PreparedStatement#setInt(int, int)");
        }

        setObject(parameterIndex, x);
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        if (logger != null) {
            logger.finest("PreparedStatement#setLong(int, long)");
        }

        setObject(parameterIndex, x);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNCharacterStream(int, java.io.Reader) is not supported by PI JDBC Driver.");
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNCharacterStream(int, java.io.Reader, long) is not supported by PI JDBC Driver.");
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNClob(int, java.sql.NClob) is not supported by PI JDBC Driver.");
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNClob(int, java.io.Reader) is not supported by PI JDBC Driver.");
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNClob(int, java.io.Reader, long) is not supported by PI JDBC Driver.");
    }

    public void setNString(int parameterIndex, String value) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNString(int, java.lang.String) is not supported by PI JDBC Driver.");
    }

    /**
     * Typed nulls are refused, but setObject(index, null) still stores a null, since the list
     * accepts null elements.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNull(int, int) is not supported by PI JDBC Driver.");
    }

    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setNull(int, int, java.lang.String) is not supported by PI JDBC Driver.");
    }

    /**
     * Central store for every accepted setter: it checks closure, rejects indexes below 1, then
     * appends, replaces or refuses depending on how the index compares with the number of values
     * already bound.
     */
    public void setObject(int parameterIndex, Object object) throws SQLException {

        if (isClosed()) {
            throw new SQLException("Prepared statement is closed.");
        }

        if (logger != null) {
            logger.finest("PreparedStatement#setObject(int, java.lang.Object) ");
        }

        if (parameterIndex <= 0) {
            throw new SQLException("Parameter index cannot be less than 1.");
        }

        // Shift from the JDBC 1-based index to the list's 0-based position.
        int realIndex = parameterIndex - 1;

        // Index exactly one past the last bound value appends. With two values bound, parameter 3
        // gives realIndex 2, equal to the size, so it is added.
        if (realIndex == this.parametersData.size()) {
            this.parametersData.add(object);
        } else if (realIndex >= this.parametersData.size()) {
            throw new SQLException("Parameter index is invalid, the next valid index is " + (this.parametersData.size() + 1));
        } else {
            // An index already in range overwrites the earlier value in place, e.g. parameter 2
            // with two values bound replaces the second one.
            this.parametersData.set(realIndex, object);
        }
    }

    /**
     * The SQL type hint is dropped with a warning and the value is stored unchanged; the closed
     * check happens inside setObject, after the warning is logged.
     */
    public void setObject(int parameterIndex, Object object, int targetSqlType) throws SQLException {

        if (logger != null) {
            logger.warning("PreparedStatement#setObject(int, java.lang.Object, int) ignoring targetSqlType");
        }
        setObject(parameterIndex, object);
    }

    /**
     * Both the type hint and the scale or length are dropped, so a BigDecimal passed here is
     * stored as is rather than rejected the way setBigDecimal rejects it.
     */
    public void setObject(int parameterIndex, Object object, int targetSqlType, int scaleOrLength) throws SQLException {

        if (logger != null) {
            logger.warning("PreparedStatement#setObject(int, java.lang.Object, int, int) ignoring targetSqlType and scaleOrLength");
        }
        setObject(parameterIndex, object);
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setRef(int, java.sql.Ref) is not supported by PI JDBC Driver.");
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setRowId(int, java.sql.RowId) is not supported by PI JDBC Driver.");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setSQLXML(int, java.sql.SQLXML) is not supported by PI JDBC Driver.");
    }

    public void setShort(int parameterIndex, short x) throws SQLException {

        if (logger != null) {
            logger.finest("PreparedStatement#setShort(int, short)");
        }

        setObject(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {

        if (logger != null) {
            logger.finest("PreparedStatement#setString(int, java.lang.String)");
        }
        
        setObject(parameterIndex, x);
    }

    /**
     * Time values are stored as Time objects, unlike setDate which converts to Timestamp.
     */
    public void setTime(int parameterIndex, Time x) throws SQLException {

        if (logger != null) {
            logger.finest("PreparedStatement#setTime(int, java.sql.Time)");
        }
        setObject(parameterIndex, x);
    }

    /**
     * The Calendar is ignored and the Time is stored as given, so no zone shift is applied.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {

        if (logger != null) {
            logger.warning("PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar) ignores Calendar)");
        }
        setObject(parameterIndex, x);
    }

    /**
     * Also the target of setDate, so both Date and Timestamp inputs reach the list as Timestamp
     * values.
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {

        if (logger != null) {
            logger.finest("PreparedStatement#setTimestamp(int, java.sql.Timestamp) ");
        }
        setObject(parameterIndex, x);
    }

    /**
     * The Calendar is ignored with a warning; the Timestamp is stored with its own millisecond
     * value unchanged.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {

        if (logger != null) {
            logger.warning("PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar) ignores Calendar");
        }
        setObject(parameterIndex, x);
    }

    /**
     * Refused outright with no closed-state check or log line, like setURL below.
     */
    @Deprecated
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setUnicodeStream(int, java.io.InputStream, int) is not supported by PI JDBC Driver.");
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {

        throw new SQLFeatureNotSupportedException("PreparedStatement#setURL(int, java.net.URL) is not supported by PI JDBC Driver.");
    }
}
