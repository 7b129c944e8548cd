package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the 4D server that the apps command (the server and the cameras it drives are not
 * rebuilt here). It serves, on 127.0.0.1, only the calls that FDRetrofitController makes:
 * POST /4dapp/service/mode, /4dapp/movie/swipe, /4dapp/movie/timeshift, /4dapp/movie/seek and
 * /4dapp/movie/zapping with flat JSON bodies, and GET /Terminal/RTSPListener. It keeps each
 * session's state (mode, channel, frame, position), answers with that state, answers 400 to a body
 * that is not JSON or has no sessionId, and prints one line a request.
 *
 * Run it alone with: java stubs/server/FourDServer.java [port]
 */
public final class FourDServer {
    public static final int PORT = 8000;

    private static final Pattern PAIR = Pattern.compile(
            "\\s*\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+|true|false|null))\\s*(,|$)");
    private static FourDServer shared;

    private final HttpServer http;
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();

    public FourDServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/4dapp/", this::control);
        http.createContext("/Terminal/RTSPListener", this::streamServer);
        http.start();
        System.out.println("4D server stand-in on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }

    public static void main(String[] args) throws IOException {
        new FourDServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** The server of this JVM on PORT, started on first use. */
    public static synchronized FourDServer shared() throws IOException {
        if (shared == null) {
            shared = new FourDServer(PORT);
        }
        return shared;
    }

    /** One line a request: method, path with query, body and the status answered. */
    public List<String> received() {
        return received;
    }

    public Map<String, Object> session(String sessionId) {
        return sessions.get(sessionId);
    }

    private void control(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        Map<String, String> json = parse(body);
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, body, 405, "{\"error\":\"POST only\"}");
        } else if (json == null || json.get("sessionId") == null) {
            answer(exchange, body, 400, "{\"error\":\"a JSON body with a sessionId is needed\"}");
        } else {
            Map<String, Object> state = sessions.computeIfAbsent(json.get("sessionId"), FourDServer::newSession);
            synchronized (state) {
                if (apply(path, json, state)) {
                    answer(exchange, body, 200, toJson(state));
                } else {
                    answer(exchange, body, 404, "{\"error\":\"unknown call\"}");
                }
            }
        }
    }

    private static Map<String, Object> newSession(String sessionId) {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("sessionId", sessionId);
        state.put("mode", "realtime");
        state.put("channel", 0);
        state.put("frame", 0);
        state.put("position", "");
        return state;
    }

    /**
     * A direction moves the channel (left -1, right +1), a play type moves the frame (rewind -1,
     * forward +1), each by moveFrame steps; zapping picks another camera position at channel 0.
     */
    private static boolean apply(String path, Map<String, String> json, Map<String, Object> state) {
        int steps = number(json, "moveFrame", 1);
        switch (path) {
            case "/4dapp/service/mode":
                state.put("mode", json.getOrDefault("serviceType", (String) state.get("mode")));
                return true;
            case "/4dapp/movie/swipe":
                move(state, "channel", direction(json.get("direction"), "left", "right") * steps);
                return true;
            case "/4dapp/movie/timeshift":
                move(state, "channel", direction(json.get("direction"), "left", "right") * steps);
                move(state, "frame", direction(json.get("playType"), "rewind", "forward") * steps);
                return true;
            case "/4dapp/movie/seek":
                state.put("frame", number(json, "frameNo", (Integer) state.get("frame")));
                state.put("cycle", number(json, "cycle", 0));
                return true;
            case "/4dapp/movie/zapping":
                state.put("position", json.getOrDefault("position", ""));
                state.put("channel", 0);
                return true;
            default:
                return false;
        }
    }

    private static int direction(String value, String back, String forth) {
        return back.equals(value) ? -1 : forth.equals(value) ? 1 : 0;
    }

    private static void move(Map<String, Object> state, String key, int by) {
        state.put(key, (Integer) state.get(key) + by);
    }

    private static int number(Map<String, String> json, String key, int otherwise) {
        try {
            return Integer.parseInt(json.get(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The real stream server of a file: this one. */
    private void streamServer(HttpExchange exchange) throws IOException {
        answer(exchange, "", 200, http.getAddress().getAddress().getHostAddress());
    }

    /** A flat JSON object as key to text (null for JSON null), or null when the body is not one. */
    static Map<String, String> parse(String body) {
        String text = body.trim();
        if (text.length() < 2 || text.charAt(0) != '{' || text.charAt(text.length() - 1) != '}') {
            return null;
        }
        Map<String, String> json = new LinkedHashMap<>();
        String inner = text.substring(1, text.length() - 1);
        Matcher matcher = PAIR.matcher(inner);
        int at = 0;
        while (at < inner.length() && matcher.find(at) && matcher.start() == at) {
            String value = matcher.group(2) != null ? matcher.group(2).replaceAll("\\\\(.)", "$1") : matcher.group(3);
            json.put(matcher.group(1), "null".equals(value) && matcher.group(2) == null ? null : value);
            at = matcher.end();
            if (matcher.group(4).isEmpty()) {
                break;
            }
        }
        return at == inner.length() && (inner.isBlank() || !inner.trim().endsWith(",")) ? json : null;
    }

    private static String toJson(Map<String, Object> state) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : state.entrySet()) {
            Object value = entry.getValue();
            out.append(out.length() > 1 ? "," : "").append('"').append(entry.getKey()).append("\":")
                    .append(value instanceof String ? "\"" + ((String) value).replace("\"", "\\\"") + "\"" : value);
        }
        return out.append('}').toString();
    }

    private void answer(HttpExchange exchange, String body, int status, String reply) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + status + " " + reply;
        received.add(line);
        System.out.println("[4D server] " + line);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
