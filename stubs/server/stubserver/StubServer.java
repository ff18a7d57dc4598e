/*
 * Stand-in for the app's own web service (not the product's server): plain Java on com.sun.net.httpserver,
 * HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, serving every host the app calls (listed in the file
 * "hosts" beside this package). The JVM that runs the app points those hosts here with
 * -Djdk.net.hosts.file=target/stub-server/hosts and trusts the build-time key store
 * target/stub-server/keystore.p12 (-Djavax.net.ssl.trustStore/-Password/-Type=PKCS12); the server takes its
 * key from that same file. start() is idempotent per JVM; main() runs it on its own.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static Store store;

    /** Starts the server once per JVM (a system property marks it, so copies in other class loaders see it too). */
    public static synchronized Store start() {
        if (store != null || System.getProperty("stubserver.started") != null) return store;
        try {
            store = new Store();
            final SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, pass);
            ssl.init(kmf.getKeyManagers(), null, null);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", StubServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // started from a daemon thread so the servers' own threads are daemons and never keep a JVM alive
            Thread t = new Thread(() -> { https.start(); http.start(); });
            t.setDaemon(true);
            t.start();
            t.join();
            System.setProperty("stubserver.started", "1");
        } catch (java.net.BindException e) {
            System.err.println("stand-in web service: ports 443/80 are taken, using the server already running there");
            System.setProperty("stubserver.started", "1");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in web service did not start", e);
        }
        return store;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in web service on 127.0.0.1:443 (https) and :80 (http)");
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        Store.Reply r;
        try {
            Map<String, String> q = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            byte[] body = read(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.contains("boundary=")) {
                // httpmime adds "; charset=..." after the boundary
                multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), q, files);
            } else if (!text.startsWith("{")) {
                form(text, q);
            }
            synchronized (store) {
                r = store.handle(ex.getRequestURI().getPath(), q, files, text);
            }
            if (r == null) r = new Store.Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            r = new Store.Reply(500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(r.status, head ? -1 : r.body.length);
        if (!head) ex.getResponseBody().write(r.body);
        ex.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Decodes "a=1&b=2" into the map the way a PHP server reads its query and form values. */
    private static void form(String s, Map<String, String> q) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            // Unlike PHP, names are not decoded, and a pair without "=" is dropped rather than set
            // to an empty value; a repeated name keeps the last value, as in PHP.
            if (i > 0) q.put(kv.substring(0, i), decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // A malformed escape leaves the whole value undecoded, whereas PHP decodes the rest
            // and keeps only the bad sequence as it is.
            return s;
        }
    }

    /** Splits a multipart/form-data body: text parts go to q, file parts (with a filename) to files. */
    private static void multipart(byte[] b, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = find(b, d, 0);
        while (at >= 0) {
            int start = at + d.length;
            int end = find(b, d, start);
            int stop = end < 0 ? b.length : end;
            if (start + 1 < stop && b[start] == '\r') start += 2;
            int sep = find(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (sep > 0 && sep < stop) {
                String head = new String(b, start, sep - start, StandardCharsets.ISO_8859_1);
                int from = sep + 4, to = stop;
                if (to - 2 >= from && b[to - 2] == '\r' && b[to - 1] == '\n') to -= 2;
                String name = attr(head, "name");
                byte[] part = java.util.Arrays.copyOfRange(b, from, to);
                if (name != null) {
                    if (attr(head, "filename") != null) files.put(name, part);
                    else q.put(name, new String(part, StandardCharsets.UTF_8));
                }
            }
            at = end;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int find(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
