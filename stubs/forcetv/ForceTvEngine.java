// Stand-in for the work of ForceTV's closed P2P engine (libforcetv), in its smallest form; its native
// stand-in (stubs/native/forcetv.c) starts and stops it through JNI. While started it serves
// 127.0.0.1:<port> as the engine's local server: cmd.xml?cmd=switch_chan remembers the channel and
// its server, stop_all_chan forgets it, query_chan_info and query_chan_data_info answer in the XML
// that ForceTVxmlParser reads with the download rate it really moved (0 while it gets nothing), and a
// request for the channel's path fetches the same path from the remembered server over plain HTTP
// (the JVM's proxy settings apply) and passes it on.
package forcetv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ForceTvEngine {
    /** The rate is what moved in this last stretch of time. */
    private static final long RATE_WINDOW_NANOS = 2_000_000_000L;
    private static HttpServer server;
    private static String channel;
    private static String source;
    /** Bytes passed on for the current channel: {nano time, bytes}. */
    private static final Deque<long[]> moved = new ArrayDeque<>();

    private ForceTvEngine() {
    }

    public static synchronized int start(int port) {
        if (server != null) {
            return 0;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            return -1;
        }
        server.createContext("/", ForceTvEngine::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forcetv");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return 0;
    }

    public static synchronized int stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        switchTo(null, null);
        return 0;
    }

    private static synchronized void switchTo(String id, String from) {
        channel = id;
        source = from;
        moved.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/cmd.xml".equals(path)) {
                command(ex, params(ex.getRequestURI().getRawQuery()));
            } else {
                relay(ex, path.substring(1), ex.getRequestURI().getRawQuery());
            }
        } finally {
            ex.close();
        }
    }

    private static void command(HttpExchange ex, Map<String, String> q) throws IOException {
        String cmd = String.valueOf(q.get("cmd"));
        String id = q.get("id");
        String xml;
        synchronized (ForceTvEngine.class) {
            if ("switch_chan".equals(cmd) && id != null && q.get("server") != null) {
                switchTo(id, q.get("server"));
                xml = "<forcetv ret=\"0\" id=\"" + id + "\"/>";
            } else if ("stop_all_chan".equals(cmd)) {
                switchTo(null, null);
                xml = "<forcetv ret=\"0\"/>";
            } else if (id == null || !id.equals(channel)) {
                xml = "<forcetv ret=\"-1\" reason=\"no such channel\"/>";
            } else if ("query_chan_info".equals(cmd)) {
                xml = "<forcetv ret=\"0\" id=\"" + id + "\" download_flowkbps=\"" + rateKbps() + "\"/>";
            } else if ("query_chan_data_info".equals(cmd)) {
                xml = "<forcetv id=\"" + id + "\" status=\"" + (rateKbps() > 0 ? "1" : "0") + "\"/>";
            } else {
                xml = "<forcetv ret=\"-1\" reason=\"unknown command\"/>";
            }
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml.replace("&", "&amp;")).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /** Kilobits per second passed on in the last window. */
    private static long rateKbps() {
        long now = System.nanoTime();
        while (!moved.isEmpty() && now - moved.peekFirst()[0] > RATE_WINDOW_NANOS) {
            moved.removeFirst();
        }
        long bytes = 0;
        for (long[] m : moved) {
            bytes += m[1];
        }
        return bytes * 8 / 1000 * 1_000_000_000L / RATE_WINDOW_NANOS;
    }

    /** The switched channel's path (its id up to the query) is fetched from its server and passed on. */
    private static void relay(HttpExchange ex, String path, String query) throws IOException {
        String id;
        String from;
        synchronized (ForceTvEngine.class) {
            id = channel;
            from = source;
        }
        if (id == null || !path.equals(id.split("\\?")[0])) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        HttpURLConnection up = (HttpURLConnection) new URL("http://" + from + "/" + path + (query == null ? "" : "?" + query)).openConnection();
        if (ex.getRequestHeaders().getFirst("Range") != null) {
            up.setRequestProperty("Range", ex.getRequestHeaders().getFirst("Range"));
        }
        try {
            int code = up.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", up.getContentType());
            if (up.getHeaderField("Content-Range") != null) {
                ex.getResponseHeaders().set("Content-Range", up.getHeaderField("Content-Range"));
            }
            long length = up.getContentLengthLong();
            ex.sendResponseHeaders(code, length < 0 ? 0 : length);
            byte[] buffer = new byte[16384];
            try (InputStream in = up.getInputStream(); OutputStream out = ex.getResponseBody()) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    synchronized (ForceTvEngine.class) {
                        if (!id.equals(channel)) {
                            return;
                        }
                        moved.addLast(new long[] {System.nanoTime(), n});
                    }
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // the player stopped reading, or the server went away
        } finally {
            up.disconnect();
        }
    }

    private static Map<String, String> params(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
