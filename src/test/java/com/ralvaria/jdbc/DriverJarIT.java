/*
 * Checks the packaged driver jar named by the driver.jar system property, loaded in a class loader
 * of its own. The test starts a DasServer and writes its port as Port into an XML properties file
 * beside the jar, and only then loads the driver class. It checks that the driver's major and
 * minor versions and its version info match the version taken from the jar's file name. It also
 * checks that getPropertyInfo shows the Port from that file, and that a connection given no Port
 * still reaches the server. The finally block deletes the file whether the checks pass or fail.
 */
package com.ralvaria.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvaria.DasServer;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.util.Properties;

import org.junit.Test;

/** The driver as its users get it: from the built jar (failsafe sets driver.jar), in its own class loader. */
public class DriverJarIT {

    @Test
    public void theJarReportsThePomVersionAndReadsTheConfigFileBesideIt() throws Exception {
        File jar = new File(System.getProperty("driver.jar"));
        // The regex keeps only what lies between the "ralvaria-jdbc-" prefix and ".jar". If the
        // name does not match, replaceAll returns it unchanged and the version checks below fail.
        String version = jar.getName().replaceAll("^ralvaria-jdbc-(.*)\\.jar$", "$1"); // the pom's version
        // The file sits in the jar's own folder, so the driver must look there and not in the
        // working directory.
        File config = new File(jar.getParentFile(), "PIJDBCDriver.properties");
        try (DasServer das = DasServer.start()) {
            Properties defaults = new Properties();
            defaults.setProperty("Port", String.valueOf(das.port()));
            try (OutputStream out = Files.newOutputStream(config.toPath())) {
                // The file must be written before Class.forName below, because the driver reads it
                // while its class initializes.
                defaults.storeToXML(out, "read by the driver when it loads");
            }
            // Parenting the loader on the platform class loader keeps the test classpath out of
            // it, so the driver classes come only from the jar.
            try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                    ClassLoader.getPlatformClassLoader())) {
                // Passing true runs the class's static initialization, which is when the config
                // file is read.
                Class<?> driverClass = Class.forName("com.ralvaria.jdbc.Driver", true, loader);
                java.sql.Driver driver = (java.sql.Driver) driverClass.getMethod("getInstance").invoke(null);
                String[] parts = version.split("\\.");
                assertEquals(Integer.parseInt(parts[0]), driver.getMajorVersion());
                assertEquals(Integer.parseInt(parts[1]), driver.getMinorVersion());
                String versionInfo = (String) driverClass.getMethod("getVersionInfo").invoke(null);
                // Version info is expected to begin with the version, a dot, the version again and
                // another dot.
                assertTrue(versionInfo, versionInfo.startsWith(version + "." + version + "."));

                Properties shown = new Properties();
                // No properties are passed, so any Port value shown can only come from the config
                // file.
                for (DriverPropertyInfo info : driver.getPropertyInfo(DasServer.URL, null)) {
                    shown.setProperty(info.name, info.value);
                }
                assertEquals(String.valueOf(das.port()), shown.getProperty("Port"));

                Properties login = das.login("demo", "demo");
                // With Port removed, the connection reaches the server only if the driver takes
                // the port from the config file.
                login.remove("Port");
                try (Connection connection = driver.connect(DasServer.URL, login)) {
                    assertEquals("piarchive", connection.getCatalog());
                }
            }
        } finally {
            config.delete(); // surefire's tests load the driver from target/classes, whose folder is the same
        }
    }
}
