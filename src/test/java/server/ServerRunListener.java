package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the replacement for the app's server before the first test, so the app's hosts point at
 * it in every test, whichever class runs first (pom.xml names this listener to surefire).
 */
public class ServerRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        DragonServer.startShared();
    }
}
