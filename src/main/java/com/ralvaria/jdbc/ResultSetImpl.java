/*
 * Presents the rows of a DirectResult reader through the java.sql.ResultSet interface, moving
 * forward only and reading but never updating. next() advances the reader and keeps curRow,
 * beforeFirst and afterLast in step. The converting getters (getString, getInt, getDate and the
 * like) first call getObject(int), which checks the cursor state, fetches the value into
 * lastReadValue and returns it; they then convert that stored value. lastReadValue is also the
 * state behind wasNull(), so a getter's result and wasNull() describe the same read. A null
 * dataReader means closed: close() sets it so and isClosed() tests it.
 */
package com.ralvaria.jdbc;

import com.ralvaria.direct_rdsa.DirectResult;
import com.ralvaria.internals.InternalException;
import com.ralvaria.internals.RDSADataType;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The <tt>ResultSet</tt> class provides access to a table of data.A ResultSet
 * object maintains a cursor pointing to its current row of data.The cursor
 * initially is positioned before the first row.
 */
class ResultSetImpl implements ResultSet {
  /**
   * Lowest fetch size that setFetchSize stores and hands to the reader; both constructors also
   * start fetchSize at this value.
   */
  private static final int MINIMUM_FETCHSIZE = 10;

  /**
   * Statement that created this result set; getStatement, getType, getConcurrency,
   * getFetchDirection and getHoldability read through it.
   */
  private StatementImpl parent;

  /**
   * Source of rows and column values. While it is non-null the result set is open; close() sets it
   * to null, and that null is exactly what isClosed() tests.
   */
  private DirectResult dataReader;

  /**
   * Zero-based index of the current row, -1 until next() first succeeds; getRow() reports it plus
   * one and isFirst() compares it with 0.
   */
  int curRow;

  /**
   * True until next() first moves onto a row; nothing in this class sets it back to true.
   */
  boolean beforeFirst = true;

  /**
   * Set once the reader reports no further row; from then on next() returns false without calling
   * the reader again, and getObject(int) refuses to read.
   */
  boolean afterLast;

  /**
   * Static map from a data-type name to a Java class, shared by every instance; the static block
   * below adds one entry, the Cti_Ui4 type name mapped to Integer.
   */
  protected static HashMap<String, Class<?>> defaultTypes = new HashMap<String, Class<?>>();

  static {
    defaultTypes.put(RDSADataType.Cti_Ui4.name(), Integer.class);
  }


  /**
   * Can be null when the second constructor gets a null statement, so every logging call in this
   * class is guarded by a null check.
   */
  public Logger logger;

  /**
   * Value reported by getFetchSize(); setFetchSize changes it only for requests of at least
   * MINIMUM_FETCHSIZE.
   */
  private int fetchSize;

  /**
   * Value fetched by the latest successful getObject(int). Converting getters read it right after
   * calling getObject and wasNull() tests it, so each read replaces the previous one.
   */
  protected Object lastReadValue = null;

  /**
   * Builds a result set with no statement and no reader. Because dataReader is null, isClosed() is
   * true from the start, so next() and every getter that checks for closure throw "Result set is
   * closed.".
   */
  ResultSetImpl(Logger log) {
    logger = log;
    parent = null;
    dataReader = null;
    beforeFirst = true;
    afterLast = true;
    curRow = -1;
    fetchSize = MINIMUM_FETCHSIZE;
  }



  /**
   * Constructs the <tt>ResultSet</tt> with given parameters.
   * 
   * @param stmt
   *          The parent <tt>StatementImpl</tt> which initiates this object.
   * @param reader
   *          The <tt>DirectResult</tt> object encapsulating the result table.
   */
  public ResultSetImpl(StatementImpl stmt, DirectResult reader) {
    parent = stmt;
    // The logger is taken from the creating statement; without a statement there is no logger and
    // all logging below is skipped.
    if (null != parent) {
      logger = parent.logger;
      logger.finest(toString() + " created");
    } else
      logger = null;
    dataReader = reader;
    fetchSize = MINIMUM_FETCHSIZE;
    beforeFirst = true;
    // With no reader the cursor is marked as past the end as well; since isClosed() is also true
    // in that case, next() throws before reaching its flag checks.
    if (reader == null) {
      afterLast = true;
      curRow = -1;
    } else {
      // In this branch afterLast keeps its field default of false, so the first next() consults
      // the reader.
      curRow = -1;
    }
  }

  /**
   * Returns the caller StatementImpl that has constructed this object.
   */
  public StatementImpl getParent() {
    return parent;
  }


  /**
   * Returns the <tt>DirectResult</tt> object that has been used to construct
   * this object.
   */
  public DirectResult getDataReader() {
    return dataReader;
  }

