package com.ralvaria.internals;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and edits connection strings made of "key=value;" elements, such as
 * "Provider=X; Session ID=-1;Initial Catalog=cat;Command Timeout=30;".
 */
public final class ConnectionStringHelper
{
    private ConnectionStringHelper()
    {
    }

    /**
     * Gives the value of an element. Keys are matched ignoring case; key and value are trimmed.
     * @param connectionString the connection string
     * @param key the key of the element
     * @return the value, or "" when the string holds no such element
     */
    public static String getValue(String connectionString, String key)
    {
        if (connectionString == null) {
            return "";
        }
        for (String element : connectionString.split(";")) {
            int equals = element.indexOf('=');
            if (equals >= 0 && element.substring(0, equals).trim().equalsIgnoreCase(key.trim())) {
                return element.substring(equals + 1).trim();
            }
        }
        return "";
    }

    /**
     * Gives the connection string without the elements of the given key.
     * @param connectionString the connection string
     * @param key the key of the element to remove
     * @param ignoreCase whether the key is matched ignoring case
     * @return the connection string without that element
     */
    public static String removeFromString(String connectionString, String key, boolean ignoreCase)
    {
        if (connectionString == null) {
            return null;
        }
        List<String> kept = new ArrayList<String>();
        for (String element : connectionString.split(";", -1)) {
            int equals = element.indexOf('=');
            String elementKey = equals >= 0 ? element.substring(0, equals).trim() : null;
            if (elementKey != null && (ignoreCase ? elementKey.equalsIgnoreCase(key.trim()) : elementKey.equals(key.trim()))) {
                continue;
            }
            kept.add(element);
        }
        return String.join(";", kept);
    }
}
