package com.ralvaria.jdbc2;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Implementation of a JDBC PooledConnection
 */
public class PooledConnectionPIJDBC implements PooledConnection
{ 
	/**
	 * Holds the parent itself, so later setter calls on it affect connections opened afterwards.
	 */
	private PIJDBCDataSource ds;
	private String user;
	private String pwd;
	// The connections opened through the parent, closed with this pooled connection.
	private final List<Connection> connections = new ArrayList<Connection>();

	/**
	 *  Connections are obtained through PIJDBCDataSource.getConnection(user, password) of the parent.
	 * @param parent  the parent data source
	 * @param userName 
	 * @param password
	 */
	protected PooledConnectionPIJDBC(PIJDBCDataSource parent, String userName, String password)
	{ ds = parent;
	user = userName;
	pwd = password;
	}

	/**
	 * Every call opens a new connection through the parent, using the credentials captured at
	 * construction.
	 */
	@Override
	public Connection getConnection() throws SQLException
	{ Connection connection = ds.getConnection(user, pwd);
	connections.add(connection);
	return connection;
	}

	@Override
	public void close() throws SQLException 
	{ for (Connection connection : connections)
		connection.close();
	connections.clear();
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) 
	{
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) 
	{
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) 
	{
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) 
	{
	}

}