  /**
   * @throws SQLFeatureNotSupportedException
   * 
   */
  @Override
  public boolean absolute(int row) throws SQLException {
    throw new SQLFeatureNotSupportedException(
        "ResultSet#absolute(int) is not supported by PI JDBC Driver.");
  }

  /**
   * The scrolling methods here throw a plain SQLException, while absolute(int) above throws
   * SQLFeatureNotSupportedException; the cursor moves only through next().
   */
  @Override
  public void afterLast() throws SQLException {
    throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
  }

  @Override
  public void beforeFirst() throws SQLException {
    throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
  }

  @Override
  public boolean first() throws SQLException {
    throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
  }

  @Override
  public boolean next() throws SQLException {
    // The closed check comes first, so next() on a closed set throws rather than returning false.
    if (isClosed())
      throw new SQLException("Result set is closed.");
    // Both flags are true only after a next() found the reader empty: beforeFirst clears only on a
    // successful move. For an empty reader the first next() calls the reader, gets false and sets
    // afterLast while beforeFirst stays true; a second next() then reaches this log line.
    if (beforeFirst && afterLast) {
      if (null != logger)
        logger.finer("The result set is an empty reader.");
    }
    // Once past the end the reader is not called again. With three rows, the fourth next() gets
    // false from the reader and sets afterLast, and every later call returns false here.
    if (afterLast)
      return false;
    try {
      // curRow advances only on a successful move; with three rows it goes 0, 1, 2 and stays at 2
      // after the reader runs out.
      afterLast = !dataReader.next();
      if (!afterLast) {
        ++curRow;
        beforeFirst = false;
      }
      return !afterLast;
    } catch (InternalException e) {
      // InternalException from the reader becomes an SQLException carrying only its message, not
      // the exception as cause.
      throw new SQLException(e.getMessage());
    }
  }

  @Override
  public boolean last() throws SQLException {
    throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    // beforeFirst clears only on a successful next(), so it stays true for a reader that yielded
    // no rows.
    if (isClosed())
      throw new SQLException("Result set is closed.");
    if (null != logger)
      logger.finest("isBeforeFirst returns " + beforeFirst);
    return beforeFirst;
  }

  @Override
  public boolean isFirst() throws SQLException {
    // True exactly on the first row: curRow is 0 and the cursor is not past the end. After an
    // empty reader curRow stays -1, so this is false.
    if (isClosed())
      throw new SQLException("Result set is closed.");
    if (null != logger)
      logger.finest("isFirst() returns " + (curRow == 0 && !afterLast));
    return (curRow == 0 && !afterLast);
  }

