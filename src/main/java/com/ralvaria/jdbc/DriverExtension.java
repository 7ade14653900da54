package com.ralvaria.jdbc;

import com.ralvaria.internals.AuthenticationInfo;
import com.ralvaria.internals.DriverTimeout;
import com.ralvaria.internals.InternalException;
import com.ralvaria.jdbc2.PrintWriterHandler;
import com.ralvaria.rdsa2.remote.ProviderType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Handles the logic and validation for URL strings. For connections to PI, the expected 
 * value is pisql://serverName/ConnectionString. serverName is the network name of 
 * the local PI Server. 
 * @see DriverManager.getConnection(String, Properties)
 */
public class DriverExtension {
	static final String[] MY_SIGNATURES = {
		"jdbc:pisql://",
		"jdbc:pi://",
		"jdbc:piintegrator://",
		"jdbc:pioledb://",
		"jdbc:pioledbent://",
		"jdbc:rtqp://"
		};
	
	private final static String[] DEFAULT_PROVIDERS = {
		"PIOLEDB",
		"PIOLEDBENT",
		"PIIntegratorBA",   		
		"PIOLEDB",
		"PIOLEDBENT",
		"RTQP",
		};

	private final static ProviderType[] PROVIDERTYPES = {
		ProviderType.PiOleDb,
		ProviderType.PiOleDbEnt,
		ProviderType.IntegratorBa,
		ProviderType.PiOleDb,
		ProviderType.PiOleDbEnt,
		ProviderType.Af,
		};
		
	private final static short HTTPS_PORT = 5461;

	// Support for Java Authentication and Authorization Service
	// for Kerberos login
	private final static String JAAS_LOGIN_CONFIG_NAME = "PIJDBCLogin.conf";
	private final static String JAAS_KEYTAB_NAME = "krb5.keytab";

	final ProviderType providertype;
	
	private final Driver parentDriver;
    private final Properties driverProperties;

    private final String _url;
	private final Logger _logger;
	
	public final String serverNode;	
	
	private final int _port;

    final String provider;
	private String providerbase;
	
	private AuthenticationInfo dca;
	
	private final int currentSig;

    // application id of the JDBC driver
    private final static UUID jdbcGuid = new UUID(-8156908113907856233L, -8511796437680248764L);
	
	// calling application id that identifies the SAP adapter
	private final static UUID guidSAP= new UUID(-5225395498492014653L, -7636077539122398686L);
	
	// App ID
	private final static String providerPreFix = "Application Identity=" + jdbcGuid.toString() + ";Session ID=-1;";
	
	DriverExtension(Driver driver, String url, Properties properties, PrintWriter log) throws SQLException {
		this.parentDriver = driver;
		this._url = url;
		this.driverProperties = properties==null?new Properties():properties;
		this._logger = createLogger(log);
		
		try {
			DriverTimeout.checkDriverTimeout(_logger);
		}
		catch (InternalException iEx) {
			throw new SQLException(iEx.getMessage());
		}
		
		_logger.finer("Driver Version : "+ Driver.getVersionInfo() );

		_logger.info("New Connection : " + url);
      
        logProperties(_logger, Level.FINEST, this.driverProperties);

		currentSig = getSignatureIndex(url);
		
		// The SAP adapter is recognized by its application id and gets its own provider.
		if (isSAP_Adapter(this.driverProperties))
		{
			provider = "PIIntegratorSAP";
			providertype = ProviderType.IntegratorSap;
		} else {
			providertype = PROVIDERTYPES[currentSig];
			provider = getProvider(this.driverProperties);
		}
		
		// parse URL to get a connection string
		String[] serverNameAndProviderString = splitUrl(url);
		
		serverNode = serverNameAndProviderString[0].trim();

        String portString = driverProperties != null ? driverProperties.getProperty("Port") : null;

        int port = HTTPS_PORT;

		try {
            port = (portString != null) ? Integer.valueOf(portString) : HTTPS_PORT;
		}
		catch(NumberFormatException nfe) {
			throw new SQLException("Invalid Port value in Property or Config File");
		}
		finally {
			_port = port;
		}


		// The rest of the URL is the user connection string
		providerbase = serverNameAndProviderString[1].trim();

		if (providerbase.length() > 0 && !providerbase.endsWith(";")) {
			providerbase += ";";
		}
	}
	
	private int getSignatureIndex(String url) {
		int i=0;
		for (String sig : MY_SIGNATURES) {
			if (url.startsWith(sig)) return i;
			i++;
	    }
		return 0;
	}
	
	/**
	 * Get desired Connection object
	 * Throw SQLExceptions if it cannot
	 * @return the desired Connection object
	 */
	
