/*
 * Rebuilds a PIJDBCDataSource from a JNDI Reference by reading each slot that getReference wrote
 * and passing it to the matching setter.
 */
package com.ralvaria.jdbc2;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class PIJDBCFactory implements ObjectFactory
{  public PIJDBCFactory()
{  super();
}

	@Override
	public Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable env)
			throws Exception
			{  PIJDBCRef ref = new PIJDBCRef((Reference)refObj);
			String url  = ref.getString(DS.URL);
			PIJDBCDataSource ds = new PIJDBCDataSource(url);
			// getInt parses the slot with Integer.parseInt, and setLogLevel clamps the result, so
			// a stored 9 becomes 5.
			ds.setLogLevel(ref.getInt(DS.LOGLEVEL));
			ds.setLogFile(ref.getString(DS.LOGFILE));
			ds.setDescription(ref.getString(DS.DESCRIPTION));
			ds.setDCAMode(ref.getString(DS.DCAMODE));
			// Any text other than true, in any letter case, becomes false.
			ds.setTrustedConnection(ref.getString(DS.TRUSTEDCONNECTION).equalsIgnoreCase("true"));
			ds.setPort(ref.getInt(DS.PORT));
			ds.setCheckCertificate(ref.getString(DS.CHECKCERTIFICATE).equalsIgnoreCase("true"));
			ds.setUseKeyTab(ref.getString(DS.USEKEYTAB).equalsIgnoreCase("true"));
			return ds;
			}
}
