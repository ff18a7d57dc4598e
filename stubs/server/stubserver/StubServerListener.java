/*
 * JUnit listener of the test JVM (registered through surefire's "listener" property): before any
 * Robolectric sandbox exists it primes the JDK's own TLS (SunJSSE), which Robolectric's Conscrypt mode
 * otherwise breaks when first touched inside a sandbox, and starts the stand-in web service once.
 */
package stubserver;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public final class StubServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(null, null, null);
        tls.createSSLEngine();
        StubServer.start();
    }
}
