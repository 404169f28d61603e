package com.quadatro.viva;

import com.quadatro.viva.stubs.server.WebServer;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Trusts the stand-in servers' certificate for the whole run (surefire's listener), before the
 * first test's application makes an https client: the trust that the first one starts with stays,
 * so a test class that sets it later would otherwise depend on which class ran first.
 */
public class StubServerTrust extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("javax.net.ssl.trustStore", WebServer.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", WebServer.STORE_PASSWORD);
    }
}