  @Override
  public boolean isLast() throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "isLast");
    if (isClosed())
      throw new SQLException("Result set is closed.");
    return afterLast;
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "isAfterLast");
    if (isClosed())
      throw new SQLException("Result set is closed.");
    return afterLast;
  }

  @Override
  public int getRow() throws SQLException {
    // Before the first row this is 0; otherwise it is curRow plus one, e.g. after two successful
    // next() calls curRow is 1 and getRow() returns 2.
    if (isClosed())
      throw new SQLException("Result set is closed.");
    if (beforeFirst)
      return 0;
    return (curRow + 1);
  }

  @Override
  public Object getObject(int columnIndex) throws SQLException {
    // Checks run in order: open, index positive, reader present, not past the end. The index has
    // no upper-bound check here; an index beyond the column count goes to the reader, and an
    // InternalException it throws becomes an SQLException below.
    if (isClosed())
      throw new SQLException("Result set is closed.");
    if (columnIndex <= 0)
      throw new SQLException("Column index invalid.");
    if (dataReader == null)
      throw new SQLException("No reader open.");
    if (afterLast) {
      throw new SQLException("Reader moved beyond last row.");
    }
    try {
      // Callers use one-based indexes and the reader zero-based ones, so column 1 reads reader
      // index 0. Storing into lastReadValue is what lets converting getters and wasNull() see this
      // value; if the reader throws, the field keeps its earlier value.
      lastReadValue = dataReader.getObject(columnIndex - 1);
      return lastReadValue;
    } catch (InternalException e) {
      if (null != logger)
        logger.severe(e.getMessage());
      throw new SQLException(e.getMessage());
    }
  }

  @Override
  public Object getObject(String columnLabel) throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "getObject(" + columnLabel
          + ")");
    // Resolves the label to an index first; a missing name throws from findColumn before any value
    // is read.
    return getObject(findColumn(columnLabel));
  }

  @Override
  public int findColumn(String name) throws SQLException {
    if (isClosed())
      throw new SQLException("Result set is closed.");
    // getMetaData() builds a new metadata object on each call, so every name-based getter pays for
    // one construction per lookup.
    ResultSetMetaData md = getMetaData();
    for (int i = 1; i <= md.getColumnCount(); ++i) {
      if (md.getColumnName(i).equalsIgnoreCase(name))
        return i;
    }
    // The error message names the catalog, schema and table reported for column 1, whatever column
    // was sought.
    throw new SQLException("Column name \"" + name + "\" not found in table "
        + md.getCatalogName(1) + "." + md.getSchemaName(1) + "."
        + md.getTableName(1));
  }

  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> map)
      throws SQLException {
    // The type map is ignored after a warning; the value comes back as whatever object the reader
    // produced.
    if (null != logger)
      logger.warning("Ignoring Type map");
    return getObject(columnIndex);
  }

  @Override
  public Object getObject(String columnLabel, Map<String, Class<?>> map)
      throws SQLException {
    return getObject(findColumn(columnLabel), map);
  }

  @Override
  public String getString(int columnIndex) throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "getString(" + columnIndex
          + ")");
    // Called for its effect on lastReadValue; its return value is not needed here.
    getObject(columnIndex);
    // A non-null value becomes text through String.valueOf, e.g. Integer 42 gives "42"; SQL NULL
    // gives null rather than the string "null".
    return lastReadValue == null ? null : String.valueOf(lastReadValue);
  }

  @Override
  public String getString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "getBoolean(" + columnIndex
          + ")");
    getObject(columnIndex);
    // SQL NULL yields false as JDBC getters return for null; any other value is unboxed as a
    // Boolean.
    if (null == lastReadValue)
      return false;
    return (Boolean) lastReadValue;
  }

  @Override
  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "getByte(" + columnIndex + ")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return 0;
    // A Byte is returned as is; any other type goes through its text to Byte.parseByte, e.g. the
    // string "12" gives 12, while text outside -128..127 or not a whole number makes parseByte
    // throw NumberFormatException.
    if (lastReadValue instanceof Byte)
      return (Byte) lastReadValue;
    if (null != logger)
      logger.warning("Last resort casting "
          + lastReadValue.getClass().getName() + " to Byte in col "
          + columnIndex);
    return Byte.parseByte(lastReadValue.toString());
  }

  @Override
  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  @Override
  public int getInt(int columnIndex) throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "getInt(" + columnIndex + ")");
    getObject(columnIndex);
    // SQL NULL gives 0; wasNull() then tells a true zero from a null.
    if (null == lastReadValue)
      return 0;
    // Integer, Short and Byte widen directly. Other types fall through to parsing their text: a
    // Long 42 becomes "42" and then 42, while a Double 4.0 becomes "4.0", which parseInt rejects
    // with NumberFormatException.
    if (lastReadValue instanceof Integer)
      return (Integer) lastReadValue;
    if (lastReadValue instanceof Short)
      return (Short) lastReadValue;
    if (lastReadValue instanceof Byte)
      return (Byte) lastReadValue;
    if (null != logger)
      logger.warning("Last resort casting "
          + lastReadValue.getClass().getName() + " to int in col "
          + columnIndex);
    return Integer.parseInt(lastReadValue.toString());
  }

  @Override
  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  @Override
  public long getLong(int columnIndex) throws SQLException {
    if (null != logger)
      logger.entering(this.getClass().getName(), "getLong(" + columnIndex + ")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return 0;
    // Same ladder as getInt plus Long: Long, Integer, Short and Byte widen directly; other types,
    // such as a BigInteger, are parsed from their text by Long.parseLong.
    if (lastReadValue instanceof Long)
      return (Long) lastReadValue;
    if (lastReadValue instanceof Integer)
      return (Integer) lastReadValue;
    if (lastReadValue instanceof Short)
      return (Short) lastReadValue;
    if (lastReadValue instanceof Byte)
      return (Byte) lastReadValue;
    if (null != logger )
      logger.warning("Last resort casting "
          + lastReadValue.getClass().getName() + " to long in col "
          + columnIndex);
    return Long.parseLong(lastReadValue.toString());
  }

  @Override
  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException {
    if (null != logger )
      logger.entering(this.getClass().getName(), "getFloat(" + columnIndex
          + ")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return 0;
    // A Float is returned directly and a Double is narrowed below; other types are parsed from
    // text, e.g. Integer 3 gives "3" and then 3.0f.
    if (lastReadValue instanceof Float)
      return (Float) lastReadValue;
    if (lastReadValue instanceof Double) {
      if (null != logger)
        logger.warning("Possible accuracy loss casting double to float in col "
            + columnIndex);
      // Narrowing rounds to the nearest float, e.g. the double 0.1 becomes the float nearest 0.1;
      // doubles beyond the float range become infinity.
      return ((Double)lastReadValue).floatValue();
    }
    if (null != logger)
      logger.warning("Last resort casting "
          + lastReadValue.getClass().getName() + " to float in col "
          + columnIndex);
    return Float.parseFloat(lastReadValue.toString());
  }

  @Override
  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException {
    if (null != logger )
      logger.entering(this.getClass().getName(), "getDoule(" + columnIndex
          + ")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return 0;
    // Double and Float widen directly; anything else goes through Double.parseDouble on its text,
    // e.g. Integer 3 gives 3.0.
    if (lastReadValue instanceof Double)
      return (Double) lastReadValue;
    if (lastReadValue instanceof Float)
      return (Float) lastReadValue;
    if (null != logger )
      logger.warning("Last resort casting "
          + lastReadValue.getClass().getName() + " to double in col "
          + columnIndex);
    return Double.parseDouble(lastReadValue.toString());
  }

  @Override
  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  @Override
  public short getShort(int columnIndex) throws SQLException {
    if (null != logger )
      logger.entering(this.getClass().getName(), "getShort(" + columnIndex
          + ")");
    getObject(columnIndex);
    // SQL NULL gives 0; any other value is unboxed as a Short, with no widening or parsing ladder
    // as in getInt.
    if (null == lastReadValue)
      return 0;
    return (Short) lastReadValue;
  }

  @Override
  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }
  
  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    if (null != logger )
      logger.entering(this.getClass().getName(), "getTimestamp(" + columnIndex+")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return null;
    // Timestamp is tested first because it is itself a java.util.Date; the later branches would
    // otherwise wrap it in a new Timestamp. java.sql.Date and other java.util.Date values become a
    // new Timestamp holding the same milliseconds.
    if(lastReadValue instanceof Timestamp)
      return (Timestamp) lastReadValue;
    if(lastReadValue instanceof java.sql.Date)
      return new Timestamp(((java.sql.Date) lastReadValue).getTime());
    if(lastReadValue instanceof java.util.Date)
      return new Timestamp(((java.util.Date) lastReadValue).getTime());
    // An unsupported type is logged and gives null, the same result as SQL NULL, but wasNull()
    // reports false because lastReadValue is not null.
    if (null != logger )
      logger.severe(lastReadValue.getClass().getName()+
          " is not supported with getTimestamp()");
    return null;
  }

  @Override
  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal)
      throws SQLException {
    // The Calendar is not consulted; the value is read exactly as getTimestamp(int) reads it.
    if (null != logger )
      logger.warning("Ignoring Calendar");
    return getTimestamp(columnIndex);
  }

  @Override
  public Timestamp getTimestamp(String columnLabel, Calendar cal)
      throws SQLException {
    return getTimestamp(findColumn(columnLabel), cal);
  }

  @Override
  public TimeInterval getTime(int columnIndex) throws SQLException {
    if (null != logger )
      logger.entering(this.getClass().getName(), "getTime(" + columnIndex+")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return null;
    // Time is tested before java.util.Date so a Time value is wrapped directly; other
    // java.util.Date values, Timestamp and java.sql.Date included, pass only their millisecond
    // value to TimeInterval.
    if(lastReadValue instanceof java.sql.Time)
      return new TimeInterval((java.sql.Time) lastReadValue);
    if(lastReadValue instanceof java.util.Date)
      return new TimeInterval(((java.util.Date) lastReadValue).getTime());
    // As with getTimestamp, an unsupported type gives null while wasNull() reports false.
    if (null != logger )
      logger.severe(lastReadValue.getClass().getName()+
          " is not supported with getTime()");
    return null;
  }

  @Override
  public Time getTime(String columnLabel) throws SQLException {
    // Returns whatever getTime(int) produces, a TimeInterval or null.
    return getTime(findColumn(columnLabel));
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    // Calendar ignored after a warning; same result as getTime(int).
    if (null != logger )
      logger.warning("Ignoring Calendar");
    return getTime(columnIndex);
  }

  @Override
  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    return getTime(findColumn(columnLabel),cal);
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException {
    if (null != logger )
      logger.entering(this.getClass().getName(), "getDate(" + columnIndex+")");
    getObject(columnIndex);
    if (null == lastReadValue)
      return null;
    // A java.sql.Date is returned unchanged; a Timestamp or other java.util.Date becomes a new
    // java.sql.Date with its millisecond value copied unchanged.
    if(lastReadValue instanceof java.sql.Date)
      return (java.sql.Date) lastReadValue;
    if(lastReadValue instanceof java.util.Date)
      return new java.sql.Date(((java.util.Date) lastReadValue).getTime());
    // Unsupported types are logged and give null, with wasNull() reporting false.
    if (null != logger )
      logger.severe(lastReadValue.getClass().getName()+
          " not supported with getDate().");
    return null;
  }

  @Override
  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  @Override
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    // Calendar ignored after a warning; same result as getDate(int).
    if(null!=logger)
    	logger.warning("Ignoring Calendar");
    return getDate(columnIndex);
  }

  @Override
  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return  getDate(findColumn(columnLabel), cal);
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // Returns the number, types and properties of this ResultSet's columns
    if (isClosed())
      throw new SQLException("Result set is closed.");
	    // The metadata object receives this result set and its logger; an InternalException during
	    // construction is wrapped as the cause, unlike next() and getObject(), which keep only the
	    // message.
	    try {
			return new ResultSetMetaDataImpl(this, logger);
		} catch (InternalException iEx) {
			throw new SQLException(iEx);
		}
  }

  
  @Override
  public void clearWarnings() throws SQLException {
	  // No warnings are recorded by this class, so there is nothing to clear; getWarnings() always
	  // returns null.
	  if(null != logger)
		  logger.warning("ResultSet#clearWarnings() is not supported by PI JDBC Driver.");
  }

  @Override
  public synchronized void close() throws SQLException {
    if (null != dataReader) {
    	 try {
			dataReader.close();
		} catch (InternalException iEx) {
			throw new SQLException("Could not close result set. Error: "+iEx.getMessage());
		}
      dataReader = null;
      if (null != logger)
        logger.finest(toString() + " closed");
    }
  }



  @Override
  public boolean isClosed() throws SQLException {
    // True after close() or when the set was constructed without a reader.
    return dataReader == null;

  }

