// Stand-in for the carpooling HTTP API that app.carpooling.ApiClient calls (api/getCarBrands,
// api/getCarTypes, api/getMyCars, api/addCar, api/getTrips, api/addTrip), JSON in and out with the
// field names of com.quadatro.carpooling.model. It listens on this machine and keeps cars and trips
// in memory; point app.carpooling.ApiConfig.baseUrl at baseUrl() to use it.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CarpoolServer {

    public final JsonArray brands = new JsonArray();
    public final JsonArray types = new JsonArray();
    public final JsonArray cars = new JsonArray();
    public final JsonArray trips = new JsonArray();

    private ServerSocket serverSocket;
    private volatile boolean running;
    private int nextCarId = 1;

    /** Starts with a few brands and types to pick from, and no cars or trips. */
    public CarpoolServer() {
        String[] brandNames = {"Toyota", "Hyundai", "Kia", "Nissan", "Renault"};
        for (int i = 0; i < brandNames.length; i++) {
            JsonObject brand = new JsonObject();
            brand.addProperty("BrandId", i + 1);
            brand.addProperty("BrandName", brandNames[i]);
            brands.add(brand);
        }
        String[] typeNames = {"Sedan", "Hatchback", "SUV", "Van"};
        for (int i = 0; i < typeNames.length; i++) {
            JsonObject type = new JsonObject();
            type.addProperty("TypeId", i + 1);
            type.addProperty("TypeName", typeNames[i]);
            types.add(type);
        }
    }

    /** Listens on the loopback address, on port (0: any free port); returns the bound port. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        running = true;
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket), "stub carpool connection").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub carpool server");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public int start() throws IOException {
        return start(0);
    }

    /** The base URL to give app.carpooling.ApiConfig.baseUrl once started. */
    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** One request a connection: read it, answer, close. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            int contentLength = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[contentLength];
            int read = 0;
            while (read < contentLength) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) break;
                read += n;
            }
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int query = target.indexOf('?');
            String path = query >= 0 ? target.substring(0, query) : target;
            Map<String, String> params = parseQuery(query >= 0 ? target.substring(query + 1) : "");
            answer(s.getOutputStream(), parts[0], path, params, new String(body, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // The client sees the connection close without an answer.
        }
    }

    private void answer(OutputStream out, String method, String path, Map<String, String> params, String body) throws IOException {
        synchronized (this) {
            if (method.equals("GET") && path.equals("/api/getCarBrands")) {
                respond(out, 200, brands.toString());
            } else if (method.equals("GET") && path.equals("/api/getCarTypes")) {
                respond(out, 200, types.toString());
            } else if (method.equals("GET") && path.equals("/api/getMyCars")) {
                long userId;
                try {
                    userId = Long.parseLong(params.get("UserId"));
                } catch (NumberFormatException e) {
                    respond(out, 400, error("UserId is required"));
                    return;
                }
                JsonArray mine = new JsonArray();
                for (JsonElement car : cars) {
                    if (car.getAsJsonObject().get("VivaUserId").getAsLong() == userId) mine.add(car);
                }
                respond(out, 200, mine.toString());
            } else if (method.equals("POST") && path.equals("/api/addCar")) {
                JsonObject car = parseObject(body);
                if (car == null || !car.has("VivaUserId") || !car.has("CarPlateNumber")) {
                    respond(out, 400, error("A car needs its owner and plate number"));
                    return;
                }
                car.addProperty("CasaId", nextCarId++);
                cars.add(car);
                respond(out, 200, "true");
            } else if (method.equals("GET") && path.equals("/api/getTrips")) {
                respond(out, 200, trips.toString());
            } else if (method.equals("POST") && path.equals("/api/addTrip")) {
                JsonObject trip = parseObject(body);
                if (trip == null || !trip.has("CarId") || findCar(trip.get("CarId").getAsInt()) == null) {
                    respond(out, 400, error("Unknown car"));
                    return;
                }
                trips.add(trip);
                respond(out, 200, "true");
            } else {
                respond(out, 404, error("Not found"));
            }
        }
    }

    private JsonObject findCar(int carId) {
        for (JsonElement car : cars) {
            if (car.getAsJsonObject().get("CasaId").getAsInt() == carId) return car.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = JsonParser.parseString(body);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Message", message);
        return error.toString();
    }

    private static void respond(OutputStream out, int code, String json) throws IOException {
        byte[] payload = json.getBytes(StandardCharsets.UTF_8);
        String reason = code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request";
        String head = String.format(Locale.US,
                "HTTP/1.1 %d %s\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: %d\r\nConnection: close\r\n\r\n",
                code, reason, payload.length);
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(payload);
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            String value = eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "";
            params.put(key, value);
        }
        return params;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') line.write(c);
        }
        if (c == -1 && line.size() == 0) return null;
        return line.toString("US-ASCII");
    }
}
