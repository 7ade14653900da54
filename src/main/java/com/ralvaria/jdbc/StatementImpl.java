package com.ralvaria.jdbc;

import com.ralvaria.direct_rdsa.DirectCommand;
import com.ralvaria.direct_rdsa.DirectResult;
import com.ralvaria.internals.InternalException;
import com.ralvaria.rdsa2.CommandKind;
import com.ralvaria.rdsa2.Parameters;
import com.ralvaria.rdsa2.ValidCommandResult;
import com.ralvaria.rdsa2.remote.ProviderType;

import java.net.ConnectException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.logging.Logger;

/**
 * Statement implementation.
 */
class StatementImpl implements Statement {
	/**
	 * Used as the initial fetch size and as the fallback when setFetchSize(0) is called.
	 */
	public static final int FETCH_SIZE_DEFAULT = 10;
	protected final Logger logger;
	int resultSetType;
	int resultSetConcurrency;
	int resultSetHoldability;
	int fetchSize;
	/**
	 * True when no result is waiting. getResultSet() and getUpdateCount() each hand out the
	 * pending result once and then set this flag.
	 */
	boolean noMoreResults;    
	String cursorName = null;
	/**
	 * The *Internal execute methods read the query from this field, not from a parameter, so it
	 * must be assigned before they are called.
	 */
	String queryString;
	// Quick access without using directCommand and directCommand.get...
	// Type of statement as returned by the server (CommandKind)
	int statementCategory;
    // Used for being able to stop the query from the separated
    // direct connection
    public DirectCommand directCommand;
    // active result set
    protected ResultSet resultSet;
    // update count
    protected int updateCount;    
	// Parent connection
	private ConnectionImpl connection;
	// Statement Language
	private final String language;
	
    /**
     * Order matters here. getStatementLanguage() reads connection, so connection is assigned
     * first. DirectCommand needs the language, so it is created last.
     */
    StatementImpl(ConnectionImpl connectionImpl) {
    	// Parent: Connection
        connection = connectionImpl;
		// Logger
		logger = connectionImpl.getLogger();
		// Parameter initialization
		resultSetType = ResultSet.TYPE_FORWARD_ONLY;
		// Together with the forward-only type, these are the only values this class assigns. The
		// matching getters report them as set here.
		resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
		resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;
		fetchSize = FETCH_SIZE_DEFAULT;
		// Nothing is pending until the first execute.
		noMoreResults = true;
		resultSet = null;
		// Statement Language depends on provider
		language = getStatementLanguage();
		// DirectCommand
        directCommand = new DirectCommand(connectionImpl.getDirectConnection(), language);
        // Zero means the current statement's kind is not known yet. The catch blocks in
        // executeQueryInternal and executeUpdateInternal skip the statement-kind check while it is zero.
        statementCategory = 0;        
    }

    /**
     * Both PI OLE DB provider types use their own SQL dialect name. Every other provider gets
     * plain "SQL".
     */
    private String getStatementLanguage() {
    	// PI Provider
		return (connection.getDriver().getProviderType() == ProviderType.PiOleDb ||
				connection.getDriver().getProviderType() == ProviderType.PiOleDbEnt) ?
						"PI OLEDB SQL" : "SQL";
	}
    
    /**
     * Closes and forgets the active result set. With no result set open, this does nothing.
     */
    private void closeResultSet() {
		// Already open resultSet?
		if (resultSet != null) {
			// A failure to close is logged at FINEST and swallowed. The reference is cleared
			// either way.
			try {
	        	// Close so that resources can be
				// disposed
	        	resultSet.close();
        	} catch (SQLException se) {
        		// Already closed
        		logger.finest(se.getMessage());        		
        	}
			// Throw away reference
			resultSet = null;
		}    	
    }
    