@Override
public Array getArray(int columnIndex) throws SQLException {
	// getArray, getBlob, getClob, getNClob, getNString, getRowId, getSQLXML, getURL and
	// getUnicodeStream throw SQLFeatureNotSupportedException without checking for closure.
	throw new SQLFeatureNotSupportedException("ResultSet#getArray(int) is not supported by PI JDBC Driver. Consider using getObject(int)");
}

@Override
public Array getArray(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getArray(String) is not supported by PI JDBC Driver. Consider using getObject(String)");
}

@Override
public InputStream getAsciiStream(int columnIndex) throws SQLException {
	// The stream and BigDecimal getters check closure first, so on a closed set they throw a plain
	// SQLException instead of SQLFeatureNotSupportedException.
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getAsciiStream(int) is not supported by PI JDBC Driver. Consider using getString(int)");
	throw new SQLFeatureNotSupportedException("ResultSet#getAsciiStream(int) is not supported by PI JDBC Driver.");
}

@Override
public InputStream getAsciiStream(String columnLabel) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getAsciiStream(String) is not supported by PI JDBC Driver. Consider using getString(String)");
	throw new SQLFeatureNotSupportedException("ResultSet#getAsciiStream(String) is not supported by PI JDBC Driver.");
}

@Override
public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getBigDecimal(int) is not supported by PI JDBC Driver.");
	throw new SQLFeatureNotSupportedException("ResultSet#getBigDecimal(int) is not supported by PI JDBC Driver.");
}

