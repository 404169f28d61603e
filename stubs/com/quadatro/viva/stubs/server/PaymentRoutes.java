// Stand-in for the payment side of the app's REST servers (VivaPay and WelvoVex wallets, the
// merchant's payments): the paths whose answer is computed from the request and the server's
// state rather than kept as a record. ApiRoutes asks it first. WelvoVex wallets are the records
// "api/welvovex" that hold a wallet id (id, walletId or WALLET_ID) and its balance (Balance,
// AvailableBalance); the cards that open one are "welvovex/cards" (CardNumber, Pin, ScannedCode:
// the code that the card's QR carries, and the wallet's fields), the receipts "api/services/receipt" (qrContent and the ReceiptResponse), the
// signed-up accounts "welvovex/accounts" (GUID, Email, Password as typed, the names, LiveID,
// Verified once the code sent to the address came back, MessengerID: the messenger account that
// a sign-in linked and a disconnect unlinks), the gifts "welvovex/gifts" (GiftDetails
// fields: storeId, the store whose wallets earn them, points_amount, the points one costs; a
// wallet's points are its Points).
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.globaltools.Encryptor;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class PaymentRoutes {

    /** The operation code (liveId) of a cash-out: the other wallet pays the first. */
    static final long CASH_OUT = 3;
    /** The fee of an exchange, taken from the amount credited. */
    static final double EXCHANGE_FEE = 0.02;

    private final ServerState state;
    private final ApiRoutes api;

    PaymentRoutes(ServerState state, ApiRoutes api) {
        this.state = state;
        this.api = api;
    }

    /** Answers the route when it is one of the payment paths computed here; false otherwise. */
    boolean serve(HttpExchange exchange, ApiRoutes.Route route, Map<String, String> query, byte[] body) throws Exception {
        String sent = new String(body, StandardCharsets.UTF_8);
        String answer;
        synchronized (state) {
            switch (route.path) {
                case "api/welvoVex/getAccountBalance":
                case "api/welvoVex/getBalance": {
                    // the balance of the wallet asked (clientID, walletId), and its points account
                    // when its store gives gifts
                    JsonObject wallet = wallet(query.containsKey("clientID") ? query.get("clientID") : query.get("walletId"));
                    if (wallet == null) {
                        WebServer.send(exchange, 404, "application/json", new byte[0]);
                        return true;
                    }
                    JsonObject balance = new JsonObject();
                    for (String field : new String[] {"ClientName", "AccountName"}) {
                        if (wallet.has(field)) {
                            balance.add(field, wallet.get(field));
                        }
                    }
                    balance.addProperty("Balance", balance(wallet));
                    balance.addProperty("AvailableBalance", balance(wallet));
                    JsonArray points = new JsonArray();
                    if (earnsPoints(state, wallet)) {
                        JsonObject account = new JsonObject();
                        account.addProperty("BALANCE", wallet.has("Points") ? wallet.get("Points").getAsDouble() : 0);
                        points.add(account);
                    }
                    balance.add("AccountBalance", points);
                    answer = balance.toString();
                    break;
                }
                case "api/welvoVex/demoWallet/transferWallet": {
                    // Amount from PrimaryWalletID to SecondaryWalletID (the other way for a
                    // cash-out), or into PrimaryWalletID alone (a top-up); a balance can't go below 0.
                    // An exchange (liveId 1) credits the beneficiary in its own currency (currencyId), at
                    // rate 1 from the same one or else the rate kept in "api/currencyrate", less the fee
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    double amount = request.get("Amount").getAsDouble();
                    JsonObject primary = wallet(request.get("PrimaryWalletID").getAsString());
                    boolean single = !request.has("SecondaryWalletID") || request.get("SecondaryWalletID").isJsonNull();
                    JsonObject secondary = single ? null : wallet(request.get("SecondaryWalletID").getAsString());
                    boolean cashOut = String.valueOf(CASH_OUT).equals(query.get("liveId"));
                    JsonObject from = single ? null : cashOut ? secondary : primary;
                    JsonObject to = single || cashOut ? primary : secondary;
                    if (amount <= 0 || primary == null || !single && secondary == null || from != null && balance(from) < amount) {
                        WebServer.send(exchange, 400, "application/json", "{\"Message\":\"Transfer refused\"}".getBytes());
                        return true;
                    }
                    String service = single ? "Top-up" : cashOut ? "Cash out" : query.get("liveId").equals("2") ? "Cash in"
                            : query.get("liveId").equals("1") ? "Exchange" : "Transfer";
                    Double rate = null;
                    if (service.equals("Exchange")) {
                        String fromCurrency = text(primary, "currencyId"), toCurrency = text(secondary, "currencyId");
                        rate = Objects.equals(fromCurrency, toCurrency) ? Double.valueOf(1) : ShopRoutes.rate(state, fromCurrency, toCurrency);
                    }
                    if (from != null) {
                        move(from, -amount, service);
                    }
                    if (to != null) {
                        move(to, rate == null ? amount : amount * rate * (1 - EXCHANGE_FEE), service);
                    }
                    answer = "{}";
                    break;
                }
                case "api/welvoVex/demoWallet/listTransfers":
                case "api/welvoVex/demoWallet/listTransferHistory": {
                    // the wallet's entries: its statement (with the balance after each), or its history
                    boolean statement = route.path.endsWith("listTransfers");
                    JsonArray rows = new JsonArray();
                    for (JsonElement record : state.records("welvovex/transfers")) {
                        JsonObject entry = record.getAsJsonObject();
                        if (entry.get("walletId").getAsString().equals(query.get("walletId"))) {
                            JsonObject row = new JsonObject();
                            row.add("TRANS_DATETIME", entry.get("date"));
                            row.add("AMOUNT", entry.get("amount"));
                            row.add("SERVICE", entry.get("service"));
                            if (statement) {
                                row.add("IN_OUT", entry.get("in"));
                                row.add("BALANCE", entry.get("balance"));
                            } else {
                                row.addProperty("TYPE", entry.get("in").getAsBoolean() ? "IN" : "OUT");
                            }
                            rows.add(row);
                        }
                    }
                    answer = rows.toString();
                    break;
                }
                case "api/welvoVex/listPoints": {
                    // the gifts of the wallet's (clientID) store, each valid (T) when the wallet
                    // holds the points it costs
                    JsonObject wallet = wallet(query.get("clientID"));
                    if (wallet == null) {
                        WebServer.send(exchange, 404, "application/json", new byte[0]);
                        return true;
                    }
                    double points = wallet.has("Points") ? wallet.get("Points").getAsDouble() : 0;
                    JsonArray gifts = new JsonArray();
                    for (JsonElement record : state.records("welvovex/gifts")) {
                        JsonObject gift = record.getAsJsonObject().deepCopy();
                        if (wallet.has("OWNER_STORE_ID") && gift.get("storeId").getAsString().equals(wallet.get("OWNER_STORE_ID").getAsString())) {
                            gift.addProperty("IsValid", points >= gift.get("points_amount").getAsDouble() ? "T" : "F");
                            gifts.add(gift);
                        }
                    }
                    answer = gifts.toString();
                    break;
                }
                case "api/welvoVex/getPublicAuthCode": {
                    // a new code that stands for the scanned identity
                    JsonObject identification = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject code = new JsonObject();
                    code.addProperty("PublicAuthCode", state.randomText(12).toUpperCase(Locale.ROOT));
                    code.add("Identity1", identification.get("Identity1"));
                    state.records("welvovex/authcodes").add(code);
                    JsonObject answered = new JsonObject();
                    answered.add("PublicAuthCode", code.get("PublicAuthCode"));
                    answer = answered.toString();
                    break;
                }
                case "api/welvoVex/requestVerificationCode": {
                    // a code sent to the e-mail address given: false when it is none
                    String address = String.valueOf(query.get("messengerToken"));
                    boolean sendable = address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                    if (sendable) {
                        JsonObject code = new JsonObject();
                        code.addProperty("Email", address);
                        code.addProperty("Code", state.randomPin());
                        state.records("welvovex/verifications").add(code);
                    }
                    answer = String.valueOf(sendable);
                    break;
                }
                case "api/welvoVex/getReferenceWelvoVex": {
                    // a sign-up: the account (e-mail, password, names) is kept, not yet verified,
                    // under a new GUID; an address that already has a verified account is refused
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    String email = request.get("email").getAsString();
                    JsonObject account = account(email);
                    if (account != null && account.get("Verified").getAsBoolean()) {
                        WebServer.send(exchange, 400, "application/json", "{\"Message\":\"The e-mail address has an account\"}".getBytes());
                        return true;
                    }
                    state.records("welvovex/accounts").remove(account);
                    account = new JsonObject();
                    account.addProperty("GUID", java.util.UUID.randomUUID().toString());
                    account.addProperty("Email", email);
                    account.addProperty("Password", decrypt(request.get("password").getAsString()));
                    if (request.has("accountDetails")) {
                        for (String field : request.getAsJsonObject("accountDetails").keySet()) {
                            account.add(field, request.getAsJsonObject("accountDetails").get(field));
                        }
                    }
                    account.add("MessengerID", request.get("accountID"));
                    account.addProperty("LiveID", state.nextId());
                    account.addProperty("Verified", false);
                    state.records("welvovex/accounts").add(account);
                    JsonObject reference = new JsonObject();
                    reference.add("GUID", account.get("GUID"));
                    answer = reference.toString();
                    break;
                }
                case "api/welvoVex/validateIdentity": {
                    // the code last sent to the signed-up account's address (Property2) verifies
                    // the account of the GUID (Property1)
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject account = null;
                    for (JsonElement record : state.records("welvovex/accounts")) {
                        if (record.getAsJsonObject().get("GUID").getAsString().equals(text(request, "Property1"))) {
                            account = record.getAsJsonObject();
                        }
                    }
                    String code = null;
                    for (JsonElement record : state.records("welvovex/verifications")) {
                        if (account != null && record.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(account.get("Email").getAsString())) {
                            code = record.getAsJsonObject().get("Code").getAsString();
                        }
                    }
                    if (code == null || !code.equals(text(request, "Property2"))) {
                        WebServer.send(exchange, 400, "application/json", "{\"Message\":\"The verification code is wrong\"}".getBytes());
                        return true;
                    }
                    account.addProperty("Verified", true);
                    answer = "{}";
                    break;
                }
                case "api/welvoVex/authenticate": {
                    // a sign-in with the verified account's e-mail (arg2) and password (arg3,
                    // encrypted): its LiveID and a new token; the messenger account (arg1) is linked
                    JsonObject account = account(query.get("arg2"));
                    String password = query.get("arg3") == null ? null : decrypt(query.get("arg3"));
                    if (account == null || !account.get("Verified").getAsBoolean() || password == null || !password.equals(text(account, "Password"))) {
                        WebServer.send(exchange, 400, "application/json",
                                "{\"error\":\"invalid_grant\",\"error_description\":\"The e-mail or password is incorrect\"}".getBytes());
                        return true;
                    }
                    account.addProperty("MessengerID", query.get("arg1"));
                    account.addProperty("AccessToken", state.randomText(32));
                    JsonObject token = new JsonObject();
                    token.add("LiveID", account.get("LiveID"));
                    token.add("access_token", account.get("AccessToken"));
                    token.addProperty("token_type", "bearer");
                    token.addProperty("expires_in", 86400);
                    answer = token.toString();
                    break;
                }
                case "api/welvoVex/registerMessengerAccount": {
                    // the app's disconnect: the messenger account (MessengerID) linked to the
                    // account of the e-mail (Email) is unlinked; an account not linked to it is refused
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject account = account(text(request, "Email"));
                    if (account == null || !Objects.equals(text(request, "MessengerID"), text(account, "MessengerID"))) {
                        WebServer.send(exchange, 400, "application/json", "{\"Message\":\"The account is not linked\"}".getBytes());
                        return true;
                    }
                    account.remove("MessengerID");
                    account.remove("AccessToken");
                    answer = "{}";
                    break;
                }
                case "api/welvoVex/addWallet": {
                    // the card (Identity1: its number, spaces aside) and its PIN (Identity2,
                    // encrypted) open the card's wallet for the WelvoVex account, which lists it
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject identification = request.getAsJsonObject("identification");
                    String number = identification.get("Identity1").getAsString().replace(" ", "");
                    String pin;
                    try {
                        pin = Encryptor.getInstance().decrypt(identification.get("Identity2").getAsString());
                    } catch (Exception e) {
                        pin = null;
                    }
                    JsonObject card = null;
                    for (JsonElement record : state.records("welvovex/cards")) {
                        if (record.getAsJsonObject().get("CardNumber").getAsString().equals(number)) {
                            card = record.getAsJsonObject();
                        }
                    }
                    if (card == null || !card.get("Pin").getAsString().equals(pin) || card.has("WelvoVexID")) {
                        WebServer.send(exchange, 400, "application/json",
                                ("{\"Message\":\"" + (card == null ? "Unknown card" : card.has("WelvoVexID") ? "The card is in use" : "Wrong PIN") + "\"}").getBytes());
                        return true;
                    }
                    card.add("WelvoVexID", request.get("WelvoVexID"));
                    JsonObject wallet = card.deepCopy();
                    wallet.remove("CardNumber");
                    wallet.remove("Pin");
                    addWallet(wallet);
                    answer = "{}";
                    break;
                }
                case "api/welvoVex/listAccounts": {
                    // the environments (wallet types): the records, each code once, so a wallet
                    // created in one, which carries its code, doesn't list it again
                    JsonArray environments = new JsonArray();
                    Set<String> codes = new HashSet<>();
                    for (JsonElement record : state.records("api/welvovex")) {
                        String code = text(record.getAsJsonObject(), "code");
                        if (code == null || codes.add(code)) {
                            environments.add(record);
                        }
                    }
                    answer = environments.toString();
                    break;
                }
                case "api/welvoVex/createWallet": {
                    // a wallet of the environment named by its code (EnvironmentCode), with that
                    // environment's fields, for its owner (OwnerDetails, kept as sent), named after them
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject owner = request.getAsJsonObject("OwnerDetails");
                    JsonObject wallet = new JsonObject();
                    for (JsonElement record : state.records("api/welvovex")) {
                        JsonObject environment = record.getAsJsonObject();
                        if (request.has("EnvironmentCode") && request.get("EnvironmentCode").equals(environment.get("code"))) {
                            for (String field : new String[] {"code", "environmentCode", "environmentName", "title", "ENVIRONMENT_CODE", "currency", "currencyId"}) {
                                if (environment.has(field)) {
                                    wallet.add(field, environment.get(field));
                                }
                            }
                        }
                    }
                    if (wallet.size() == 0) {
                        WebServer.send(exchange, 400, "application/json", "{\"Message\":\"Unknown environment\"}".getBytes());
                        return true;
                    }
                    wallet.addProperty("walletName", text(owner, "FirstName") + " " + text(owner, "LastName"));
                    wallet.add("OwnerDetails", owner);
                    addWallet(wallet);
                    answer = "{}";
                    break;
                }
                case "api/welvoVex/getCardNumber": {
                    // the number of the card whose QR carries the scanned code; an unknown code is
                    // not found
                    String code = JsonParser.parseString(sent).getAsJsonObject().has("ScannedCode")
                            ? JsonParser.parseString(sent).getAsJsonObject().get("ScannedCode").getAsString() : null;
                    JsonObject card = null;
                    for (JsonElement record : state.records("welvovex/cards")) {
                        if (record.getAsJsonObject().has("ScannedCode") && record.getAsJsonObject().get("ScannedCode").getAsString().equals(code)) {
                            card = record.getAsJsonObject();
                        }
                    }
                    if (card == null) {
                        WebServer.send(exchange, 404, "application/json", "{\"Message\":\"Unknown code\"}".getBytes());
                        return true;
                    }
                    JsonObject number = new JsonObject();
                    number.add("CardNumber", card.get("CardNumber"));
                    answer = number.toString();
                    break;
                }
                case "api/services/receipt/getReceipt": {
                    // the receipt of the scanned code; an unknown code is not found
                    JsonObject receipt = null;
                    for (JsonElement record : state.records("api/services/receipt")) {
                        if (record.getAsJsonObject().get("qrContent").getAsString().equals(query.get("qrContent"))) {
                            receipt = record.getAsJsonObject();
                        }
                    }
                    if (receipt == null) {
                        WebServer.send(exchange, 404, "application/json", new byte[0]);
                        return true;
                    }
                    answer = receipt.toString();
                    break;
                }
                default:
                    return false;
            }
        }
        WebServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** Whether the wallet earns points: its store (OWNER_STORE_ID) gives gifts. */
    static boolean earnsPoints(ServerState state, JsonObject wallet) {
        for (JsonElement gift : state.records("welvovex/gifts")) {
            if (wallet.has("OWNER_STORE_ID") && gift.getAsJsonObject().get("storeId").getAsString().equals(wallet.get("OWNER_STORE_ID").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The signed-up WelvoVex account of that e-mail address (any case), or null. */
    private JsonObject account(String email) {
        for (JsonElement record : state.records("welvovex/accounts")) {
            if (record.getAsJsonObject().get("Email").getAsString().equalsIgnoreCase(String.valueOf(email).trim())) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** The field as text; null when the object has none. */
    static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    /** The password as typed, from the app's encrypted text; null when it can't be read. */
    private static String decrypt(String encrypted) {
        try {
            return Encryptor.getInstance().decrypt(encrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the new WelvoVex wallet under an id of its own, as walletId and WALLET_ID (no id key:
     * the environments list, read from the same records, would carry it, and the app keeps
     * environments by that id).
     */
    private void addWallet(JsonObject wallet) {
        long id = state.nextId();
        for (String key : new String[] {"walletId", "WALLET_ID"}) {
            wallet.addProperty(key, id);
        }
        state.records("api/welvovex").add(wallet);
    }

    /** The WelvoVex wallet of that id. */
    private JsonObject wallet(String id) {
        for (JsonElement record : state.records("api/welvovex")) {
            JsonObject wallet = record.getAsJsonObject();
            for (String key : new String[] {"id", "walletId", "WALLET_ID"}) {
                if (id != null && wallet.has(key) && wallet.get(key).getAsString().equals(id)) {
                    return wallet;
                }
            }
        }
        return null;
    }

    private static double balance(JsonObject wallet) {
        return wallet.has("AvailableBalance") ? wallet.get("AvailableBalance").getAsDouble()
                : wallet.has("Balance") ? wallet.get("Balance").getAsDouble() : 0;
    }

    /** Adds amount (less than 0: takes it) to the wallet's balance and enters it in its statement. */
    private void move(JsonObject wallet, double amount, String service) {
        double balance = Math.round((balance(wallet) + amount) * 100) / 100.0;
        wallet.addProperty("AvailableBalance", balance);
        wallet.addProperty("Balance", balance);
        JsonObject entry = new JsonObject();
        entry.addProperty("walletId", wallet.has("WALLET_ID") ? wallet.get("WALLET_ID").getAsString()
                : wallet.has("walletId") ? wallet.get("walletId").getAsString() : wallet.get("id").getAsString());
        entry.addProperty("amount", Math.abs(amount));
        entry.addProperty("in", amount > 0);
        entry.addProperty("balance", balance);
        entry.addProperty("service", service);
        entry.addProperty("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        state.records("welvovex/transfers").add(entry);
    }
}