	/**
     * Sets the query to be canceled.
     *
     * @throws  SQLException 
     * 			When the statement is closed
     */
	@Override
	public void cancel() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
    	logger.fine("Statement#cancel() ");
    	// The stop request goes through the direct command. Its InternalException is rethrown as
    	// the cause of an SQLException.
    	try {
    		directCommand.cancel();          
    	} catch (InternalException iEx) {
            throw new SQLException(iEx);
        }
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#clearBatch()
	 */
	@Override
	public void clearBatch() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		throw new SQLException("Statement#clearBatch() is not implemented yet.");
	}

	/**
	 * This always throws. Only the message differs for prepared statements.
	 */
	@Override
	public void addBatch(String query) throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#AddBatch() does support multiple parameter sets, but just one query.");
		} else {
			throw new SQLException("Statement#addBatch() is not implemented yet.");
		}				
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		throw new SQLException("Statement#executeBatch() is not implemented yet.");		
	}

	@Override
	public long[] executeLargeBatch() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		throw new SQLException("Statement#executeLargeBatch() is not implemented yet.");
	}

	@Override
	public long executeLargeUpdate(String query) throws SQLException {	
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#executeLargeUpdate(String) cannot be called on a PreparedStatement.");
		} else {
			if (logger != null) 
				logger.warning("Statement#executeLargeUpdate(String) (JDBC4.2) is not yet implemented in PI JDBC Driver.");
			return 0;					
		}
	}

	@Override
	public long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		if (logger != null) 
			logger.finest("Statement#executeLargeUpdate(String, int)");
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#executeLargeUpdate(String, int) cannot be called on a PreparedStatement.");
		} else if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
			throw new SQLFeatureNotSupportedException(
					"Statement#executeLargeUpdate(String, int) only supported for NO_GENERATED_KEYS.");
		} else {
			if (logger != null) 
				logger.warning(
						"Statement#executeLargeUpdate(String, int) (JDBC4.2) is not yet implemented in PI JDBC Driver.");
			return 0;					
		}		
	}
	
	@Override
	public long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException {
    	throw new SQLFeatureNotSupportedException( "executeLargeUpdate(String, int[]) is not supported by PI JDBC Driver.");		
	}

	@Override
	public long executeLargeUpdate(String sql, String[] columnNames) throws SQLException {
    	throw new SQLFeatureNotSupportedException( "executeLargeUpdate(String, String[]) is not supported by PI JDBC Driver.");		
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#clearWarnings()
	 */
	@Override
	public void clearWarnings() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		if (logger != null)
			logger.warning("Statement#clearWarnings() is not supported by PI JDBC Driver.");
	}
	
	/**
	 * Closing twice is harmless. isClosed() is defined as directCommand == null, so the second
	 * call only retries closeResultSet().
	 */
	@Override
	public void close() throws SQLException {
		
    	// Close result set to free connection
		closeResultSet();
		// Always dispose all resources
		if (directCommand != null) {
			try {
				// From here on, every method that checks isClosed() throws "Statement is closed."
				directCommand = null;
			}
			catch (Exception iEx) {
				throw new SQLException(iEx.getMessage());
			}
		}		
	}
	
	/* (non-Javadoc)
	 * @see java.sql.Statement#execute(java.lang.String)
	 */
	@Override
	public boolean execute(String query) throws SQLException {
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			// The prepared-statement check runs before the closed check. A closed
			// PreparedStatementImpl therefore reports this message instead.
			throw new SQLException("Statement#execute(String) cannot be called on a PreparedStatement.");
		} else {
			// Statement should not be closed
			if (isClosed()) throw new SQLException( "Statement is closed.");
	        // Incoming query should not be null or empty
	        if (query == null || query.isEmpty()) throw new SQLException( "Query cannot be null or empty.");
	        // Send query
	        queryString = query;
			if (logger != null) 
				logger.finest("execute(" + queryString + ")");
	        // A null Parameters means the query is sent without bound values.
	        return executeInternal(null);
			 
		}						
	}

	/**
	 * Runs queryString with any statement kind accepted. Returns true and stores a ResultSetImpl
	 * when the server reports a data query. Otherwise it stores the row count and returns false.
	 */
	protected boolean executeInternal(Parameters parameters) throws SQLException {
        // Clear; an open result set of the last execution is closed first
		closeResultSet();
		noMoreResults = false;
		// direct command query type
		directCommand.setCommandText(queryString);
		// Any statement kind is accepted here
		directCommand.setExpectedStatementCategory(CommandKind.getAllCommandKind());
        try {
        	ValidCommandResult validCommandResult = directCommand.executeQuery(parameters);
        	// The server's classification, not the query text, decides whether a result set or an
        	// update count is produced.
        	statementCategory = directCommand.getStatementCategoryId();
    		if (statementCategory == CommandKind.DataQuery.getId()) {
    			// Data Reader
		        DirectResult dataReader = directCommand.getDataReader(validCommandResult);
				// Associate statement with resultset
	        	resultSet = new ResultSetImpl(this, dataReader);
	        	// True for reader
	        	return true;
    		} else {
    			// rowCount
    			updateCount = directCommand.getUpdateCount(validCommandResult);
    			// False indicates no resultset
    			return false;
    		}
        } catch (InternalException | ConnectException iEx) {
            // Both failure kinds keep their original exception as the cause.
            throw new SQLException(iEx.getMessage(), iEx);
        }	
	}
	
	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		if (logger != null) 
			logger.finest("Statement#execute(String, int)");
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#execute(String, int) cannot be called on a PreparedStatement.");
		} else if (autoGeneratedKeys == Statement.NO_GENERATED_KEYS) {
			// Delegating to execute(String) applies the same closed, null and empty checks.
			return this.execute(sql);					
		} else {
			throw new SQLFeatureNotSupportedException(
					"Statement#execute(String, int) only supported for NO_GENERATED_KEYS.");
		}			
	}
	
	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    	throw new SQLFeatureNotSupportedException(
    			"Statement#execute(String, int[]) is not yet implemented in PI JDBC Driver.");
	}

	@Override
	public boolean execute(String query, String[] colNames) throws SQLException {
    	throw new SQLFeatureNotSupportedException(
    			"Statement#execute(String, String[]) is not yet implemented in PI JDBC Driver.");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#executeQuery(java.lang.String)
	 */
	@Override
    public ResultSet executeQuery(String query) throws SQLException {
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#executeQuery(String) cannot be called on a PreparedStatement.");
		} else {
			// Statement should not be closed
			if (isClosed()) throw new SQLException( "Statement is closed.");
	        // Incoming query should not be null or empty
	        if (query == null || query.isEmpty()) throw new SQLException( "Query cannot be null or empty.");
	        // Send query
		    queryString = query;
			if (logger != null) 
				logger.finest("executeQuery(" + queryString + ")");
			return executeQueryInternal(null);		
		}						
	}	
	
	/**
	 * Accepts only data queries and returns the result set directly. noMoreResults is therefore
	 * set true, so a later getResultSet() returns null instead of handing it out again.
	 */
	protected ResultSet executeQueryInternal(Parameters parameters) throws SQLException {

        // Clear; an open result set of the last execution is closed first
		closeResultSet();
		noMoreResults = true;
		// The kind of an earlier statement must not decide the message of this one's error
		statementCategory = 0;
		// direct command query type set to DataQuery (to throw exceptions if statement type does not match)
		int expectedStatementCategory = CommandKind.DataQuery.getId();
		directCommand.setCommandText(queryString);
		// When executing a select statement make sure result set type is data set
		directCommand.setExpectedStatementCategory(expectedStatementCategory);
        
		try {
        	// Execute query
        	ValidCommandResult validCommandResult = directCommand.executeQuery(parameters);
        	statementCategory = directCommand.getStatementCategoryId();
        	// Data Reader
	        DirectResult dataReader = directCommand.getDataReader(validCommandResult);
			// Associate statement with resultset
        	resultSet = new ResultSetImpl(this, dataReader);
			return resultSet;					
        } catch (InternalException iEx) {
        	// Kinds are tested as bit masks. A known kind that shares no bit with DataQuery means
        	// the statement was valid but was not a select. That case gets a specific message; any
        	// other failure is wrapped as is.
        	if ( statementCategory != 0 ) 
        		if ((expectedStatementCategory & statementCategory) == 0) 
        			throw new SQLException("SQL statement not returning a result set is not possible via executeQuery(query)");
            throw new SQLException(iEx.getMessage(), iEx);
        } catch (ConnectException cEx) {
            throw new SQLException(cEx.getMessage(), cEx);        	
        }		
	}	
	
	/* (non-Javadoc)
	 * @see java.sql.Statement#executeUpdate(java.lang.String)
	 */
	@Override
	public int executeUpdate(String query) throws SQLException {
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#executeUpdate(String) cannot be called on a PreparedStatement.");
		} else {
			// Statement should be open
			if (isClosed()) throw new SQLException( "Statement is closed.");
	        // Incoming query should not be null or empty
	        if (query == null || query.isEmpty()) throw new SQLException( "Query cannot be null or empty.");
	        // Send query
		    queryString = query;
			if (logger != null) 
				logger.finest("executeUpdate(" + queryString + ")");
			return executeUpdateInternal(null);		
		}			
	}
	
	/**
	 * Accepts every kind except select and returns the row count directly. noMoreResults is set
	 * true, so getUpdateCount() afterwards returns -1.
	 */
	protected int executeUpdateInternal(Parameters parameters) throws SQLException {

        // Clear; an open result set of the last execution is closed first
		closeResultSet();
		noMoreResults = true;
		// The kind of an earlier statement must not decide the message of this one's error
		statementCategory = 0;
		// direct command query type set to every kind but select (to throw exceptions if statement type does not match)
		int expectedStatementCategory = CommandKind.getAllCommandKindButSelect();
				
		directCommand.setCommandText(queryString);
		// When executing an update statement make sure no data set is returned
		directCommand.setExpectedStatementCategory(expectedStatementCategory);
	    try {
        	// Execute query
        	ValidCommandResult validCommandResult = directCommand.executeQuery(parameters);
        	statementCategory = directCommand.getStatementCategoryId();
        	// Row count
        	updateCount = directCommand.getUpdateCount(validCommandResult);
        	return updateCount;
        } catch (InternalException iEx) {
        	// A known kind outside the non-select mask means the statement was a select. That case
        	// gets a specific message.
        	if ( statementCategory != 0 ) 
        		if ((expectedStatementCategory & statementCategory) == 0) 
        			throw new SQLException("SQL statement returning a result set is not possible via executeUpdate(query)");
            throw new SQLException(iEx.getMessage(), iEx);
        } catch (ConnectException cEx) {
            throw new SQLException(cEx.getMessage(), cEx);        	
        }		
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		// Statement type depends on child's type
		if (this instanceof PreparedStatementImpl) {
			throw new SQLException("Statement#executeUpdate(String, int) cannot be called on a PreparedStatement.");
		} else if (autoGeneratedKeys == Statement.NO_GENERATED_KEYS) {
			if (logger != null) 
				logger.warning(
					"Statement#executeUpdate(String, int) (JDBC4.2) is not yet implemented in PI JDBC Driver.");			
			return 0;		
		} else {
			throw new SQLFeatureNotSupportedException(
					"Statement#executeUpdate(String, int) only supported for NO_GENERATED_KEYS.");
		}			
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    	throw new SQLFeatureNotSupportedException(
    			"Statement#executeUpdate(String, int[]) is not supported by PI JDBC Driver.");		
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    	throw new SQLFeatureNotSupportedException(
    			"Statement#executeUpdate(java.lang.String, java.lang.String[]) is not supported by PI JDBC Driver.");		
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getConnection()
	 */
	@Override
	public Connection getConnection() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Return parent connection
		return connection;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getFetchDirection()
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Always forward direction
		// It does not change based on statement type
		if (logger != null) 
			logger.finest("Statement#getFetchDirection() -- FORWARD is the only implemented value");
		// Forward is reported no matter what setFetchDirection() received.
		return java.sql.ResultSet.FETCH_FORWARD;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getFetchSize()
	 */
	@Override
	public int getFetchSize() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		return fetchSize;
	}
	
	/* (non-Javadoc)
	 * @see java.sql.Statement#getGeneratedKeys()
	 */
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
    	throw new SQLFeatureNotSupportedException(
    			"Statement#getGeneratedKeys() is not supported by PI JDBC Driver.");		
	}

	@Override
	public long getLargeMaxRows() throws SQLException {
    	if (isClosed()) throw new SQLException( "Statement is closed.");
    	if (logger != null) 
				logger.warning("Statement#getLargeMaxRows() returns default getMaxRows()");
    	// Zero means no limit, matching getMaxRows().
    	return 0;		
	}

	@Override
	public long getLargeUpdateCount() throws SQLException {
    	if (isClosed()) throw new SQLException( "Statement is closed.");
    	if (logger != null) 
				logger.warning("Statement#getLargeUpdateCount() returns getUpdateCount()");		
		// The count is consumed in the same way, so a second call returns -1.
		return getUpdateCount();
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxFieldSize()
	 */
	@Override
	public int getMaxFieldSize() throws SQLException {
    	if (logger != null) 
			logger.warning("Statement#getMaxFieldSize() is not supported by PI JDBC Driver.");
    	return 0;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMaxRows()
	 */
	@Override
	public int getMaxRows() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// No limit
		return 0;		
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMoreResults()
	 */
	@Override
	public boolean getMoreResults() throws SQLException {
		// Closes the result set
		return getMoreResults(Statement.CLOSE_CURRENT_RESULT);		
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getMoreResults(int)
	 */
	@Override
	public boolean getMoreResults(int current) throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		if ((current != Statement.CLOSE_CURRENT_RESULT) && 
			(current != Statement.KEEP_CURRENT_RESULT) &&   
			(current != Statement.CLOSE_ALL_RESULTS)) {
			throw new SQLException( "Invalid statement constant.");
		} else if ((current == Statement.KEEP_CURRENT_RESULT) ||   
				   (current == Statement.CLOSE_ALL_RESULTS)) {
			throw new SQLFeatureNotSupportedException("Multiple open results is not supported.");				
		} else {
			if (logger != null) 
				logger.finest("Statement#getMoreResults(), PI JDBC Driver never returns more than one result.");
			// Only CLOSE_CURRENT_RESULT gets here. The current result set is closed, the current
			// update count is used up, and false is returned because a statement never has a second
			// result.
			closeResultSet();
			noMoreResults = true;
			// Always returns false
			return false;
		}				
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getQueryTimeout()
	 */
	@Override
	public int getQueryTimeout() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// The timeout is held only by the direct command.
		return directCommand.getCommandTimeout();
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSet()
	 */
	@Override
	public ResultSet getResultSet() throws SQLException {
		// Statement should not be closed
		if (isClosed()) throw new SQLException( "Statement is closed.");
    	// The result set is returned only if it is still pending and the last execute() produced a
    	// data query. Any other case gives null.
    	if (( !noMoreResults ) && (statementCategory == CommandKind.DataQuery.getId()))
    	{
    		// Just once
    		noMoreResults = true;
    		return resultSet;
    	}
    	// Return null
    	return null;        
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSetConcurrency()
	 */
	@Override
	public int getResultSetConcurrency() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
        // Concurrency is not implemented yet
        return resultSetConcurrency;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSetHoldability()
	 */
	@Override
	public int getResultSetHoldability() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
        // Holdability is not implemented yet
        return resultSetHoldability;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getResultSetType()
	 */
	@Override
	public int getResultSetType() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Always forward
		// It does not change based on statement type
		return resultSetType;
	}
	
	/* (non-Javadoc)
	 * @see java.sql.Statement#getUpdateCount()
	 */
	@Override
	public int getUpdateCount() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Kinds are bit masks. Any non-select kind counts, and the count is handed out once. After
		// that, or for a select, -1 is returned.
		if ((!noMoreResults) && ((statementCategory & CommandKind.getAllCommandKindButSelect()) != 0)) {
			noMoreResults = true;
			return updateCount;
		}
        return -1;        
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#getWarnings()
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
        if (logger != null) 
				logger.warning("Statement#getWarnings() is not supported by PI JDBC Driver.");
        return null; 
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#isClosed()
	 */
	@Override
	public boolean isClosed() throws SQLException {
		// Closed once the direct command has been released
		if ( directCommand == null )
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#isPoolable()
	 */
	@Override
	public boolean isPoolable() throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		if (logger != null) 
			logger.warning("Statement#isPoolable() is not supported by PI JDBC Driver.");
		// Only false is supported
		return false;
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setCursorName(java.lang.String)
	 */
	@Override
	public void setCursorName(String name) throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
        if (logger != null) 
			logger.warning("Statement#setCursorName(String) is not supported by PI JDBC Driver.");    	    	
        cursorName = name;   
    	throw new SQLFeatureNotSupportedException(
    			"Statement#setCursorName(String) is not supported by PI JDBC Driver.");    	
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setEscapeProcessing(boolean)
	 */
	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		if (logger != null) 
			logger.warning("Statement#setEscapeProcessing(boolean) is not supported by PI JDBC Driver.");
		throw new SQLFeatureNotSupportedException(
				"setEscapeProcessing(boolean) is not supported by PI JDBC Driver.");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setFetchDirection(int)
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// The three JDBC constants are accepted and anything else is rejected. An accepted value
		// still does not change the direction.
		if (( direction != ResultSet.FETCH_FORWARD ) && 
                (direction != ResultSet.FETCH_REVERSE ) &&
                (direction != ResultSet.FETCH_UNKNOWN )) throw new SQLException( "Invalid fetch direction."); 
        if (logger != null) 
			logger.warning("Statement#setFetchDirection(int), only FETCH_FORWARD is supported.");		
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setFetchSize(int)
	 */
	@Override
	public void setFetchSize(int size) throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
		// Should be zero or greater
		if (size < 0 ) throw new SQLException( "The number of rows to fetch must be at least 0.");
		// Apply any positive value; zero falls back to the default
        if (size >= 1)
        {
        	fetchSize = size;
        	directCommand.setFetchSize(size);
        }
        else { 
        	fetchSize = FETCH_SIZE_DEFAULT;
        	directCommand.setFetchSize(fetchSize);
        	logger.warning("Minimum fetchSize is 10, FetchSize was set to minimum instead of " + size);
        }
	}

	@Override
	public void setLargeMaxRows(long max) throws SQLException {
    	if (isClosed()) throw new SQLException( "Statement is closed.");
		// A negative value is rejected. Any other value is accepted and ignored.
		if (max < 0) 
    		throw new SQLException( "The maximum number of rows must be at least 0.");
    	// Ignore the new max row setting
    	if (logger != null) 
			logger.warning("Statement#setLargeMaxRows(long) is ignored");			
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setMaxFieldSize(int)
	 */
	@Override
	public void setMaxFieldSize(int max) throws SQLException {
    	if (isClosed()) throw new SQLException( "Statement is closed.");
		if (max < 0) 
    		throw new SQLException( "The maximum column size must be at least 0.");
	
    	if (logger != null) 
			logger.warning("Statement#setMaxFieldSize(int) is not supported by PI JDBC Driver.");
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setMaxRows(int)
	 */
	@Override
	public void setMaxRows(int max) throws SQLException {
    	if (isClosed()) throw new SQLException( "Statement is closed.");
		if (max < 0) 
    		throw new SQLException( "The maximum number of rows must be at least 0.");    	 
    	if (logger != null) 
				logger.warning("Statement#setMaxRows(int) is not supported by PI JDBC Driver.");					
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setPoolable(boolean)
	 */
	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");
        if (logger != null) 
			logger.severe("Statement#setPoolable(boolean) is not supported by PI JDBC Driver.");			
	}

	/* (non-Javadoc)
	 * @see java.sql.Statement#setQueryTimeout(int)
	 */
	@Override
	public void setQueryTimeout(int second) throws SQLException {
		if (isClosed()) throw new SQLException( "Statement is closed.");

		// Should be zero or greater
		if (second < 0) 
            throw new SQLException( "The query timeout limit must be at least 0.");

        // Log the value for debugging purposes.
		logger.finer("Statement#setQueryTimeout(" + second + ")");

        try
        {
            // Zero is passed through. A failure from the command is rethrown with only its
            // message, without the cause.
            directCommand.setCommandTimeout(second);
        }
        catch (Exception iEx)
        {
        	throw new SQLException(iEx.getMessage());            
        }
	}

	// from Wrapper interface
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
    	logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.Statement.");
    	// A null interface gives false. Any class or interface this runtime class can be assigned
    	// to gives true, for example java.sql.Statement or java.sql.Wrapper.
    	return iface != null ? iface.isAssignableFrom(this.getClass()) : false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
        // Confirm that the target interface is implemented
        if (!isWrapperFor(iface))
        	throw new SQLException( "Cannot unwrap to " + iface.getCanonicalName() + 
        			". Do you mean " + super.getClass().getCanonicalName() + " instead?");

		// The cast holds because isWrapperFor() confirmed that iface is assignable from this
		// class.
		return (T)this;
	}
	
	@Override
	public void closeOnCompletion() throws SQLException {		
        if (isClosed())
        	throw new SQLException( "Statement is closed.");        
        if (logger != null) 
			logger.warning("Statement#closeOnCompletion() (JDBC4.1) is not yet implemented in PI JDBC Driver.");		
	}
	
	@Override
	public boolean isCloseOnCompletion() throws SQLException {
        if (isClosed())
            throw new SQLException( "Statement is closed.");        
        return false;
	}
}
