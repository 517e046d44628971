/*
 * Stand-in for the app's backend: every API host the code names is one server that can't be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, on a free loopback port, keeping its data in
 * memory. Each area registers the endpoints its jobs call with route(...). start() sets the system
 * property "obnonex.api" that the app's network layer reads to send its requests here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    public static final String API_PROPERTY = "obnonex.api";

    /** One request as a handler sees it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        public final Matcher match;

        Call(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body,
             Matcher match) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.match = match;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status code and JSON (or other text, or bytes) body, and any extra headers (Set-Cookie...). */
    public static final class Reply {
        public final int status;
        public final String body;
        final byte[] bytes;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
        }

        /** A binary answer (a picture) of the given content type. */
        public Reply(byte[] bytes, String type) {
            this.status = 200;
            this.body = "";
            this.bytes = bytes;
            headers.put("Content-Type", type);
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private static BackendServer running;

    private final HttpServer server;
    /** The in-memory data every route works on. */
    public final Store store;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** Requests seen, as "METHOD /path", for the tests to read. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        store = new Store(url());
    }

    /** Starts the server (once per process) and points the app at it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
            AccountRoutes.install(running);
            CommentRoutes.install(running);
            UserRoutes.install(running);
            PaymentRoutes.install(running);
            running.server.start();
            FeedRoutes.install(running);
            SettingsRoutes.install(running);
            ChannelRoutes.install(running);
            PlayerRoutes.install(running);
            RecordingRoutes.install(running);
            GameRoutes.install(running);
        }
        System.setProperty(API_PROPERTY, running.url());
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Registers a handler for a method ("*" for any) and a path pattern matched against the whole path,
     * e.g. "/user/(\\d+)/?". Later registrations win, so a test can override an endpoint.
     */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(0, new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        log.add(method + " " + path);
        Reply reply = new Reply(404, "{\"detail\":\"Not found.\"}");
        try {
            byte[] body = readAll(ex.getRequestBody());
            for (Route r : routes) {
                Matcher m = r.path.matcher(path);
                if ((r.method.equals("*") || r.method.equalsIgnoreCase(method)) && m.matches()) {
                    Map<String, String> headers = new LinkedHashMap<>();
                    ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
                    reply = r.handler.handle(new Call(method, path, parseQuery(ex.getRequestURI().getRawQuery()),
                            headers, body, m));
                    break;
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "{\"detail\":\"" + e + "\"}");
        }
        byte[] out = reply.bytes;
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