@Override
public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getBigDecimal(String) is not supported by PI JDBC Driver.");
	throw new SQLFeatureNotSupportedException("ResultSet#getBigDecimal(String) is not supported by PI JDBC Driver.");
}

/**
 * @deprecated Deprecated in Interface ResultSet
 * @see java.sql.ResultSet#getBigDecimal(int, int)
 */
@Deprecated @Override
public BigDecimal getBigDecimal(int columnIndex, int scale)
		throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getBigDecimal(int, int) is not supported by PI JDBC Driver.");
}


/**
 * @deprecated  Deprecated in Interface ResultSet
 * @see java.sql.ResultSet#getBigDecimal(java.lang.String, int)
 */
@Deprecated @Override
public BigDecimal getBigDecimal(String columnLabel, int scale)
		throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getBigDecimal(String, int) is not supported by PI JDBC Driver.");
}

@Override
public InputStream getBinaryStream(int columnIndex) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getBinaryStream(int) is not supported by PI JDBC Driver.Consider using getObject(int)");
	throw new SQLFeatureNotSupportedException("ResultSet#getBinaryStream(int) is not supported by PI JDBC Driver.");	
}

@Override
public InputStream getBinaryStream(String columnLabel) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getBinaryStream(String) is not supported by PI JDBC Driver.Consider using getObject(String)");
	throw new SQLFeatureNotSupportedException("ResultSet#getBinaryStream(String) is not supported by PI JDBC Driver.");	
}

