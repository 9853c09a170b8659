/* Stand-in for the acc API server (not here): a small working replacement on the JDK's HTTP server, loopback only. */
package com.quavivia.stubs.accapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the two calls of the acc API that the patch makes: scanGameByPackage answers from the
 * game catalogue file accapi/games.json, and checkEligibility answers whether a user may still
 * accelerate, which no user may unless a test granted that user time through grantTime.
 */
public final class AccApiServer implements AutoCloseable {
    private final HttpServer server;
    private final JSONArray catalogue;
    private final Map<String, Instant> entitledUntil = new ConcurrentHashMap<>();

    private AccApiServer(HttpServer server, JSONArray catalogue) {
        this.server = server;
        this.catalogue = catalogue;
    }

    /** Listens on the loopback address, on a port that the system chooses. */
    public static AccApiServer start() throws IOException {
        JSONArray catalogue;
        try (InputStream in = AccApiServer.class.getResourceAsStream("/accapi/games.json")) {
            catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad game catalogue", e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AccApiServer api = new AccApiServer(http, catalogue);
        http.createContext("/api/aggsdk/game/scanGameByPackage", exchange -> api.answer(exchange, api::scanGameByPackage));
        http.createContext("/api/aggsdk/acc/checkEligibility", exchange -> api.answer(exchange, api::checkEligibility));
        http.start();
        return api;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /** Gives a user acceleration time from now; only a test's own call does this. */
    public void grantTime(String uid, long seconds) {
        entitledUntil.put(uid, Instant.now().plusSeconds(seconds));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private interface Handler {
        /** The reply envelope, or an HTTP error status thrown as {@link Refusal}. */
        JSONObject handle(HttpExchange exchange, String body) throws JSONException, Refusal;
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void answer(HttpExchange exchange, Handler handler) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, "method not allowed");
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            reply = handler.handle(exchange, body.toString(StandardCharsets.UTF_8));
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = envelope(refusal.status, refusal.getMessage(), JSONObject.NULL);
        } catch (JSONException e) {
            status = 500;
            reply = envelope(500, "server error", JSONObject.NULL);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject envelope(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The catalogue games whose package the request lists; their regions only when asked for. */
    private JSONObject scanGameByPackage(HttpExchange exchange, String body) throws JSONException, Refusal {
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            throw new Refusal(400, "request body is not JSON");
        }
        JSONArray packageIds = request.optJSONArray("packageIds");
        Set<String> wanted = new HashSet<>();
        for (int i = 0; packageIds != null && i < packageIds.length(); i++) {
            wanted.add(packageIds.optString(i));
        }
        boolean withRegions = request.optBoolean("retServiceInfo", false);
        JSONArray games = new JSONArray();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject game = catalogue.getJSONObject(i);
            if (wanted.contains(game.getString("packageId"))) {
                JSONObject answer = new JSONObject(game.toString());
                if (!withRegions) {
                    answer.remove("accelerationServerVos");
                }
                games.put(answer);
            }
        }
        return envelope(200, "ok", games);
    }

    /** Refuses an empty token; otherwise tells whether the user has time left, and how much. */
    private JSONObject checkEligibility(HttpExchange exchange, String body) throws JSONException {
        String uid = String.valueOf(exchange.getRequestHeaders().getFirst("Uid"));
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) {
            return envelope(401, "authorization token required", JSONObject.NULL);
        }
        Instant until = entitledUntil.get(uid);
        long remaining = until == null ? 0 : Math.max(0, until.getEpochSecond() - Instant.now().getEpochSecond());
        JSONObject data = new JSONObject()
                .put("canAccelerate", remaining > 0)
                .put("accelerateDeadline", remaining > 0 ? until.toString() : "")
                .put("remainingSeconds", remaining);
        return envelope(200, remaining > 0 ? "ok" : "no acceleration time left", data);
    }
}
