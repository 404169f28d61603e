// Stand-in for the live tracking server: the tracking tokens that two accounts exchange over the
// socket protocol, and the Socket.IO namespace /track (Engine.IO 4 over long polling, on the
// WebServer's /socket.io/ path) where a tracked account checks in its position and its followers
// get it as newLocation; a token stopped by the account it follows is sent to its follower as
// trackingTokenCancelled.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class TrackingServer {

    /** How long an activated token lasts, in seconds. */
    public static final long TOKEN_SECONDS = 3600;
    private static final long PING_INTERVAL = 10000;
    private static final String NAMESPACE = "/track";

    /** One Socket.IO client: its packets waiting for a poll, its account, whom it follows. */
    private static class Client {
        final List<String> queue = new ArrayList<>();
        long account = -1;
        final Set<Long> following = new HashSet<>();
    }

    private final ServerState state;
    private final Map<String, Client> clients = new HashMap<>();
    /** The last position ("lat,lng") checked in by each account. */
    private final Map<Long, String> positions = new HashMap<>();

    public TrackingServer(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_REQUEST_TRACKING_TOKENS, this::requestTokens);
        server.handle(VivaAppManager.REQ_SET_TRACKING_ENABLED, this::activateToken);
    }

    /**
     * Args: the contact to share with, "T" for both ways. A token lets the contact follow the
     * asking account; with "T" a second one lets the account follow the contact. The tokens come
     * back as JSON (TrackingToken), not yet active.
     */
    private List<Object> requestTokens(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        long contact;
        try {
            contact = Long.parseLong(r.args[0]);
        } catch (Exception e) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            JsonArray tokens = new JsonArray();
            tokens.add(token(contact, account.id));
            if ("T".equals(r.args[1])) {
                tokens.add(token(account.id, contact));
            }
            return outputs(tokens.toString());
        }
    }

    private JsonObject token(long follower, long following) {
        JsonObject token = new JsonObject();
        token.addProperty("FollowerId", follower);
        token.addProperty("FollowingId", following);
        token.addProperty("ExpiresIn", TOKEN_SECONDS);
        token.addProperty("Token", state.secret(24));
        state.records("tracking/tokens").add(token);
        JsonObject copy = token.deepCopy();
        token.addProperty("ExpiresAt", 0L);
        return copy;
    }

    /** Args: a token, "T" to start sharing or "F" to stop; the token comes back as JSON. */
    private List<Object> activateToken(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            JsonObject token = find(r.args[0]);
            if (token == null || token.get("FollowingId").getAsLong() != account.id) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            boolean start = "T".equals(r.args[1]);
            token.addProperty("ExpiresAt", start ? System.currentTimeMillis() + TOKEN_SECONDS * 1000 : 0L);
            if (!start) {
                // the follower's clients on /track hear that the account stopped sharing
                JsonObject cancelled = new JsonObject();
                cancelled.addProperty("id", String.valueOf(account.id));
                cancelled.addProperty("token", r.args[0]);
                for (Client client : clients.values()) {
                    if (client.account == token.get("FollowerId").getAsLong()) {
                        emit(client, "trackingTokenCancelled", cancelled);
                    }
                }
                state.notifyAll();
            }
            JsonObject reply = token.deepCopy();
            reply.remove("ExpiresAt");
            return outputs(reply.toString());
        }
    }

    private JsonObject find(String value) {
        for (JsonElement token : state.records("tracking/tokens")) {
            if (token.getAsJsonObject().get("Token").getAsString().equals(value)) {
                return token.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- Socket.IO ----

    /** The /socket.io/ path: the handshake and polls (GET) and the client's packets (POST). */
    void serve(HttpExchange exchange) throws Exception {
        Map<String, String> query = WebServer.query(exchange.getRequestURI().getRawQuery());
        String sid = query.get("sid");
        if (sid == null) {
            sid = state.randomText(20);
            synchronized (state) {
                clients.put(sid, new Client());
            }
            String open = "0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":" + PING_INTERVAL
                    + ",\"pingTimeout\":20000,\"maxPayload\":1000000}";
            WebServer.send(exchange, 200, "text/plain; charset=UTF-8", open.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Client client;
        synchronized (state) {
            client = clients.get(sid);
        }
        if (client == null) {
            WebServer.send(exchange, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}".getBytes());
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(WebServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            for (String packet : body.split("\u001e")) {
                packet(sid, client, packet);
            }
            WebServer.send(exchange, 200, "text/html", "ok".getBytes());
            return;
        }
        List<String> packets;
        synchronized (state) {
            if (client.queue.isEmpty()) {
                state.wait(PING_INTERVAL);
            }
            if (client.queue.isEmpty()) {
                client.queue.add("2");
            }
            packets = new ArrayList<>(client.queue);
            client.queue.clear();
        }
        WebServer.send(exchange, 200, "text/plain; charset=UTF-8", String.join("\u001e", packets).getBytes(StandardCharsets.UTF_8));
    }

    /** One Engine.IO packet of a client. */
    private void packet(String sid, Client client, String packet) {
        synchronized (state) {
            if (packet.startsWith("1") || packet.startsWith("41")) {
                clients.remove(sid);
            } else if (packet.startsWith("40")) {
                client.queue.add("40" + NAMESPACE + ",{\"sid\":\"" + sid + "\"}");
            } else if (packet.startsWith("42")) {
                String rest = packet.substring(2);
                if (rest.startsWith("/")) {
                    rest = rest.substring(rest.indexOf(',') + 1);
                }
                int bracket = rest.indexOf('[');
                String ack = rest.substring(0, bracket);
                JsonArray event = JsonParser.parseString(rest.substring(bracket)).getAsJsonArray();
                JsonObject data = event.size() > 1 && event.get(1).isJsonObject() ? event.get(1).getAsJsonObject() : new JsonObject();
                JsonElement reply = event(client, event.get(0).getAsString(), data);
                if (!ack.isEmpty()) {
                    client.queue.add("43" + NAMESPACE + "," + ack + "[" + reply + "]");
                }
            }
            state.notifyAll();
        }
    }

    /** An event of a client; returns what its acknowledgement carries. */
    private JsonElement event(Client client, String name, JsonObject data) {
        JsonObject reply = new JsonObject();
        switch (name) {
            case "authenticate": {
                ServerState.Account account = state.accountOfSession(data.has("token") ? data.get("token").getAsString() : null);
                if (account == null) {
                    emit(client, "unauthorized", reply);
                    reply.addProperty("event", "unauthorized");
                } else {
                    client.account = account.id;
                    reply.addProperty("event", "authenticated");
                }
                return reply;
            }
            case "checkIn": {
                if (client.account < 0 || !data.has("coordinates")) {
                    reply.addProperty("event", "unauthorized");
                    return reply;
                }
                String position = data.get("coordinates").getAsString();
                positions.put(client.account, position);
                JsonObject location = new JsonObject();
                location.addProperty("id", String.valueOf(client.account));
                location.addProperty("coordinates", position);
                for (Client other : clients.values()) {
                    if (other.following.contains(client.account) && allowed(other.account, client.account) != null) {
                        emit(other, "newLocation", location);
                    }
                }
                reply.addProperty("event", "checkedIn");
                return reply;
            }
            case "startTracking": {
                long contact = data.has("id") ? Long.parseLong(data.get("id").getAsString()) : -1;
                JsonObject token = find(data.has("token") ? data.get("token").getAsString() : "");
                if (token == null || token.get("FollowerId").getAsLong() != client.account
                        || token.get("FollowingId").getAsLong() != contact) {
                    reply.addProperty("event", "invalidTrackingToken");
                } else if (token.get("ExpiresAt").getAsLong() < System.currentTimeMillis()) {
                    reply.addProperty("event", "trackingTokenExpired");
                } else {
                    client.following.add(contact);
                    reply.addProperty("event", "trackingTokenValid");
                    reply.addProperty("coordinates", positions.containsKey(contact) ? positions.get(contact) : "");
                }
                return reply;
            }
            case "stopTracking":
            case "stopFollower": {
                long contact = data.has("id") ? Long.parseLong(data.get("id").getAsString()) : -1;
                client.following.remove(contact);
                reply.addProperty("event", name + "_ack");
                return reply;
            }
            default:
                reply.addProperty("event", "unknown");
                return reply;
        }
    }

    /** The active token that lets follower follow following, or null. */
    private JsonObject allowed(long follower, long following) {
        for (JsonElement element : state.records("tracking/tokens")) {
            JsonObject token = element.getAsJsonObject();
            if (token.get("FollowerId").getAsLong() == follower && token.get("FollowingId").getAsLong() == following
                    && token.get("ExpiresAt").getAsLong() >= System.currentTimeMillis()) {
                return token;
            }
        }
        return null;
    }

    private static void emit(Client client, String event, JsonObject data) {
        client.queue.add("42" + NAMESPACE + ",[\"" + event + "\"," + data + "]");
    }
}
