/*
 * Enumerates the connection properties the driver accepts, each with a description and, for some,
 * a fixed list of allowed values. Both constructors set optional to true, so every property is
 * optional. testValue checks a candidate against the allowed list, and a property without a list
 * accepts any value.
 */
package com.ralvaria.jdbc;

/**
 * A convenience class listing all vendor-specific properties supported by this driver.
 * Also supports testing individual values.
 * 
 */
public enum PIJDBCDriverPropertyInfo {

	user ("User name on PI SQL Data Access Server and the data source"),
	password (" - not displayed here - , password for the user"),
	TrustedConnection(
			"Use Windows Integrated Security: True or False or Yes or No. **Default: True**",
			new String[] {"True","False","Yes","No"}),
	LogLevel(
			"Log level: 0 (SEVERE) to 5 (FINEST). **Default: 0**",
			new String[] {"0","1","2","3","4","5"}),
	LogFile("Path and file name for local PI JDBC log"),
	LogConsole(
			"Log to Console window: True or False or Yes or No. **Default: False**",
			new String[] {"True","False","Yes","No"}),
	EnableCertificateValidation(
			"True if PISQLDAS Certificate can and should be verified: True or False or Yes or No. **Default: True**", 
			new String[] {"True","False","Yes","No"}),
	Port(
			"Port number where PISQLDAS is listening. **Default: 5461 **"),
	DCA("DCA mode: INIT or REUSE or SAVE or file name. **Default: REUSE**"),

	UseKeyTab(
			"Use a Keytab for Kerberos authentication. Requires 3 files, read PI JDBC manual for more details. **Default: False **",
			new String[] {"True", "False", "Yes", "No"});
	
	
	private final String desc;
	private final boolean optional;
	private final String[] choices;

	
	/**
	 * Used by properties that take free text, such as Port or LogFile, and leaves choices null.
	 */
	private PIJDBCDriverPropertyInfo(String d) {
		desc = d;
		optional = true;
		choices = null;
	}
	
	private PIJDBCDriverPropertyInfo(String d, String[] c) {
		desc = d;
		optional = true;
		choices = c;
	}

	String getDescriptor() {return desc;}
	boolean isOptional() {return optional;}
	String[] getChoices() {return choices;}

	/**
	 * @param v
	 * @return true if value v is allowed
	 */
	public boolean testValue(String v) {
		// With no list, any value passes, null included. Otherwise the comparison ignores case, so
		// "yes" passes for TrustedConnection while "maybe" does not. A null value fails here,
		// because equalsIgnoreCase returns false for null.
		if (choices==null) return true;
		for (String cmp : choices) {
			if (cmp.equalsIgnoreCase(v)) return true;
		}
		return false;
	}

}
