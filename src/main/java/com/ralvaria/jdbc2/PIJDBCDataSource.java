package com.ralvaria.jdbc2;

import com.ralvaria.jdbc.Driver;
import com.ralvaria.jdbc.PIJDBCDriverPropertyInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * PIJDBCDataSource is a JDBC data source that gives a way 
 * to get Connections to a PI data source. PIJDBCDataSource is intended to be an alternative
 * way to manage connections via the DriverManager. Use the javax.naming.Context Service 
 * to perform lookups via JNDI.
 */
public class PIJDBCDataSource implements DataSource, ConnectionPoolDataSource, Referenceable {
	private int _loginTimeout;
	private String dbURL = null;
	private String dcaMode;
	private String logFile;
	private int logLevel;
	private String description;
	private Boolean trustedConnection;
	private int port;
	private Boolean checkCertificate;
	private Boolean useKeyTab;

	protected PrintWriter logWriter = null;

	/**
	 * Port 0 means no port is sent when connecting.
	 */
	public PIJDBCDataSource(String url) {
		dbURL = url;
		port = 0;
	}

	@Override
	public Connection getConnection() throws SQLException 
	{  return getConnection(null, null);
	}

	@Override
	public Connection getConnection(String user, String password) throws SQLException {
		// Build the connection property list from the credentials and the configured options
		Connection c = null;

		// Only options that were set go into the list: null Booleans, a null DCA mode and port 0
		// are left out.
		Properties plist = new Properties();
		if (user != null) 
			plist.put("user", user);
		if (password != null) 
			plist.put("password", password);
		if(trustedConnection !=null)
			plist.put("TrustedConnection", trustedConnection ? "True" : "False");
		//logLevel is always added per default
		plist.put("LogLevel", String.valueOf(logLevel));
		if(dcaMode != null)
			plist.put("DCA", dcaMode);
		if(port != 0)
			plist.put("Port", String.valueOf(port));
		if(checkCertificate !=null)
			plist.put("EnableCertificateValidation", checkCertificate ? "True" : "False");
		if(useKeyTab != null)
			plist.put("UseKeyTab", useKeyTab ? "True" : "False");

		// With a log file set, the log writer is not passed to the driver; the file takes over
		// logging.
		if(logFile != null){
			plist.put("LogFile", logFile);
			c = Driver.getInstance().connect(this.dbURL, plist);		
		}
		else 
			c = Driver.getInstance().connect(this.dbURL, plist, this.logWriter);		

		return c;
	}

	@Override
	public void setLogWriter(java.io.PrintWriter writer) {
		// The notice is written to the old writer before it is replaced.
		if(writer == null && logWriter != null)
			logWriter.println("Disabling LogWriter for DataSource(" + dbURL + ").");
		logWriter = writer;
	}

	@Override
	public PrintWriter getLogWriter() {
		return logWriter;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return Driver.getInstance().getParentLogger();
	}

	/**
	 * This property enables logging that will be stored in file specified and overwrite 
	 * any logging activity from the logWriter.
	 *  @param filename
	 */
	public void setLogFile(String filename) {
		logFile = filename;

		// The file is opened only when no writer exists yet. If it cannot be opened, the writer
		// stays null but logFile is still kept and sent on connect.
		if (logFile != null && logWriter == null) {
			try {
				this.logWriter = new PrintWriter(new File(filename));
			} catch (FileNotFoundException e) {
				// ignore
			} 
		}
	}
	public String getLogFile() {
		return logFile;
	}


	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Clamps to the range 0..5, e.g. -3 becomes 0 and 9 becomes 5.
	 */
	public void setLogLevel(int level) {
		if(level<= 0)
			this.logLevel = 0;
		else if (level > 5)
			this.logLevel = 5;
		else
			this.logLevel = level;
	}
	public int getLogLevel() {
		return logLevel;
	}

	public void setDCAMode(String value) {
		// An invalid value clears any earlier mode, so no DCA option is sent.
		if(PIJDBCDriverPropertyInfo.DCA.testValue(value))
			this.dcaMode = value;
		else
		{if(this.logWriter!= null)
			this.logWriter.println("Invalid value for DCAMode.");
		this.dcaMode = null;}
	}
	public String getDCAMode() { 
		return dcaMode;
	}

	public void setTrustedConnection(Boolean value) {
		// value must not be null; toString() is called on it.
		if(PIJDBCDriverPropertyInfo.TrustedConnection.testValue( value.toString()))
			this.trustedConnection = value;
		else
		{if(this.logWriter!= null)
			this.logWriter.println("Invalid value for TrustedConnection.");
		this.trustedConnection = null;}
	}
	public Boolean getTrustedConnection() {
		return this.trustedConnection;
	}

	public void setPort(int portNumber){
		this.port = portNumber;
	}
	/**
	 * Once called, the Boolean is non-null, so the option is always sent afterwards.
	 */
	public void setCheckCertificate(boolean check){
		this.checkCertificate = check;
	}

	public void setUseKeyTab(boolean value) {
		this.useKeyTab = value;
	}

	@Override
	public void setLoginTimeout(int seconds) 
	{ _loginTimeout = seconds;
	}
	@Override
	public int getLoginTimeout() 
	{ return _loginTimeout;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
	@Override
	public String toString()
	{  return "PIJDBC DataSource(" + dbURL +")";
	}
	@Override
	public Reference getReference() throws NamingException
	{  PIJDBCRef piRef = new PIJDBCRef();
	Reference ref = piRef.getRef();
	// Every constant is written at its own pos(), so slot indices match what PIJDBCFactory reads
	// back.
	for(DS prop : DS.values())
	{  switch(prop)
	{  case URL:
		piRef.addString(DS.URL, this.dbURL);
		break;
	case LOGLEVEL:
		piRef.addInt(DS.LOGLEVEL, this.logLevel);
		break;
	case LOGFILE:
		piRef.addString(DS.LOGFILE, this.logFile);
		break;
	case DESCRIPTION:
		piRef.addString(DS.DESCRIPTION, this.description);
		break;
	case DCAMODE:
		piRef.addString(DS.DCAMODE, this.dcaMode);
		break;
	case TRUSTEDCONNECTION:
		// An unset flag is stored as "False", so the factory never reads null here.
		piRef.addString(DS.TRUSTEDCONNECTION, trustedConnection != null && trustedConnection ? "True" : "False");
		break;
	case CHECKCERTIFICATE:
		piRef.addString(DS.CHECKCERTIFICATE, checkCertificate == null || checkCertificate ? "True" : "False");
		break;
	case PORT:
		piRef.addInt(DS.PORT, this.port);
		break;
	case USEKEYTAB:
		piRef.addString(DS.USEKEYTAB, useKeyTab != null && useKeyTab ? "True" : "False");
		break;
	default:
		// Keeps a slot for any constant without a case so the later indices stay aligned.
		piRef.addString(prop, null);
		break;
	}
	}
	return ref;
	}

	/**
	 * Returns a pooled connection to the PI data source.
	 */
	@Override
	public PooledConnectionPIJDBC getPooledConnection() throws SQLException
	{  return new PooledConnectionPIJDBC(this, null, null);
	}

	/**
	 * Returns a pooled connection to the PI data source, specifying a username and password.
	 *  @param user    the database user on whose behalf the Connection is being made
	 *  @param pwd     the user's password
	 */
	@Override
	public PooledConnectionPIJDBC getPooledConnection(String user, String pwd)throws SQLException
	{  return new PooledConnectionPIJDBC(this, user, pwd);
	}
}