@Override
public Blob getBlob(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getBlob(int) is not supported by PI JDBC Driver.Consider using getObject(int)");
}

@Override
public Blob getBlob(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getBlob(String) is not supported by PI JDBC Driver.Consider using getObject(String)");
}

@Override
public byte[] getBytes(int columnIndex) throws SQLException {
    // Only a byte[] value is returned, as the same array object held in lastReadValue, with no
    // copy made here; other types are logged and give null.
    getObject(columnIndex);
    if (null == lastReadValue)
      return null;
    if(lastReadValue instanceof byte[])
      return (byte[]) lastReadValue;
    if (null != logger )
      logger.warning("getBytes() not applicable to data type "
          +lastReadValue.getClass().getSimpleName());
    return null;
}

@Override
public byte[] getBytes(String columnLabel) throws SQLException {
	return getBytes(findColumn(columnLabel));
}

@Override
public Reader getCharacterStream(int columnIndex) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null!=logger)
		logger.warning("ResultSet#getCharacterStream(int) is not supported by PI JDBC Driver. Consider using getObject(int)");
	throw new SQLFeatureNotSupportedException("ResultSet#getCharacterStream(int) is not supported by PI JDBC Driver.");
}

@Override
public Reader getCharacterStream(String columnLabel) throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null!=logger)
		logger.warning("ResultSet#getCharacterStream(String) is not supported by PI JDBC Driver. Consider using getObject(String)");
	throw new SQLFeatureNotSupportedException("ResultSet#getCharacterStream(String) is not supported by PI JDBC Driver.");
}

@Override
public Clob getClob(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getClob(int) is not supported by PI JDBC Driver. Consider using getObject(int)");
}

@Override
public Clob getClob(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getClob(String) is not supported by PI JDBC Driver. Consider using getObject(String)");
}

@Override
public Reader getNCharacterStream(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getNCharacterStream(int) is not supported by PI JDBC Driver. Consider using getObject(int)");
}

@Override
public Reader getNCharacterStream(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getNCharacterStream(String) is not supported by PI JDBC Driver. Consider using getObject(String)");
}

@Override
public NClob getNClob(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getNClob(int) is not supported by PI JDBC Driver. Consider using getObject(int)");
}

@Override
public NClob getNClob(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getNClob(String) is not supported by PI JDBC Driver. Consider using getObject(String)");
}

@Override
public String getNString(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getNString(int) is not supported by PI JDBC Driver. Consider using getString(int)");
}

@Override
public String getNString(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getNString(String) is not supported by PI JDBC Driver. Consider using getString(String)");
}

@Override
public RowId getRowId(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getRowId(int) is not supported by PI JDBC Driver.");
}

@Override
public RowId getRowId(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getRowId(String) is not supported by PI JDBC Driver.");
}

@Override
public SQLXML getSQLXML(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getSQLXML(int) is not supported by PI JDBC Driver.");
}

@Override
public SQLXML getSQLXML(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getSQLXML(String) is not supported by PI JDBC Driver.");
}

@Override
public Statement getStatement() throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	// This is null when the second constructor was given a null statement with a reader.
	return this.parent;
}

@Override
public URL getURL(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getURL(int) is not supported by PI JDBC Driver. Consider using getString(int)");
}

@Override
public URL getURL(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getURL(String) is not supported by PI JDBC Driver. Consider using getString(String)");
}

/**
 * @deprecated Deprecated in Interface ResultSet
 * @see java.sql.ResultSet#getUnicodeStream(int)
 */
@Deprecated @Override
public InputStream getUnicodeStream(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getUnicodeStream(int) is not supported by PI JDBC Driver. Consider using getString(int)");
}

/**
 * @deprecated Deprecated in Interface ResultSet
 * @see java.sql.ResultSet#getUnicodeStream(java.lang.String)
 */
@Deprecated @Override
public InputStream getUnicodeStream(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getUnicodeStream(String) is not supported by PI JDBC Driver. Consider using getString(String)");
}

@Override
public SQLWarning getWarnings() throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	if(null != logger)
		logger.warning("ResultSet#getWarnings() is not supported by PI JDBC Driver.");
	// Logs and returns null; no warning chain is kept.
	return null;
}

@Override
public void cancelRowUpdates() throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#cancelRowUpdates() is not supported by PI JDBC Driver.");
}

@Override
public void deleteRow() throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#deleteRow() is not supported by PI JDBC Driver.");
}

