package lorberel.hdvideodownloader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web server on 127.0.0.1 for the tests. It is also the JVM's HTTP and HTTPS proxy while it
 * runs, so that the app's fixed addresses (a site's, the parser's) reach this server and nothing
 * outside this machine; https:// ones fail at the proxy. A request is answered by what serve set
 * for its path ("/a.mp4") or, through the proxy, for its whole address without the query
 * ("http://vimeo.com"); anything else gets 404.
 */
public class LocalWeb implements AutoCloseable {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final ServerSocket server;

    public LocalWeb() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> answer(socket)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
    }

    private void answer(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = requestLine; header != null && !header.isEmpty(); ) {
                header = in.readLine();
            }
            if (requestLine == null) return;
            String[] parts = requestLine.split(" ");
            requests.add(parts[1]);
            String key = parts[1].split("\\?")[0];
            byte[] body = bodies.get(key);
            OutputStream out = s.getOutputStream();
            String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                    : "HTTP/1.1 200 OK\r\nContent-Type: " + types.get(key) + "\r\nContent-Length: " + body.length + "\r\n";
            out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (body != null && !parts[0].equals("HEAD")) out.write(body);
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    public LocalWeb serve(String pathOrUrl, String contentType, byte[] body) {
        types.put(pathOrUrl, contentType);
        bodies.put(pathOrUrl, body);
        return this;
    }

    public LocalWeb page(String pathOrUrl, String html) {
        return serve(pathOrUrl, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getLocalPort() + path;
    }

    @Override
    public void close() throws IOException {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.close();
    }
}
