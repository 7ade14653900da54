/*
 * Holds a table built in memory on the client, with columns declared first through addColumn and
 * values then written cell by cell through putData. The JDBC cursor methods move curRow over the
 * stored rows, using the beforeFirst, afterLast and lastReadValue fields inherited from the
 * superclass. Column names and types live in two parallel vectors indexed from zero, while
 * findColumn and getObject use one-based column numbers as JDBC does. getMetaData builds a single
 * metadata object on first call, and that object reads these fields directly, so columns added
 * afterwards still show through it. create builds an empty instance whose columns are all NVARCHAR
 * and marks it open.
 */
package com.ralvaria.jdbc;

import com.ralvaria.direct_rdsa.DirectConnection;
import com.ralvaria.internals.InternalException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * 
 * An internal (client side) ResultSet holding data that is filled in locally.
 *
 */
class InternalResultSet extends ResultSetImpl {
	/**
	 * Written into log messages and reported by the metadata as the table name.
	 */
	String name;
	/**
	 * Each element is one row whose array length is the value of cols at the moment that row was
	 * appended.
	 */
	Vector<Object[]> internalData = null;
	private InternalResultSetMetaData irmd = null;
	private DirectConnection connection;
	Vector<String> columns = null;
	Vector<Integer> columntypes = null;
	/**
	 * rows counts appended rows, and cols counts declared columns; both start at zero.
	 */
	int rows;
	int cols;
	private boolean closed;

	InternalResultSet(String name, Logger logger, DirectConnection con) {
		super(logger);
		this.name = name;
		this.connection = con;
		logger.finest(name+" - Constructor");
		rows = 0;
		cols = 0;		
	}

	static InternalResultSet create(String[] cols, Logger log, DirectConnection con) {
		InternalResultSet empty = new InternalResultSet("Empty_Internal",log, con);
		for (String name : cols) {
			empty.addColumn(name);
		}
		empty.closed = false;
		return empty;
	}

	 DirectConnection getConnection() {
		return this.connection;
	}

	int addColumn(String name) {
		return addColumn(name, Types.NVARCHAR);
	 }
	
	 
	 /**
	  * Appends to both parallel vectors together, so index i of columns always pairs with index i
	  * of columntypes. The return is the new column count, which is also the one-based number of
	  * the column just added; the third call returns 3.
	  */
	 int addColumn(String name, int type) {
		 if (this.columns == null) {columns = new Vector<String>();}
		 if (this.columntypes == null) { columntypes = new Vector<Integer>();}
		 columns.add(name);
		 columntypes.add(type);
		 this.cols += 1;
		 return this.cols;
	 }
	 
	 
	/**
	 * Stores a value; a row index equal to the current row count appends a new row.
	 */
	boolean putData(int row, int col, Object value) {
		// Rows can only grow one at a time. With rows=2, putData(2,0,x) appends a row of cols
		// nulls, makes rows 3 and returns the result of the add, putData(1,0,x) overwrites a cell
		// and returns true, and putData(3,0,x) returns false. A column index outside 0..cols-1
		// also returns false.
		boolean result;
		if (internalData==null) {
			 internalData = new Vector<Object[]>();
			 rows = 0;
		}
		if (row<0 || row>rows) {return false;}
		if (col<0 || col>=cols) {return false;}
		if (row==rows) {
			Object[] newrow = new Object[cols];
			result = internalData.add(newrow);
			rows ++;
			// A freshly added row means the cursor is no longer past the end.
			afterLast = false;
		} else result = true;
		internalData.elementAt(row)[col] = value;	
		return result;
	}
	
	/**
	 * The metadata object is created once and reused, and an InternalException from its
	 * constructor is rethrown wrapped in an SQLException.
	 */
	public InternalResultSetMetaData getMetaData() throws SQLException {
		if (this.irmd==null) {
			logger.finest(name+" - new MetaData");
			try {
				irmd = new InternalResultSetMetaData(this,logger);
			} catch (InternalException iEx) {
				throw new SQLException(iEx);
			}
		} 
		return this.irmd;
	}
	