@Override
public int getConcurrency() throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	// Concurrency is not tracked here; the creating statement's setting is reported.
	return parent.getResultSetConcurrency();
}

@Override
public String getCursorName() throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getCursorName() is not supported by PI JDBC Driver.");
}

@Override
public int getFetchDirection() throws SQLException {
	if (isClosed())
        throw new SQLException("Result set is closed.");
	// Reports the statement's direction; setFetchDirection below never changes it.
	return parent.getFetchDirection();
}

@Override
public void setFetchDirection(int direction) throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	// The direction is only validated, not stored. On a TYPE_FORWARD_ONLY set FETCH_REVERSE
	// throws, while FETCH_FORWARD is accepted; on other types any value is accepted and ignored.
	if(getType() == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD)
		throw new SQLException("FETCH_FORWARD is the only supported option.");	
}

@Override
public int getFetchSize() throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	return this.fetchSize;	
}

@Override
public void setFetchSize(int size) throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	// Negative sizes are rejected before any other handling.
	if(size < 0)
		throw new SQLException("The fetch size must be at least 0.");
	// A size of at least the minimum is recorded and passed on, e.g. 50 makes getFetchSize()
	// return 50 and calls dataReader.setFetchSize(50).
	if(size >= MINIMUM_FETCHSIZE) {
		this.fetchSize = size;
		dataReader.setFetchSize(size);
	} else if(null != logger) {
		logger.warning("Minimum fetchSize is "
				+MINIMUM_FETCHSIZE
				+", FetchSize was set to minimum instead of "+size );
	}
}

@Override
public int getHoldability() throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	return parent.getResultSetHoldability();
}

@Override
public Ref getRef(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getRef(int) is not supported by PI JDBC Driver.");
}

@Override
public Ref getRef(String columnLabel) throws SQLException {
	throw new SQLFeatureNotSupportedException("ResultSet#getRef(String) is not supported by PI JDBC Driver.");
}

@Override
public int getType() throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	// Supplied by the statement; setFetchDirection uses it to decide whether a direction is
	// allowed.
	return parent.getResultSetType();
}

@Override
public void insertRow() throws SQLException {
	// Insert-row navigation is rejected with a plain SQLException, since rows can be neither
	// inserted nor edited.
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void moveToCurrentRow() throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void moveToInsertRow() throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

/**
 * previous(), refreshRow() and relative(int) throw like the other scrolling methods; next() is the
 * only way to move.
 */
@Override
public boolean previous() throws SQLException {
	throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
}

@Override
public void refreshRow() throws SQLException {
	throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
}

@Override
public boolean relative(int rows) throws SQLException {
	throw new SQLException("Result set type is TYPE_FORWARD_ONLY.");
}

@Override
public boolean rowDeleted() throws SQLException {
	// While open these report false, since no row can change through this result set.
	if(isClosed())
		throw new SQLException("Result set is closed.");
	return false;
}

@Override
public boolean rowInserted() throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	return false;
}

@Override
public boolean rowUpdated() throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	return false;
}

