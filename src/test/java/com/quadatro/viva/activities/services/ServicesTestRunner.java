package com.quadatro.viva.activities.services;

import com.quadatro.viva.stubs.server.WebServer;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric with the JVM trusting the stand-in https server, set before the application (and
 * its HTTP client) is created, as -Djavax.net.ssl.trustStore would.
 */
public class ServicesTestRunner extends RobolectricTestRunner {

    public ServicesTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            System.setProperty("javax.net.ssl.trustStore", WebServer.trustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }
}
