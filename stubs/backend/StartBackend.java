/*
 * Starts the backend stand-in (Backend) once per test JVM, named as surefire's JUnit listener:
 * it must bind before Robolectric installs its security provider, so a test class can't start it.
 */
package backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartBackend extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        Backend.start();
    }
}
