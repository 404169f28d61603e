// Stand-in for the merchant back office (app.merchant.ApiFactory): activation codes that the back
// office hands out, merchant accounts opened with one, and the password grant that gives a bearer
// token. The merchant's other paths are kept as records by ApiRoutes. Each REST request is kept
// with its headers (records "merchant/requests"), as a server log would. A sale (api/NewVersionSale)
// gets a store transaction number, and its confirmation (api/Sale/Confirmation) the ticket: one
// item with a serial number a unit, named after the catalog product (records "api/catalog").
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

public class MerchantRoutes {

    private final ServerState state;

    public MerchantRoutes(ServerState state) {
        this.state = state;
    }

    /** A new activation code, as the back office gives a merchant; each opens one account. */
    public String issueActivationCode() {
        synchronized (state) {
            String code = state.randomText(8).toUpperCase();
            JsonObject record = new JsonObject();
            record.addProperty("ActivationCode", code);
            state.records("merchant/codes").add(record);
            return code;
        }
    }

    /** Answers the path when it is the merchant's account or token path; false otherwise. */
    boolean serve(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("path", path);
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.addProperty(header.getKey().toLowerCase(java.util.Locale.ROOT), String.join(",", header.getValue()));
        }
        synchronized (state) {
            state.records("merchant/requests").add(request);
        }
        if (path.equals("api/accountNewVersion")) {
            JsonObject activation = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (state) {
                JsonElement code = null;
                for (JsonElement record : state.records("merchant/codes")) {
                    if (activation.has("ActivationCode") && record.getAsJsonObject().get("ActivationCode").getAsString()
                            .equals(activation.get("ActivationCode").getAsString())) {
                        code = record;
                    }
                }
                if (code == null || !activation.has("username") || !activation.has("passwordEncrypted")) {
                    WebServer.send(exchange, 400, "application/json", "{}".getBytes());
                    return true;
                }
                state.records("merchant/codes").remove(code);
                activation.addProperty("Id", state.nextId());
                state.records("merchant/accounts").add(activation);
                WebServer.send(exchange, 200, "application/json", activation.toString().getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        if (path.equals("api/NewVersionSale")) {
            JsonObject sale = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (state) {
                sale.addProperty("StoreTransNumber", String.valueOf(state.nextId()));
                state.records("merchant/sales").add(sale);
                JsonObject payment = new JsonObject();
                payment.addProperty("StoreTransNumber", sale.get("StoreTransNumber").getAsString());
                payment.addProperty("RefPaymentNumber", String.valueOf(state.nextId()));
                WebServer.send(exchange, 200, "application/json", payment.toString().getBytes(StandardCharsets.UTF_8));
            }
            return true;
        }
        if (path.equals("api/Sale/Confirmation")) {
            synchronized (state) {
                for (JsonElement record : state.records("merchant/sales")) {
                    JsonObject sale = record.getAsJsonObject();
                    if (sale.get("StoreTransNumber").getAsString().equals(query.get("transNb"))) {
                        WebServer.send(exchange, 200, "application/json", confirmation(sale).toString().getBytes(StandardCharsets.UTF_8));
                        return true;
                    }
                }
            }
            WebServer.send(exchange, 400, "application/json", "{\"Message\":\"Unknown transaction\"}".getBytes());
            return true;
        }
        if (path.equals("token")) {
            // grant_type=password&username=...&password=SHA-256/Base64 of the encrypted password
            Map<String, String> form = WebServer.query(new String(body, StandardCharsets.UTF_8));
            synchronized (state) {
                for (JsonElement record : state.records("merchant/accounts")) {
                    JsonObject account = record.getAsJsonObject();
                    if ("password".equals(form.get("grant_type")) && account.get("username").getAsString().equals(form.get("username"))
                            && hash(account.get("passwordEncrypted").getAsString()).equals(form.get("password"))) {
                        String token = state.secret(32);
                        state.sessions.put(token, account.get("Id").getAsLong());
                        JsonObject bearer = new JsonObject();
                        bearer.addProperty("access_token", token);
                        bearer.addProperty("token_type", "bearer");
                        bearer.addProperty("expires_in", 86400);
                        WebServer.send(exchange, 200, "application/json", bearer.toString().getBytes(StandardCharsets.UTF_8));
                        return true;
                    }
                }
            }
            WebServer.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes());
            return true;
        }
        return false;
    }

    /** The ticket of a sale: its total, product and number, and an item a unit sold. */
    private JsonObject confirmation(JsonObject sale) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("HasTicket", true);
        ticket.addProperty("TransDate", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        if (sale.has("GSMNumber") && !sale.get("GSMNumber").isJsonNull()) {
            ticket.addProperty("CellNbTo", sale.get("GSMNumber").getAsString());
        }
        double total = 0;
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        if (sale.has("ProductsXML") && sale.get("ProductsXML").isJsonArray()) {
            for (JsonElement line : sale.getAsJsonArray("ProductsXML")) {
                JsonObject product = line.getAsJsonObject();
                total += product.get("Total").getAsDouble();
                for (JsonElement known : state.records("api/catalog")) {
                    if (known.getAsJsonObject().has("ProductName") && known.getAsJsonObject().get("ProductId").getAsLong() == product.get("ProductId").getAsLong()) {
                        ticket.addProperty("ProductName", known.getAsJsonObject().get("ProductName").getAsString());
                    }
                }
                for (int i = 0; i < product.get("Quantity").getAsInt(); i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("ProductId", product.get("ProductId").getAsLong());
                    item.addProperty("SerialNb", "SN" + state.nextId());
                    items.add(item);
                }
            }
        }
        ticket.addProperty("TransTotal", total);
        ticket.add("item", items);
        return ticket;
    }

    private static String hash(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