	/**
	 * Only the flag changes and the stored rows are kept, so a later beforeFirst can reopen the
	 * set.
	 */
	public void close() throws SQLException {
		if (closed) logger.finest("Was closed already"); 
		else logger.fine("Closing "+this.name);
		this.closed = true;
	}

	public boolean isClosed() throws SQLException {
		logger.finest(this.name+(closed?" is closed":" not closed"));
		return closed;
	}

	/**
	 * The row is compared with rows as a zero-based index. With rows=3, absolute(2) sets curRow to
	 * 2, while absolute(3) sets afterLast and returns false, leaving curRow as it was. A negative
	 * row sets beforeFirst and also stores that negative value in curRow.
	 */
	public boolean absolute(int row) throws SQLException {
		logger.finest(this.name+" - Nav absolute to row "+row);
		if (row<rows) {
			if (row<0) beforeFirst=true; else beforeFirst=false;
			this.curRow = row;
			afterLast=false;
			return true;
		} else {
			afterLast=true;
			return false;
		}

	}

		
	public void afterLast() throws SQLException {
		this.afterLast = true;
	}

	public void beforeFirst() throws SQLException {
		this.logger.finest(this.name+" - beforefirst() of "+this.rows+" rows");
		if (this.closed) {
			logger.warning("InternalResultSet is closed. We reopen it implicitly.");
			this.closed=false;
		}
		beforeFirst = true;
		curRow = -1;
		// With no rows the cursor counts as both before the first row and after the last.
		afterLast=(rows<=0);
	}

	public boolean first() throws SQLException {
		this.logger.finest(this.name+" - first() of "+this.rows+" rows");
		// beforeFirst is cleared even when there are no rows, and in that case curRow is left
		// unchanged.
		beforeFirst = false;
		if (rows>0) {
			curRow = 0;
			afterLast = false;
			return true;
		}
		return false;
	}

	public boolean next() throws SQLException {
		this.logger.finest(this.name+" - next() row after "+this.curRow);
		// The first call after beforeFirst lands on row 0 through first() rather than incrementing
		// curRow.
		if (beforeFirst) {
			return first();
		}
		// With rows=2 and curRow=1 this sets afterLast, returns false and leaves curRow at 1.
		this.afterLast= (curRow>=rows-1);
		if (!this.afterLast) curRow += 1;
		else {logger.finest(this.name+" - reached afterlast at row "+this.curRow);}
		return !this.afterLast;
	}

	public boolean last() throws SQLException {
		this.logger.finest(this.name+" - last() jumps to row "+(this.rows-1));
		if (rows>0) {
			return absolute(rows-1);
		}
		return false;
	}

	public boolean wasNull() throws SQLException {
		// getObject keeps the value it read in lastReadValue.
		return lastReadValue == null;
	}

	/**
	 * Matching ignores case and the first matching column wins; the result is one-based.
	 */
	public int findColumn(String columnName) throws SQLException {
		for (int i=0; i<cols; i++) {
			if ((columns.elementAt(i)).equalsIgnoreCase(columnName)) return i+1; 
		}
		throw new SQLException("Column Name "+columnName+" not found");
	}

	@Override
	public Object getObject(int col) throws SQLException {
		if (internalData==null) {
			throw new SQLException("Invalid internal data.");
		}
		// curRow must point at a stored row, so reading before next() or first(), while curRow is
		// -1, throws.
		if ((curRow < 0) || (curRow >= internalData.size())) {
			throw new SQLException("Invalid row.");
		}
		Object[] row = internalData.elementAt(curRow);
		// A null row returns null without updating lastReadValue, so wasNull reports the previous
		// read.
		if (row==null) {
			return null;
		}
		if ((col < 1) || (col > row.length)) {
			throw new SQLException("Column index out of range.");
		}
		super.lastReadValue = row[col-1];
		return super.lastReadValue;
	}

}
