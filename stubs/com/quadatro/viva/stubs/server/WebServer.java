// Stand-in for the app's HTTP servers on the primary domain: the ?COMMAND_ID=... requests (server
// configuration, profile pictures, chat media, chat groups, the events a client received and its
// rank in one), Balbale's picture and video uploads (api/media), the payment pages, the REST paths of the Retrofit interfaces (served by ApiRoutes) and the Socket.IO
// path of live tracking (TrackingServer). It listens on this machine, over https with a
// certificate made for localhost; a run trusts it through the JVM settings that trustStore() names
// (-Djavax.net.ssl.trustStore=... -Djavax.net.ssl.trustStorePassword=changeit).
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServer {

    public static final String STORE_PASSWORD = "changeit";

    private final ServerState state;
    public final ApiRoutes routes;
    public final TrackingServer tracking;
    private HttpServer server;
    /** The socket server that the configuration hands out, if any. */
    public String socketHost;
    public int socketPort;

    public WebServer(ServerState state) {
        this.state = state;
        this.routes = new ApiRoutes(state);
        this.tracking = new TrackingServer(state);
    }

    /** Listens on the loopback address, on port (0: any free port); returns the bound port. */
    public int start(int port, boolean https) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (https) {
            HttpsServer secure = HttpsServer.create(address, 50);
            secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server = secure;
        } else {
            server = HttpServer.create(address, 50);
        }
        server.createContext("/", this::serve);
        server.createContext("/socket.io/", exchange -> {
            try {
                tracking.serve(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        // a poll of the tracking namespace waits for its packets: each request has its own thread
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public int start() throws Exception {
        return start(0, true);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** host:port of this server, the form the app keeps its domains in. */
    public String domain() {
        return "localhost:" + server.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (query.containsKey("COMMAND_ID") && routes.find(exchange.getRequestMethod(), path) == null) {
                command(exchange, query.get("COMMAND_ID"), query, body);
            } else if (path.endsWith("/api/media") && "POST".equals(exchange.getRequestMethod())) {
                media(exchange, body);
            } else if (path.endsWith("/BankGateway") || path.endsWith("/YanGateway") || path.endsWith("/PaymentRequest")) {
                payment(exchange, query);
            } else {
                routes.serve(exchange, path, query, body);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The ?COMMAND_ID=... requests. */
    private void command(HttpExchange exchange, String command, Map<String, String> query, byte[] body) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        switch (command) {
            case "CONFIG":
                send(exchange, 200, "application/json", config().toString().getBytes(StandardCharsets.UTF_8));
                return;
            case "CP": {
                // profile pictures: of an account, or of a group with IS_GROUP=T
                String id = query.get("REQUESTED");
                boolean group = "T".equals(query.get("IS_GROUP"));
                synchronized (state) {
                    if (post) {
                        state.media.put("CP/" + (group ? "G" : "") + id, body);
                        send(exchange, 200, "text/plain", "true".getBytes());
                        return;
                    }
                    byte[] picture = state.media.get("CP/" + (group ? "G" : "") + id);
                    ServerState.Account account = group || id == null ? null : state.accounts.get(parseLong(id));
                    if (picture == null && account != null) {
                        picture = account.picture;
                    }
                    sendFile(exchange, picture);
                }
                return;
            }
            case "M":
                // chat media: sent as SENT by CLIENT_ID, asked for as REQUESTED of SENDER_ID (or
                // MY_PROFILE_PIC, its profile picture)
                synchronized (state) {
                    if (post) {
                        state.media.put("M/" + query.get("CLIENT_ID") + "/" + query.get("SENT"), body);
                        send(exchange, 200, "text/plain", "true".getBytes());
                    } else if ("MY_PROFILE_PIC".equals(query.get("REQUESTED"))) {
                        // the full profile picture of SENDER_ID: the one its CP serves
                        byte[] picture = state.media.get("CP/" + query.get("SENDER_ID"));
                        ServerState.Account account = state.accounts.get(parseLong(query.get("SENDER_ID")));
                        sendFile(exchange, picture == null && account != null ? account.picture : picture);
                    } else {
                        sendFile(exchange, state.media.get("M/" + query.get("SENDER_ID") + "/" + query.get("REQUESTED")));
                    }
                }
                return;
            case "CM": {
                // REQUESTED is sender/file: "true" when that file is stored already
                boolean stored;
                synchronized (state) {
                    stored = state.media.containsKey("M/" + query.get("REQUESTED"));
                }
                send(exchange, 200, "text/plain", String.valueOf(stored).getBytes());
                return;
            }
            case "M_DELETE": {
                boolean removed;
                synchronized (state) {
                    removed = state.media.remove("M/" + query.get("SENDER_ID") + "/" + query.get("REQUESTED")) != null;
                }
                send(exchange, 200, "text/plain", String.valueOf(removed).getBytes());
                return;
            }
            case "VIVA_CLIENT_EVENT": {
                // a client's subscription to an event (IS_APPROVED=T, with its notification
                // choice) replaces the one it had; IS_APPROVED=F ends it
                synchronized (state) {
                    JsonArray subscriptions = state.records("event_subscriptions");
                    subscriptions.asList().removeIf(e -> e.getAsJsonObject().get("CLIENT_ID").getAsString().equals(query.get("CLIENT_ID"))
                            && e.getAsJsonObject().get("EVENT_ID").getAsString().equals(query.get("EVENT_ID")));
                    if ("T".equals(query.get("IS_APPROVED"))) {
                        JsonObject subscription = new JsonObject();
                        subscription.addProperty("CLIENT_ID", query.get("CLIENT_ID"));
                        subscription.addProperty("EVENT_ID", query.get("EVENT_ID"));
                        subscription.addProperty("ENABLE_NOTIFICATION", query.get("ENABLE_NOTIFICATION"));
                        subscriptions.add(subscription);
                    }
                }
                send(exchange, 200, "text/plain", "true".getBytes());
                return;
            }
            case "VIVA_EVENT_PROGRESS": {
                // the client's rank in the event REQUESTED: its place among the event's
                // subscribers, in the order they subscribed; no answer when it isn't one
                int rank = 0;
                synchronized (state) {
                    int place = 0;
                    for (JsonElement e : state.records("event_subscriptions")) {
                        if (e.getAsJsonObject().get("EVENT_ID").getAsString().equals(query.get("REQUESTED"))) {
                            place++;
                            if (e.getAsJsonObject().get("CLIENT_ID").getAsString().equals(query.get("CLIENT_ID"))) {
                                rank = place;
                            }
                        }
                    }
                }
                send(exchange, rank == 0 ? 404 : 200, "text/plain", (rank == 0 ? "" : String.valueOf(rank)).getBytes());
                return;
            }
            case "RETRIEVE_DATA": {
                ServerState.Account account = state.findAccount(query.get("CLIENT_ID"));
                if (account == null || !"display_name".equals(query.get("REQUESTED"))) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/plain", String.valueOf(account.displayName).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "C": {
                // the phone book of CLIENT_ID, sent in chunks (REQUESTED E and EI): kept as sent,
                // encrypted or not, each after the earlier ones (a full upload, APPEND=F, sends
                // every chunk so, its end marker too)
                synchronized (state) {
                    String key = "C/" + query.get("CLIENT_ID") + "/" + query.get("REQUESTED");
                    byte[] kept = state.media.get(key);
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    if (kept != null) {
                        all.write(kept, 0, kept.length);
                        all.write('\n');
                    }
                    all.write(body, 0, body.length);
                    state.media.put(key, all.toByteArray());
                }
                send(exchange, 200, "text/plain", "true".getBytes());
                return;
            }
            case "G": {
                // a chat group (REQUESTED) as the group screens read it: chat_groups holding the
                // group as MessengerRequests.chatGroup gives it (its invited members listed with
                // CRITERIA=all); refused to a client neither in the group nor invited to it
                synchronized (state) {
                    long group = parseLong(query.get("REQUESTED"));
                    long client = parseLong(query.get("CLIENT_ID"));
                    Set<Long> members = state.groups.get(group);
                    List<Long> invited = MessengerRequests.invited(state, group);
                    if (members == null || members.isEmpty() || !members.contains(client) && !invited.contains(client)) {
                        send(exchange, members == null || members.isEmpty() ? 404 : 403, "text/plain", new byte[0]);
                        return;
                    }
                    JsonArray groups = new JsonArray();
                    groups.add(MessengerRequests.chatGroup(state, group, "all".equals(query.get("CRITERIA"))));
                    JsonObject answer = new JsonObject();
                    answer.add("chat_groups", groups);
                    send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "VIVA_EVENT":
                if (query.containsKey("RECEIVED")) {
                    // the events (RECEIVED: their ids, comma-separated) that the client CLIENT_ID
                    // has stored from its fetch: kept, once each, in the records "event_received";
                    // an unknown client is refused
                    ServerState.Account account = state.findAccount(query.get("CLIENT_ID"));
                    if (account == null) {
                        send(exchange, 404, "text/plain", new byte[0]);
                        return;
                    }
                    synchronized (state) {
                        JsonArray received = state.records("event_received");
                        for (String id : query.get("RECEIVED").split(",")) {
                            JsonObject record = new JsonObject();
                            record.addProperty("CLIENT_ID", account.id);
                            record.addProperty("EVENT_ID", parseLong(id));
                            if (!received.contains(record)) {
                                received.add(record);
                            }
                        }
                    }
                    send(exchange, 200, "text/plain", "true".getBytes());
                    return;
                }
                // an event's pictures (REQUESTED event/photo): stored and served as those below
            default:
                // the other pictures and files (partner logos, products, events, ...): stored by
                // a POST and served under the command and REQUESTED
                synchronized (state) {
                    String key = command + "/" + query.get("REQUESTED");
                    if (post) {
                        state.media.put(key, body);
                        send(exchange, 200, "text/plain", "true".getBytes());
                    } else {
                        sendFile(exchange, state.media.get(key));
                    }
                }
        }
    }

    /**
     * A Balbale post's picture or video (BalbalehWritePostActivity: POST api/media?type=..., the
     * file in a multipart form) from the account of the session in Authorization: kept under a
     * new name as that account's media, where the feed (thumb-name) and the details (name) load it
     * (COMMAND_ID=M, SENDER_ID the account); the name comes back as UniqueFileName.
     */
    private void media(HttpExchange exchange, byte[] body) throws IOException {
        ServerState.Account account = state.accountOfSession(exchange.getRequestHeaders().getFirst("Authorization"));
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] delimiter = ("\r\n--" + type.replaceFirst(".*boundary=", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] form = new byte[body.length + 2];
        form[0] = '\r';
        form[1] = '\n';
        System.arraycopy(body, 0, form, 2, body.length);
        // each part: from the blank line after its headers to the next delimiter
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int at = indexOf(form, delimiter, 0); at >= 0; ) {
            int next = indexOf(form, delimiter, at + delimiter.length);
            int start = indexOf(form, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (next >= 0 && start >= 0 && start < next) {
                file.write(form, start + 4, next - start - 4);
            }
            at = next;
        }
        if (account == null || file.size() == 0) {
            send(exchange, account == null ? 401 : 400, "application/json", new byte[0]);
            return;
        }
        String name;
        synchronized (state) {
            name = "P" + state.nextId();
            state.media.put("M/" + account.id + "/" + name, file.toByteArray());
            state.media.put("M/" + account.id + "/thumb-" + name, file.toByteArray());
        }
        JsonObject uploaded = new JsonObject();
        uploaded.addProperty("UniqueFileName", name);
        JsonArray answer = new JsonArray();
        answer.add(uploaded);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Where what is found in data from from on, -1 when it isn't. */
    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The account's purchase (Paid false) or order (Paid: the amount paid so far) that still waits
     * for that amount; null when none does.
     */
    private static JsonObject awaiting(JsonArray records, ServerState.Account account, double amount, boolean order) {
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("AccountId").getAsLong() == account.id && (order
                    ? Math.abs(record.get("Amount").getAsDouble() - record.get("Paid").getAsDouble() - amount) < 0.005
                    : !record.get("Paid").getAsBoolean() && Math.abs(record.get("Amount").getAsDouble() - amount) < 0.005)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The payment pages (OnlinePaymentActivity): the payment of amt (or amount) that a purchase or
     * an order of the account acc waits for; else a top-up into the wallet acc, or the first
     * wallet of the account acc. Like a gateway, the page sends the browser on to the
     * app's return address, with action=reference;1 when paid and reference;0 when refused.
     */
    private void payment(HttpExchange exchange, Map<String, String> query) throws IOException {
        String reference = query.containsKey("vref") ? query.get("vref") : query.get("trans");
        String amountText = query.containsKey("amt") ? query.get("amt") : query.get("amount");
        boolean paid;
        synchronized (state) {
            JsonObject wallet = WalletRequests.wallet(state, parseLong(query.get("acc")));
            ServerState.Account account = state.findAccount(query.get("acc"));
            if (wallet == null && account != null) {
                wallet = WalletRequests.mainWallet(state, account);
            }
            double amount;
            try {
                amount = Double.parseDouble(amountText);
            } catch (Exception e) {
                amount = 0;
            }
            JsonObject purchase = account == null ? null : awaiting(state.records("purchases"), account, amount, false);
            JsonObject order = account == null ? null : awaiting(state.records("orders"), account, amount, true);
            // a purchase or an order paid at the page: the payment is its own, no wallet gets it
            if (purchase != null) {
                purchase.addProperty("Paid", true);
                paid = true;
            } else if (order != null) {
                order.addProperty("Paid", order.get("Paid").getAsDouble() + amount);
                paid = true;
            } else {
                paid = wallet != null && amount > 0 && WalletRequests.credit(state, wallet, amount);
            }
        }
        exchange.getResponseHeaders().set("Location", "https://www.paymentreturn.example/?action="
                + URLEncoder.encode(reference + ";" + (paid ? 1 : 0), StandardCharsets.UTF_8));
        send(exchange, 302, "text/html", new byte[0]);
    }

    /** The server configuration: the socket server and this server as every domain. */
    private JsonArray config() {
        JsonArray configs = new JsonArray();
        if (socketHost != null) {
            configs.add(config("EndPoints", null, socketHost, socketPort));
        }
        for (String tag : new String[] {"PrimaryDomain", "SecondaryDomain", "TertiaryDomain", "QuaternaryDomain"}) {
            configs.add(config(tag, domain(), null, 0));
        }
        return configs;
    }

    private static JsonObject config(String tag, String domain, String host, int port) {
        JsonObject endPoint = new JsonObject();
        endPoint.addProperty("Domain", domain);
        endPoint.addProperty("Host", host);
        endPoint.addProperty("Port", port);
        endPoint.addProperty("Priority", 1);
        JsonArray servers = new JsonArray();
        servers.add(endPoint);
        JsonObject config = new JsonObject();
        config.addProperty("Tag", tag);
        config.add("Servers", servers);
        config.addProperty("Protocol", 1);
        return config;
    }

    /** A group member as G lists it: status 1 joined, 0 invited. */
    private static void sendFile(HttpExchange exchange, byte[] data) throws IOException {
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", data);
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The trust store that holds this server's certificate (made with keytool on first use, in
     * the temporary folder): a run passes it as javax.net.ssl.trustStore.
     */
    public static File trustStore() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "viva-stub-server");
        File keys = new File(dir, "server.p12");
        File trust = new File(dir, "trust.p12");
        if (!trust.exists()) {
            dir.mkdirs();
            File cert = new File(dir, "server.cer");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            keytool(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            keytool(keytool, "-exportcert", "-alias", "server", "-keystore", keys.getPath(), "-storepass", STORE_PASSWORD,
                    "-file", cert.getPath());
            keytool(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trust.getPath(), "-storepass", STORE_PASSWORD);
        }
        return trust;
    }

    private static void keytool(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + command[1]);
        }
    }

    private static SSLContext sslContext() throws Exception {
        File keys = new File(trustStore().getParentFile(), "server.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
