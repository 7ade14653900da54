/*
 * Checks the driver's static behaviour, with no server involved. DriverManager must choose this
 * driver for every URL prefix in DriverExtension.MY_SIGNATURES and for no other URL.
 * getPropertyInfo must report each known property, filling in the given values but not the
 * password. TimeInterval must parse and format durations with and without a day part.
 */
package com.ralvaria.jdbc;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.Test;

public class DriverTest {

    @Test
    public void driverManagerFindsTheDriverForEachPrefixOnly() throws SQLException {
        // Each prefix gets "server/" appended to it, so the match must depend on the prefix alone.
        for (String prefix : DriverExtension.MY_SIGNATURES) {
            assertTrue(prefix, DriverManager.getDriver(prefix + "server/") instanceof Driver);
        }
        // These URLs are near misses: a longer scheme, another subprotocol, and the pisql scheme
        // without "jdbc:". All of them must be refused.
        for (String url : new String[] {"jdbc:pisqlx://server/", "jdbc:h3://server/", "pisql://server/"}) {
            try {
                DriverManager.getDriver(url);
                fail(url);
            } catch (SQLException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains("No suitable driver"));
            }
        }
    }

    @Test
    public void propertyInfoShowsGivenValuesButNoPassword() throws SQLException {
        Properties props = new Properties();
        props.setProperty("user", "alice");
        props.setProperty("password", "secret");
        props.setProperty("LogLevel", "3");
        DriverPropertyInfo[] infos = Driver.getInstance().getPropertyInfo("jdbc:pisql://server/", props);
        // One entry is expected for each PIJDBCDriverPropertyInfo constant, whether or not the
        // caller set that property.
        assertEquals(PIJDBCDriverPropertyInfo.values().length, infos.length);
        Properties shown = new Properties();
        for (DriverPropertyInfo info : infos) {
            shown.setProperty(info.name, info.value);
        }
        assertEquals("alice", shown.getProperty("user"));
        assertEquals("3", shown.getProperty("LogLevel"));
        // The given password is reported as an empty string, the same as a property nobody set,
        // such as Port on the next line.
        assertEquals("", shown.getProperty("password"));
        assertEquals("", shown.getProperty("Port"));
        // For a URL the driver does not accept, the result is an empty array, not null.
        assertEquals(0, Driver.getInstance().getPropertyInfo("jdbc:other://server/", props).length);
    }

    @Test
    public void timeIntervalReadsAndWritesWithAndWithoutDays() {
        // 1 h, 2 min and 3 s: 3600 + 120 + 3 = 3723 s, which is 3723000 ms.
        assertEquals(3723000L, TimeInterval.valueOf("01:02:03").getTime());
        assertEquals("01:02:03", TimeInterval.valueOf("01:02:03").toString());
        // The "1." prefix is one day: 86400 + 7200 + 180 + 4 = 93784 s, which is 93784000 ms.
        // Formatting that value writes the day prefix back.
        assertEquals(93784000L, TimeInterval.valueOf("1.02:03:04").getTime());
        assertEquals("1.02:03:04", new TimeInterval(93784000L).toString());
        // Two fields are read as hours and minutes, so "00:02" is 2 minutes, 120000 ms, not 2
        // seconds.
        assertEquals(120000L, TimeInterval.valueOf("00:02").getTime());
        // A negative length is printed as dashes in place of digits.
        assertEquals("--:--:--", new TimeInterval(-1).toString());
        try {
            // A lone number with no colon is refused with NumberFormatException.
            TimeInterval.valueOf("5");
            fail();
        } catch (NumberFormatException expected) {
        }
    }
}