	Connection connect() throws SQLException {
		Connection connection = null;

		String errorMessage = "";
		boolean loginCanceled = false;
		for ( ; ; ) {
			try {
				if (! errorMessage.equals("")) { // because we are in login loop, next time show interactive dialog
					driverProperties.put("DCA",  "INIT");
				}
				dca = getAuthentication(serverNode, errorMessage); 
			} catch (SQLException ex) {
				throw ex;
			}
			
			if (dca.isValidAuth() == false) {
				// no valid credentials, leave the login loop
				loginCanceled = true;
				break;
			}			
			
			//
			//  If we are using windows credentials and UseKeyTab is set,
			//    then the JAAS login config and the keytab file must both
			//    be in the user's home directory.
			//
			if ( ! dca.getIsTrustedConnection() ) {
				_logger.fine("PI SQL DAS Authentication with : " + dca.toString());
			}
			else
			{
				String useKeyTabString = driverProperties.getProperty("UseKeyTab");
				if (useKeyTabString != null) {
					useKeyTabString = useKeyTabString.trim();
					if (useKeyTabString.equalsIgnoreCase("True") || useKeyTabString.equalsIgnoreCase("Yes")) {
						String homeDir = System.getProperty("user.home") + System.getProperty("file.separator");
						_logger.info(JAAS_LOGIN_CONFIG_NAME + " will be loaded from " + homeDir);
						File loginConfigFile = new File(homeDir + JAAS_LOGIN_CONFIG_NAME);
						String fileNotFound = null;
						if (loginConfigFile.exists() && loginConfigFile.isFile()) {
							System.setProperty("java.security.auth.login.config", homeDir + JAAS_LOGIN_CONFIG_NAME);
		
							File keyTabFile = new File(homeDir + JAAS_KEYTAB_NAME);
							if (! keyTabFile.exists() || ! keyTabFile.isFile()) {
								fileNotFound = JAAS_KEYTAB_NAME;
							}
						}
						else {
							fileNotFound = JAAS_LOGIN_CONFIG_NAME;
						}
						
						if (fileNotFound != null) {
								throw new SQLException("To use a keytab, " + fileNotFound + " must exist.");
						}
					}
				}
			}	
			
			String actualProviderString;
			
			switch(providertype) {
				case PiOleDb: 
					actualProviderString = "Provider=" + this.provider +  "; " + providerPreFix + providerbase; 
					break;

				case PiOleDbEnt:
					actualProviderString = "Provider=" + this.provider + "; " + providerbase;
					break;

				case Af: 	
					actualProviderString = providerbase; 
					break;

				default:
					actualProviderString = "";
					break;
			}

			//Connect to PI
			String connectionErrorStart = "Connection failed. "; 
			
			try {
				connection = new ConnectionImpl(this, dca, actualProviderString);

			} catch (ConnectException cx) {
				throw new SQLException(connectionErrorStart + cx.getMessage());

			} catch (InternalException iEx) {
				if ( ! dca.getIsTrustedConnection() && 
						(this.driverProperties.get("user") == null || ((String)this.driverProperties.get("user")).isEmpty()) &&
						iEx.getCode() == 1 ) {
						
					errorMessage = connectionErrorStart + iEx.getMessage();
					continue;

				} 

				throw new SQLException(connectionErrorStart + iEx.getMessage());
			}
			break;
		}
		
		if (loginCanceled == true) {
			throw new SQLException("You must specify credentials to connect."); 
		}
		/*
		 * we save the dca if the connection is good and requested
		 */

		if (dca.getStore() == true) {
			try {
				dca.save();
			} catch(InternalException iEx) {
				_logger.fine(iEx.getMessage());
			}
		}

		return connection;
	}
	
	/**
	 * Splits the given url into two parts: the servername and the remainder.
	 * @return 2-element String array where [0] is the server-name and [1] is the remainder after the server-name
	 */
	
	String[] splitUrl(String url) {
		//calculate the index at which the servername begins
			int serverNameStart = url.indexOf("//")+2;
		//calculate the index at which the servername ends
			int serverNameEnd = url.indexOf("/", serverNameStart);	     

		if (serverNameEnd < 0) return new String[] {url.substring(serverNameStart, url.length()), ""};

		return new String[] {url.substring(serverNameStart, serverNameEnd), url.substring(serverNameEnd+1)};
	}

	String getProvider(Properties properties){
		String provider=null;

		if(properties != null)
			provider=properties.getProperty("Provider");

		// only Provider=TEST... overrides the default provider of the first signature
		if(currentSig == 0 && provider != null && provider.startsWith("TEST") && provider.length() > 4) {
			return provider.substring(4);
		}

		return DEFAULT_PROVIDERS[currentSig];
	}
	
