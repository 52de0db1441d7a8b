/*
 * Runs a JDK HttpServer on a free loopback port for the length of one JUnit test. The app reaches
 * it because before() rewrites Config.serverurl. Requests are answered on the server's own thread
 * from a map filled by the test thread, and each request is appended to a shared list that last
 * and count search. waitFor and settle pump Robolectric's main looper from the test thread, so
 * replies posted back by app worker threads get handled.
 */
package km.hongsite.com.member;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * A small member server for the tests, on 127.0.0.1 at a free port: answers what the test set for
 * each s/a pair (or path), keeps every request, and points Config.serverurl at itself.
 */
public class TestServer extends ExternalResource {

    /**
     * One recorded request: raw path, decoded query, Cookie header (null if absent) and body
     * fields.
     */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final String cookie;
        /**
         * Holds urlencoded fields, or the whole body under the single key "multipart".
         */
        public final Map<String, String> form;

        Request(String path, Map<String, String> query, String cookie, Map<String, String> form) {
            this.path = path;
            this.query = query;
            this.cookie = cookie;
            this.form = form;
        }
    }

    /**
     * Keys are "module/action" for index.php calls and the raw path otherwise. The map is
     * concurrent because the handler thread reads it while the test thread writes.
     */
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the test thread can iterate while the handler thread appends.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        // Port 0 lets the OS choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // The real port is known only after binding, so the URL is built from getAddress.
        Config.serverurl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /** The JSON that s=module&a=action answers. */
    public void reply(String module, String action, String json) {
        // A later reply for the same pair replaces the earlier one.
        replies.put(module + "/" + action, json.getBytes(StandardCharsets.UTF_8));
    }

    /** The bytes that a plain path such as /download/member.apk answers. */
    public void replyPath(String path, byte[] body) {
        replies.put(path, body);
    }

    /** The last request to s=module&a=action, or null. */
    public Request last(String module, String action) {
        // The search walks backwards so the most recent matching request wins.
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request r = requests.get(i);
            if (module.equals(r.query.get("s")) && action.equals(r.query.get("a"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * Counts every recorded request whose s and a both match; 0 if none.
     */
    public int count(String module, String action) {
        int n = 0;
        for (Request r : requests) {
            if (module.equals(r.query.get("s")) && action.equals(r.query.get("a"))) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked only after the condition, so the condition is always tested at
        // least once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the tasks posted to the paused main looper, such as callbacks from worker
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the app");
            }
            try {
                // The short sleep gives worker threads time to progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until no app worker thread (an unnamed "Thread-N" running BasePage or
     * Common code) is left and the replies they posted are handled.
     */
    public static void settle() {
        // A thread counts as busy if it is named Thread-* and either has an empty stack, which
        // gives nothing to inspect, or has a frame in a nested or anonymous class of BasePage or
        // Common.
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().getName().startsWith("Thread-")
                && (e.getValue().length == 0 || java.util.Arrays.stream(e.getValue()).anyMatch(
                        f -> f.getClassName().matches("km\\.hongsite\\.com\\.member\\.(BasePage|Common)\\$.*")))));
        // A worker may post its result after the last idle in waitFor and then exit, so one more
        // idle handles that post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns its argument so a start call can be wrapped, as in settle(start(X.class)).
     */
    public static <T> T settle(T screen) {
        settle();
        return screen;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String raw = exchange.getRequestURI().getRawQuery();
        // A missing query becomes an empty map rather than null.
        Map<String, String> query = parse(raw == null ? "" : raw);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = body.toString("UTF-8");
        // Multipart bodies are kept whole for pattern checks; other bodies are parsed as
        // urlencoded pairs.
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/")
                ? java.util.Collections.singletonMap("multipart", text) : parse(text);
        // The request is recorded before the reply lookup, so requests with no reply set are still
        // recorded.
        requests.add(new Request(path, query, exchange.getRequestHeaders().getFirst("Cookie"), form));
        // For example, /index.php?s=Modify&a=update_json looks up "Modify/update_json". With s or
        // a missing, the key contains "null".
        byte[] reply = replies.get(path.endsWith("index.php") ? query.get("s") + "/" + query.get("a") : path);
        if (reply == null) {
            reply = "{\"status\":0,\"msg\":\"no reply set\"}".getBytes(StandardCharsets.UTF_8);
        }
        // The exact length is sent, so the client reads the body without chunking.
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Pairs are split on &, and empty pairs are skipped. A pair without = maps to "". Only values
     * holding % or + are decoded, keys never are, and a repeated key keeps its last value. For
     * example, "a=1&b=x%20y&c" gives a=1, b="x y", c="". A malformed % escape makes URLDecoder
     * throw IllegalArgumentException.
     */
    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(key, value.contains("%") || value.contains("+") ? URLDecoder.decode(value, "UTF-8") : value);
        }
        return map;
    }
}
