// Stand-in for the quote feed's WebSocket server (not the real service): it authenticates
// clients by API key and, on subscribe, replays lines from a quote file as text messages.
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/** Local WebSocket server speaking the quote feed's auth/subscribe protocol and replaying the lines of a quote file. */
public class FeedServer extends WebSocketServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String _apiKey;
    private final List<String> _lines;
    private final long _paceMillis;
    private final CountDownLatch _started = new CountDownLatch(1);
    private Exception _failure;

    /** Creates a server on localhost:{@code port} (0 picks a free port) replaying {@code lines} every {@code paceMillis} ms. */
    public FeedServer(int port, String apiKey, List<String> lines, long paceMillis) {
        super(new InetSocketAddress("localhost", port));
        _apiKey = apiKey;
        _lines = List.copyOf(lines);
        _paceMillis = paceMillis;
        setReuseAddr(true);
    }

    /** Blocks until the server is listening; returns the actual port. Throws if it could not start. */
    public int awaitStart() throws InterruptedException {
        _started.await();
        if (_failure != null) throw new IllegalStateException("feed could not start", _failure);
        return getPort();
    }

    private static void sendStatus(WebSocket conn, String status, String message) {
        ArrayNode arr = MAPPER.createArrayNode();
        arr.addObject().put("ev", "status").put("status", status).put("message", message);
        conn.send(arr.toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(Boolean.FALSE);
        sendStatus(conn, "connected", "Connected Successfully");
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonNode msg;
        try {
            msg = MAPPER.readTree(message);
        } catch (Exception e) {
            msg = MAPPER.missingNode();
        }
        String action = msg.path("action").asText(""), params = msg.path("params").asText("");
        switch (action) {
            case "auth" -> {
                if (_apiKey.equals(params)) {
                    conn.setAttachment(Boolean.TRUE);
                    sendStatus(conn, "auth_success", "authenticated");
                } else {
                    sendStatus(conn, "auth_failed", "authentication failed");
                }
            }
            case "subscribe" -> {
                if (!Boolean.TRUE.equals(conn.getAttachment())) {
                    sendStatus(conn, "error", "not authorized");
                    return;
                }
                sendStatus(conn, "success", "subscribed to: " + params);
                Thread t = new Thread(() -> replay(conn), "feed-replay");
                t.setDaemon(true);
                t.start();
            }
            default -> sendStatus(conn, "error", "unknown action");
        }
    }

    private void replay(WebSocket conn) {
        try {
            for (String line : _lines) {
                if (line.isBlank()) continue;
                if (_paceMillis > 0) Thread.sleep(_paceMillis);
                if (!conn.isOpen()) return;
                conn.send(line);
            }
        } catch (InterruptedException | RuntimeException e) {
            // interrupted, or the connection closed mid-send: stop replaying
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {}

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("feed server error: " + ex);
        // with no connection the server itself failed, e.g. to bind its port
        if (conn == null) {
            _failure = ex;
            _started.countDown();
        }
    }

    @Override
    public void onStart() {
        _started.countDown();
    }

    /** Command line: {@code <port> <apiKey> <quoteFile> [paceMillis, default 1000]}; runs until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: FeedServer <port> <apiKey> <quoteFile> [paceMillis]");
            System.exit(2);
        }
        List<String> lines = Files.readAllLines(Path.of(args[2]), StandardCharsets.UTF_8);
        long pace = args.length > 3 ? Long.parseLong(args[3]) : 1000;
        FeedServer server = new FeedServer(Integer.parseInt(args[0]), args[1], lines, pace);
        server.start();
        System.out.println("feed listening on ws://localhost:" + server.awaitStart());
    }
}
