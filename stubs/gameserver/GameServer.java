package gameserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's server, which can't be had here: a plain HTTP server on 127.0.0.1 at
 * the port that src/main/assets names, answering the SDK's own endpoints from the request, in the
 * JSON shapes the SDK reads. It keeps what it issues in memory. Requests come unencrypted
 * (GS_REQUEST_ENCRYPT off) and signatures are not checked. Each request is printed to System.out.
 */
public final class GameServer {

    /** The port of every host in src/main/assets (sdk_config.properties, sdk_params.json). */
    public static final int PORT = 17480;

    private static HttpServer server;

    /** Device fingerprint ids issued, by the client id (c_oneid) they were issued to. */
    private static final Map<String, String> SONEIDS = new ConcurrentHashMap<>();

    private GameServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        log("listening on 127.0.0.1:" + PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        log(exchange.getRequestMethod() + " " + path + " " + body);
        if (path.startsWith("/agreement/")) {
            page(exchange, "<html><body><h1>" + path.substring("/agreement/".length()) + " agreement</h1></body></html>");
            return;
        }
        JSONObject request = body.startsWith("{") ? JSON.parseObject(body) : new JSONObject();
        JSONObject answer;
        if (path.equals("/dvfp/oneid")) {
            answer = oneId(request);
        } else if (path.equals("/ip/geo")) {
            answer = geo(exchange);
        } else if (path.startsWith("/android/")) {
            answer = ok(null);
        } else {
            reply(exchange, 404, error(404, "no such endpoint: " + path));
            return;
        }
        reply(exchange, 200, answer);
    }

    /** The same client id always gets the same server id; one without a client id is refused. */
    private static JSONObject oneId(JSONObject request) {
        String clientId = request.getString("c_oneid");
        if (clientId == null || clientId.isEmpty()) {
            return error(400, "c_oneid missing");
        }
        JSONObject data = new JSONObject();
        data.put("s_oneid", SONEIDS.computeIfAbsent(clientId, id -> UUID.randomUUID().toString().replace("-", "")));
        return ok(data);
    }

    /** The client's address as this server sees it. */
    private static JSONObject geo(HttpExchange exchange) {
        JSONObject data = new JSONObject();
        data.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        data.put("country", "local");
        return ok(data);
    }

    private static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", 0);
        answer.put("msg", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject error(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The agreement pages that agreement.json links to. */
    private static void page(HttpExchange exchange, String html) throws IOException {
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void log(String line) {
        System.out.println("[server] " + line);
    }
}
