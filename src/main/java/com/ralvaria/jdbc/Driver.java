package com.ralvaria.jdbc;

import com.ralvaria.internals.DriverTimeout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
    private static final Driver myself= new Driver();
    private static Logger _logger;
    private static Properties configProperties; 
    // The name of the config file that contains the properties
    private static final String configurationFileName = "PIJDBCDriver.properties";

	public static final String FUNCTION_8_NI = "(JDBC4.2) is not yet implemented in PI JDBC Driver.";
    public static final String FUNCTION_7_NI = "(JDBC4.1) is not yet implemented in PI JDBC Driver.";

    public static final String FUNCTION_NA = "is not supported by PI JDBC Driver.";
    public static final String FUNCTION_NI = "is not yet implemented in PI JDBC Driver.";

	static int MAJOR=0;
	static int MINOR=0;
	private static int EXT=0;
	
	// this is the Spec Version string if jar has no version
	private static String NO_PACKAGE = "9.9.99";

	// this is will show what jar this is built from
	// jar can set optional field "Implementation-Version: build#"
	static String IMPLEMENTATION="undef";

    static
    {
        try
        {
            _logger = Logger.getLogger(Driver.class.getCanonicalName()+"Logger");
            
			// trace all messages passed by JDBC; log levels (in descending order of precedence) are SEVERE, WARNING, INFO, FINE, FINER, FINEST.
            _logger.setLevel(Level.ALL);

            DriverManager.registerDriver(myself);
            
            setVersionInfo();
            configProperties = loadConfigProperties();
        }
        catch(Exception gEx)
        {
            System.err.println("Error while initializing the driver. "+gEx.getClass()+" Message: "+ gEx.getMessage());
        }
    }
        
    public static String getSignature(){ return getSignature(0);}

    public static String getSignature(int i){ 
		return ((i < DriverExtension.MY_SIGNATURES.length) ? DriverExtension.MY_SIGNATURES[i] : ""); 
	}

	/**
	 * This is how you get the PI JDBC driver to use it
	 * @return the singleton instance of the PI JDBC driver
	 */
	public static Driver getInstance()
	{
		return myself;
	}
			

	/* transform the Specification Version (e.g. "1.2.3.4")
	* to values for  MAJOR, MINOR and EXT. Further info to IMPLEMENTATION 
	* if implementing jar sets the property "Implementation Version". 
	* This function sets always valid values implicitly
	*/

	private static void setVersionInfo() 
	{
		Package pkg = Driver.class.getPackage();
		if (pkg == null){		// not good for us, log it
			if (_logger != null){_logger.warning("ClassLoader does not provide package object");}
			return;
		}
		String specificationVersion = pkg.getSpecificationVersion();
		if(specificationVersion==null){ 
			if (_logger != null){_logger.warning("Not run from a jar file, or jar file manifest does not contain Specification Version");}
			specificationVersion=NO_PACKAGE;
		}
		if (_logger != null){_logger.finest("SpecificationVersion : " + specificationVersion);}
		int parts =0;


		String[] versionParts = specificationVersion.split("[.]",4);

		parts = versionParts.length;
		try{
			if(parts>0) { MAJOR = Integer.parseInt(versionParts[0]);}
		}catch(NumberFormatException e) {}
		
		try{
			if(parts>1) { MINOR = Integer.parseInt(versionParts[1]);}
		}catch(NumberFormatException e) {}

		try{
			if(parts>2) { EXT = Integer.parseInt(versionParts[2]);}
		}catch(NumberFormatException e) {}
		
		String implementationVersion = pkg.getImplementationVersion();
		if (implementationVersion != null) {IMPLEMENTATION = implementationVersion ;}
	}
	
	/* read the XML config file located next to the driver jar */
	private static Properties loadConfigProperties() {
        Properties properties = new Properties();
        InputStream is = null;
       
        try
        {
            //Open the stream to the properties file
           File f = new File(Driver.class.getProtectionDomain().getCodeSource().getLocation().getPath());
           String filepath = f.getParentFile().getAbsolutePath() + File.separator + configurationFileName;
           is=new FileInputStream(URLDecoder.decode(filepath, "UTF-8"));
           properties.loadFromXML(is);
        }
        catch(Exception ioEx)
        {
            if (_logger != null) {_logger.warning("Could not read the configuration settings. "+ioEx.getMessage());}
        }
        finally
        {
            try { if (is != null) is.close(); } catch (IOException e) { }    
        }
       
        return properties;
    }

	public static Properties getConfigProperties() {return configProperties;}

	/**
	* Link version with explicit license timeout
	* @return A string of the driver version and the license expiration date if there is one
	*/
	public static String getVersionInfo(){
		Date expire = DriverTimeout.getDate();

		return String.format("%d.%d.%d.%s.", MAJOR, MINOR, EXT, IMPLEMENTATION) + 
		       (expire == null ? "" : String.format(" The license expires on %tF",expire));
	}


	/**
	 * Checks whether the given JDBC URL starts with one of the supported signatures.
	 * @param url
	 * @return true if the URL is handled by this driver
	 * @exception java.sql.SQLException - url is null
	 */
	@Override
	public boolean acceptsURL(String url) throws SQLException {
	
		if (url == null)
			throw new SQLException ("The url cannot be null.");
		
		for (String sig : DriverExtension.MY_SIGNATURES) {
			if (url.startsWith(sig)) {
				return true;
			}
	    }

		return false;
	
	}
	
	@Override
	public Connection connect(String url, Properties plist) throws SQLException {
		return connect(url, plist, null);
	}
	
	public Connection connect(String url, Properties plist, PrintWriter log) throws SQLException {
		if(acceptsURL(url) == false) {
			return null;
		}

		Properties connectionProperties = new Properties();
		connectionProperties.putAll(configProperties);

		if (plist != null) {
			connectionProperties.putAll(plist);
		}

		DriverExtension de = new DriverExtension(myself, url, connectionProperties, log);
		return de.connect();
    }

	@Override
	public int getMajorVersion() {return MAJOR;}

    @Override
    public int getMinorVersion() {return MINOR;}
	
	/**
	 * Get a list of supported driver properties
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties plist) throws SQLException {
		if (acceptsURL(url) == false) return new DriverPropertyInfo[0];
		
		PIJDBCDriverPropertyInfo[] driverProperties = PIJDBCDriverPropertyInfo.values();
		int size= driverProperties.length;
		Date timeout = DriverTimeout.getDate();
		if (timeout != null) { // make space for License Timeout
			size++;
		}
	
		DriverPropertyInfo[] piJdbcProperties = new DriverPropertyInfo[size];
		int row =0;
		if  (timeout != null) { 
			piJdbcProperties[row] = new DriverPropertyInfo("Timeout", String.format("%tF", timeout));
			piJdbcProperties[row++].description = "Changing this property will not have any effect";
		}
		
		Properties allProps = (Properties) configProperties.clone();
		
		if (plist != null) { allProps.putAll(plist);}
		
		for (PIJDBCDriverPropertyInfo property : driverProperties ){
			String pName=property.name();
			// If property is available use the value 
			if (allProps.containsKey(pName) && !pName.equals("password") )
				piJdbcProperties[row] = new DriverPropertyInfo(pName, allProps.getProperty(pName));
			else
				piJdbcProperties[row] = new DriverPropertyInfo(pName, "");
				
			piJdbcProperties[row].description = property.getDescriptor();
			piJdbcProperties[row].required = ! property.isOptional(); 
			piJdbcProperties[row].choices =  property.getChoices();
			row++;
		} 

		return piJdbcProperties;
	}
	
	@Override
	public boolean jdbcCompliant() {
        _logger.fine("PI is not an all purpose relational database! So, jdbcCompliant() returns false");
        return false;
	}
	
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {	
		return _logger;
	}	
}