	// check the Application ID passed to determine whether this is the SAP adapter
	private static boolean isSAP_Adapter(Properties properties) {
		Object o=properties.get("AppID");
		if (o != null && o instanceof UUID)
		{
			return o.equals(guidSAP);
		}
		return false;
	}
	
	String getURL()
	{
		return _url;
	}
	
	String getProviderBase()
	{
		return providerbase;
	}
   
	static final Level[] LOGLEVELMAP = {Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER, Level.FINEST};

	static final String dummy="";
	
	private Logger createLogger(PrintWriter log) {
		Logger parentLogger = null;
		Level logLevel = LOGLEVELMAP[0]; // Default log level. 
		
		// get parent to synchronize logging
		if (this.parentDriver != null) {
			try {
				// this only works for JDBC 4.1
				parentLogger = this.parentDriver.getParentLogger();
			} catch (SQLFeatureNotSupportedException e) {
			    // Ignore this exception; the parent logger stays unset.
			}
		}

		Logger logger = Logger.getAnonymousLogger();
       
        if (parentLogger != null){
			logger.setParent(parentLogger);
		}
        
		logger.setUseParentHandlers(false);
        logger.setLevel(logLevel);


		String logFile = (String) driverProperties.get("LogFile");
		String logConsoleString = (String) driverProperties.get("LogConsole");
		boolean logConsole = false;
		if (logConsoleString != null && ( logConsoleString.equalsIgnoreCase("True") || logConsoleString.equalsIgnoreCase("Yes") ))
		{
			logConsole = true;
		}
		String sLevel=(String) driverProperties.get("LogLevel");
		if (sLevel == null)return logger;
		if (PIJDBCDriverPropertyInfo.LogLevel.testValue(sLevel)) {
			logLevel = LOGLEVELMAP[Integer.parseInt(sLevel)];

			//there is no point in turning the logger on, but throwing it away
			if ((logFile ==null) && (logConsole == false)) logFile = "%t/RalvaRiaJDBC%u.log"; 
		}
		
		logger.setLevel(logLevel);
		if (parentLogger != null) { 
			parentLogger.setLevel(logLevel);
		}
       
		if ( log != null){            
			PrintWriterHandler pwh = new PrintWriterHandler(log);
			pwh.setFormatter(new SimpleFormatter());
			pwh.setLevel(logLevel);
			logger.addHandler(pwh);
			return logger;
		}

		if (logFile != null) {
			try {
				FileHandler fHandler = new FileHandler(logFile, true);
				fHandler.setFormatter(new SimpleFormatter());
				fHandler.setLevel(logLevel);
				logger.addHandler(fHandler);
			} catch (IOException e) {
				System.err.println("Cannot create log file : "+logFile+ "Exception: " + e.getMessage());
			}
		}

		//console handler
		if (logConsole) {
			ConsoleHandler consoleHandler = new ConsoleHandler();
			consoleHandler.setLevel(logLevel);
			logger.addHandler(consoleHandler);
		}
		
		if (logFile != null && logFile.startsWith("%t")) {
			System.out.println("Log file can be found in " + System.getProperty("java.io.tmpdir"));
		}

		return logger;
	}
	
	public Logger getLogger()
	{
		return _logger;
	}
	
	static void logProperties(Logger log, Level l, Properties properties){
		if (properties == null || properties.isEmpty()) return;
		
		if(l.intValue() < log.getLevel().intValue()) return;
		
		// loop through the Local list to print.  No exposures if dumping in Errorlog 
		StringBuffer resultBuf = new StringBuffer();
 		resultBuf.append("Properties: ");
			
 		for (String pname : properties.stringPropertyNames()) {
 			if (pname.equals("AppID")) // hide Application ID so it doesn't print to error log
 				continue;
 				
 			resultBuf.append("\n " + pname + "=");
 			if (pname.equalsIgnoreCase("password") || pname.equalsIgnoreCase("user") ) {
 				resultBuf.append("********");
 			} else {
 				resultBuf.append(properties.getProperty(pname));
 			}
 		}
 		log.log(l, resultBuf.toString());
	}
    
