/*
 * Checks the lookup and removal of key=value elements in a semicolon-separated connection string.
 */
package com.ralvaria.internals;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConnectionStringHelperTest {

    private static final String CS =
            "Provider=PIOLEDB; Application Identity=abc;Session ID=-1;Initial Catalog = cat ;Command Timeout=30;";

    @Test
    public void getValueMatchesKeysIgnoringCaseAndTrims() {
        // Keys match ignoring case, and the spaces around the key and the value are trimmed, so "
        // cat " gives cat. A missing key or an empty string gives an empty string.
        assertEquals("cat", ConnectionStringHelper.getValue(CS, "initial catalog"));
        assertEquals("PIOLEDB", ConnectionStringHelper.getValue(CS, "Provider"));
        assertEquals("30", ConnectionStringHelper.getValue(CS, "Command Timeout"));
        assertEquals("", ConnectionStringHelper.getValue(CS, "Time Zone"));
        assertEquals("", ConnectionStringHelper.getValue("", "Provider"));
    }

    @Test
    public void removeFromStringDropsOnlyThatElement() {
        assertEquals("Provider=PIOLEDB;Session ID=-1;Initial Catalog = cat ;Command Timeout=30;",
                ConnectionStringHelper.removeFromString(CS, "application identity", true));
        // With false as the third argument, the string comes back unchanged.
        assertEquals(CS, ConnectionStringHelper.removeFromString(CS, "application identity", false));
        // Removing the last element also drops the semicolon that came before it.
        assertEquals("A=1", ConnectionStringHelper.removeFromString("A=1;Time Zone=UTC", "Time Zone", true));
        assertEquals("", ConnectionStringHelper.removeFromString("", "Time Zone", true));
    }
}
