/*
 * Stores data source settings in a JNDI Reference as string addresses, one per DS constant, found
 * by position.
 */
package com.ralvaria.jdbc2;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

class PIJDBCRef
{  private Reference myRef;
	PIJDBCRef()
	{  myRef = new Reference(PIJDBCDataSource.class.getName(), com.ralvaria.jdbc2.PIJDBCFactory.class.getName(), null);
	}
	PIJDBCRef(Reference ref)
	{  myRef = ref;
	}
	Reference getRef()
	{ return myRef;
	}
	void addString(DS prop, String value)
	{  myRef.add(prop.pos(), new StringRefAddr(DS.REF, value));
	}
	String getString(DS prop)
	{  return (String)myRef.get(prop.pos()).getContent();
	}
	void addInt(DS prop, int value)
	{ myRef.add(prop.pos(), new StringRefAddr(DS.REF, String.valueOf(value)));
	}
	int getInt(DS prop)
	{  String value = (String)myRef.get(prop.pos()).getContent();
	return Integer.parseInt(value);
	}
}
