package lorberel.hdvideodownloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web server on 127.0.0.1 for the tests. It is also the JVM's HTTP proxy while it runs, so that
 * the app's fixed http:// addresses (a site's, the parser's) reach this server and nothing
 * outside this machine. Paths are answered as set with serve; anything else gets 404.
 */
public class LocalWeb implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalWeb() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            String key = exchange.getRequestURI().getPath();
            if (!bodies.containsKey(key)) key = uri.split("\\?")[0];
            byte[] body = bodies.get(key);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", types.get(key));
                boolean head = exchange.getRequestMethod().equals("HEAD");
                exchange.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Serves body under a path ("/a.mp4") or, through the proxy, a whole http:// address. */
    public LocalWeb serve(String pathOrUrl, String contentType, byte[] body) {
        types.put(pathOrUrl, contentType);
        bodies.put(pathOrUrl, body);
        return this;
    }

    public LocalWeb page(String pathOrUrl, String html) {
        return serve(pathOrUrl, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