@Override
public void updateArray(int columnIndex, Array value) throws SQLException {
	// Every update method from here down throws the same read-only SQLException whatever its
	// arguments, without first checking for closure.
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateArray(String columnLabel, Array value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateAsciiStream(int columnIndex, InputStream value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateAsciiStream(String columnLabel, InputStream value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateAsciiStream(int columnIndex, InputStream value, int length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateAsciiStream(String columnLabel, InputStream value, int length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateAsciiStream(int columnIndex, InputStream value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateAsciiStream(String columnLabel, InputStream value,
		long length) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBigDecimal(int columnIndex, BigDecimal value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBigDecimal(String columnLabel, BigDecimal value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBinaryStream(int columnIndex, InputStream value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBinaryStream(String columnLabel, InputStream value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBinaryStream(int columnIndex, InputStream value, int length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBinaryStream(String columnLabel, InputStream value,
		int length) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBinaryStream(int columnIndex, InputStream value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBinaryStream(String columnLabel, InputStream value,
		long length) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBlob(int columnIndex, Blob value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBlob(String columnLabel, Blob value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBlob(int columnIndex, InputStream value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBlob(String columnLabel, InputStream value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBlob(int columnIndex, InputStream value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBlob(String columnLabel, InputStream value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBoolean(int columnIndex, boolean value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBoolean(String columnLabel, boolean value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateByte(int columnIndex, byte value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateByte(String columnLabel, byte value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBytes(int columnIndex, byte[] value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateBytes(String columnLabel, byte[] value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateCharacterStream(int columnIndex, Reader value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateCharacterStream(String columnLabel, Reader value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateCharacterStream(int columnIndex, Reader value, int length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateCharacterStream(String columnLabel, Reader value, int length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateCharacterStream(int columnIndex, Reader value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateCharacterStream(String columnLabel, Reader value,
		long length) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateClob(int columnIndex, Clob value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateClob(String columnLabel, Clob value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateClob(int columnIndex, Reader value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateClob(String columnLabel, Reader value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateClob(int columnIndex, Reader value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateClob(String columnLabel, Reader value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateDate(int columnIndex, Date value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateDate(String columnLabel, Date value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateDouble(int columnIndex, double value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateDouble(String columnLabel, double value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateFloat(int columnIndex, float value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateFloat(String columnLabel, float value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateInt(int columnIndex, int value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateInt(String columnLabel, int value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateLong(int columnIndex, long value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateLong(String columnLabel, long value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNCharacterStream(int columnIndex, Reader value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNCharacterStream(String columnLabel, Reader value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNCharacterStream(int columnIndex, Reader value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNCharacterStream(String columnLabel, Reader value,
		long length) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNClob(int columnIndex, NClob value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNClob(String columnLabel, NClob value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNClob(int columnIndex, Reader value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNClob(String columnLabel, Reader value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNClob(int columnIndex, Reader value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNClob(String columnLabel, Reader value, long length)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNString(int columnIndex, String value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNString(String columnLabel, String value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

/**
 * updateNull is rejected too; with no insert row and no editable current row there is nothing to
 * set to null.
 */
@Override
public void updateNull(int columnIndex) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateNull(String columnLabel) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateObject(int columnIndex, Object value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateObject(String columnLabel, Object value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateObject(int columnIndex, Object value, int scaleOrLength)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateObject(String columnLabel, Object value, int scaleOrLength)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateRef(int columnIndex, Ref value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateRef(String columnLabel, Ref value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateRow() throws SQLException {
	// updateRow has no pending changes to write, since each column update method throws before
	// storing anything.
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateRowId(int columnIndex, RowId value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateRowId(String columnLabel, RowId value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateSQLXML(int columnIndex, SQLXML value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateSQLXML(String columnLabel, SQLXML value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateShort(int columnIndex, short value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateShort(String columnLabel, short value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateString(int columnIndex, String value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateString(String columnLabel, String value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateTime(int columnIndex, Time value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateTime(String columnLabel, Time value) throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateTimestamp(int columnIndex, Timestamp value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public void updateTimestamp(String columnLabel, Timestamp value)
		throws SQLException {
	throw new SQLException("Result set concurrency is CONCUR_READ_ONLY.");
}

@Override
public boolean wasNull() throws SQLException {
	if(isClosed())
		throw new SQLException("Result set is closed.");
	// Answers for the latest successful getObject(int), called directly or through any converting
	// getter. Before any read lastReadValue is null, so this returns true; after getInt on a NULL
	// column it returns true while getInt returned 0.
	return (lastReadValue == null);
}

@Override
public boolean isWrapperFor(Class<?> iface) throws SQLException {
	if(null != logger)
		logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSet.");
	
	// True when iface is this class or any of its supertypes or interfaces, e.g. ResultSet.class
	// or Object.class; a null iface gives false.
	if(iface != null){
		return iface.isAssignableFrom(this.getClass());
	}
	return false;
}

@Override
public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this object cast to iface when isWrapperFor agrees; no inner object is unwrapped.
    if(isWrapperFor(iface)){
		return iface.cast(this);
	}
	throw new SQLException("Cannot unwrap to "+iface.getCanonicalName()
			+". Do you mean "+super.getClass().getCanonicalName()+" instead?");
}

@Override
public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
	// SQL NULL gives null for any requested type.
	getObject(columnIndex);
	if(lastReadValue == null)
		return null;
	try {
		// Class.cast returns the same object when it is an instance of type, e.g. an Integer
		// requested as Number; otherwise it throws ClassCastException, caught below.
		return type.cast(lastReadValue);
	} catch (Throwable t) {
		// Only String gets a fallback, through toString, e.g. Integer 5 requested as String gives
		// "5"; Integer 5 requested as Long throws an SQLException, with no numeric conversion.
		if(type.equals(String.class)){
			return type.cast(lastReadValue.toString());
		}
		throw new SQLException("getObject() cannot convert "+lastReadValue.getClass().getName()+" to "
				+ type.getName());
	}
}

@Override
public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
	// The label is resolved to an index, then the typed lookup above applies.
	return getObject(findColumn(columnLabel), type);
}

}