    private AuthenticationInfo getAuthentication(String serverNode, String errorMessage) throws SQLException {
    	String trustedConnectionString = null;
    	boolean trustedConnectionProvided = false; 
    	boolean trustedConnection = false;
    	AuthenticationInfo auth = new AuthenticationInfo();

       	trustedConnectionString = driverProperties.getProperty("TrustedConnection");		
    	if (trustedConnectionString != null)
    	{
    		trustedConnectionProvided = true;
    		//Remove any spaces before and after the string.
    		trustedConnectionString = trustedConnectionString.trim(); 
    		if (PIJDBCDriverPropertyInfo.TrustedConnection.testValue(trustedConnectionString)) {
    			if (trustedConnectionString.equalsIgnoreCase("True") || trustedConnectionString.equalsIgnoreCase("Yes"))
    				trustedConnection = true;    			
    		}
    		else {
                //Log a warning for invalid TrustedConnection string   
    			if (_logger != null) _logger.warning("<" + trustedConnectionString + "> is not a valid value for TrustedConnection. Trusted connection is set to true.");
    			trustedConnection = true;
    		}
    	}
    	
    	if (trustedConnection == true) {
    		if (_logger != null) _logger.finest("Using trusted connection.");
    		try {
                auth.setValues(serverNode, "", "", null, true);
    		} catch (InternalException rx) {
                throw new SQLException(rx.getMessage(), rx);
    		}
    		return auth;
    	}

    	if (driverProperties.isEmpty()) {
			auth.setAuth(serverNode, "", trustedConnectionProvided, errorMessage);
			return auth;
    	}

    	if (_logger != null) _logger.finest("Searching Properties for \"user\" or \"DCA\" ");
    	String domainuser = (String) driverProperties.get("user");
    	String dcaMode = (String) driverProperties.get("DCA");
    		
    	// look for user property, it has override capability
    	//
 
        if (domainuser != null && domainuser.length() != 0) {
            String d,u;
            String[] splituser=domainuser.split("/|\\\\",2);
            if (splituser.length <2 ) { d = ""; u=domainuser;}
            else { d=splituser[0]; u=splituser[1];}
                    
            String p = (String) driverProperties.get("password");
            if (p == null)
            {
                if (_logger != null) _logger.warning("found \"user\" but no \"password\" property ");    
                p = "";
            }
            try {
                auth.setValues(serverNode, d,u,p,false);
                if (_logger != null) _logger.finest("AuthenticationInfo built from properties:" + auth.toString());
                if (dcaMode != null && dcaMode.equalsIgnoreCase("SAVE")) {
                	if (_logger != null) _logger.finest("DCA=SAVE stores the given user/password ");
                	auth.setStore();
                }
            } 
            catch (InternalException rx) {
                throw new SQLException(rx.getMessage(), rx);
            }
        } else { // user is missing in properties, is there any DCA requested?     		
        	if (dcaMode == null) {
        		if (_logger != null) _logger.finest(" Default: Reuse dca file ");
    			auth.setAuth(serverNode, "", trustedConnectionProvided, errorMessage);
            } else if (dcaMode.equalsIgnoreCase("INIT")) {
            	if (_logger != null) _logger.finest("DCA=INIT, force the interactive dialog ");
            	auth.setAuthInteractively(serverNode, errorMessage);
            } else if (dcaMode.equalsIgnoreCase("REUSE")) {
            	if (_logger != null) _logger.finest("DCA=REUSE ");
            	auth.setAuth(serverNode, "", trustedConnectionProvided, errorMessage);
            } else {
        		if (_logger != null) _logger.finest("DCA="+dcaMode);
        		auth.setAuth(serverNode, dcaMode, trustedConnectionProvided, errorMessage);
        	}
        }
		return auth;
	}

	@Override
	protected void finalize()
	{
		closeLogging();
	}

	public void closeLogging() {
		
		// Try to close all handlers
		if ( _logger != null) {
			_logger.info("Close Logging");

			for (Handler h: _logger.getHandlers()) {
				if (h instanceof PrintWriterHandler) {
					 h.close();
					 _logger.setLevel(Level.OFF);
				} else {
					h.close();
				}
			}
		}
	}

	public DriverPropertyInfo[] getDriverPropertyInfo() throws SQLException {
		if (this.parentDriver != null) {
			return this.parentDriver.getPropertyInfo(this._url, this.driverProperties);
		}

		throw new SQLException("Driver cannot be null."); 
	}
    
    /**
     *  @return the validateCertificate Value - Default true if empty
     */
    public boolean getValidateCertificate() {
        String validateCertificate = this.driverProperties.getProperty("EnableCertificateValidation", "true");
        
        if(validateCertificate.equalsIgnoreCase("false") || validateCertificate.equalsIgnoreCase("no") ) {
            return false;
        }
        
        return true;
    }
	
	/**
	*  @return the connection provider type
	*/
    public ProviderType getProviderType()
    {
        return providertype;
    }

    /**
     * @return Port Value
     */
    public int getPort()
    {
        return this._port;
    }

	
	/**
	*  @return The TimeZone for this object as returned by the driver properties.
	*/
	public TimeZone getTimeZone() {
		String timeZone = driverProperties.getProperty("TimeZone", "local");
		if( ! timeZone.equalsIgnoreCase("local")) 
			return TimeZone.getTimeZone(timeZone);
		return TimeZone.getDefault();
	}
}
