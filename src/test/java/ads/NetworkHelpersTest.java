package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebSettings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSession;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelpersTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records the method, the path with its query, and the user-agent header of each
            // request.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("user-agent"));
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void httpPingTaskSendsItsRequestWithTheUserAgent() {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping?id=1";
        // A lower-case method still goes out as GET, with the platform's default user agent.
        new HttpPingTask("get", url).doInBackground(context);
        assertEquals(List.of("GET /ping?id=1 " + WebSettings.getDefaultUserAgent(context)), requests);

        // An empty URL and a null context send nothing, so only the first request is counted.
        new HttpPingTask("get", "").doInBackground(context);
        new HttpPingTask("get", url).doInBackground((Context) null);
        assertEquals(1, requests.size());
    }

    @Test
    public void getRequestEscapesTheAgent() {
        String agent = System.getProperty("http.agent");
        // Non-ASCII characters in http.agent come out as backslash-u escapes with lower-case hex.
        System.setProperty("http.agent", "Agent/1.0 (中文)");
        try {
            GetRequest request = new GetRequest("http://127.0.0.1/x");
            assertEquals("http://127.0.0.1/x", request.getUrl());
            assertEquals("GET", request.method);
            assertEquals("Agent/1.0 (\\u4e2d\\u6587)", request.userAgent);
        } finally {
            // Restores the property so later tests see the old agent.
            if (agent == null) {
                System.clearProperty("http.agent");
            } else {
                System.setProperty("http.agent", agent);
            }
        }
    }

    @Test
    public void trustAndHostnameFollowThePlatformDefaults() throws Exception {
        X509Certificate selfSigned;
        try (InputStream in = getClass().getResourceAsStream("/untrusted.pem")) {
            selfSigned = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        X509Certificate[] chain = {selfSigned};
        SystemTrustManager trust = new SystemTrustManager();
        // A self-signed certificate fails both checks against the platform trust store.
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(chain, "ECDHE_ECDSA"));
        assertThrows(CertificateException.class, () -> trust.checkClientTrusted(chain, "ECDHE_ECDSA"));

        // Every session method but getPeerCertificates returns null.
        SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SSLSession.class}, (proxy, method, args) -> "getPeerCertificates".equals(method.getName()) ? chain : null);
        // Host names are checked apart from trust: the untrusted certificate still matches
        // untrusted.test, but not other.test.
        assertTrue(new DefaultHostnameVerifier().verify("untrusted.test", session));
        assertFalse(new DefaultHostnameVerifier().verify("other.test", session));
    }
}
