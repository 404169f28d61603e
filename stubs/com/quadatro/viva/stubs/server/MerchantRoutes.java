// Stand-in for the merchant back office (app.merchant.ApiFactory): activation codes that the back
// office hands out, merchant accounts opened with one, and the password grant that gives a bearer
// token; card payments (preview, payment), payment codes and the payments made with them, the
// catalog's categories and products, the stock-out and statement reports, a card's balance, the
// store's balance (its terminal's StoreBalance) and the transfers taken from it, voids by sale
// number (see computed). The merchant's other
// paths are kept as records by ApiRoutes. Each REST request is kept
// with its headers (records "merchant/requests"), as a server log would. A sale (api/NewVersionSale)
// gets a store transaction number, and its confirmation (api/Sale/Confirmation) the ticket: one
// item with a serial number and a PIN a unit, named after the catalog product (records
// "api/catalog"), in the terminal's currency.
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
                sale.addProperty("TransDate", now());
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
        if (computed(exchange, path, query, body)) {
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

    /** The back office's fee on a card payment, a share of the amount. */
    static final double FEE_RATE = 0.015;

    /**
     * The merchant paths whose answer is computed from the request and the back office's state:
     * a card payment's preview and the payment itself (cards "merchant/cards": CardNumber,
     * CardExpiration, ClientName, AccountName, Balance, Points, DiscountRate in %), payment codes
     * ("merchant/paymentcodes") and the payments made with them ("merchant/payments"), the
     * catalog's categories and products apart (records "api/catalog", told by CategoryName and
     * ProductName), and the stock-out of the sales made; a card's status and its activation (Activated),
     * after a verification code ("merchant/verifications") sent by SMS to the phone and checked;
     * the store's last sales and voids.
     */
    private boolean computed(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws Exception {
        String sent = new String(body, StandardCharsets.UTF_8);
        String answer;
        synchronized (state) {
            JsonObject merchant = merchantOf(exchange);
            JsonObject terminal = terminal();
            switch (path) {
                case "api/Transaction/Preview":
                case "api/PartnerPayBill": {
                    // the card (Identification.Identity1: its number, encrypted) pays Amount: the
                    // card's discount off, the fee on, the total paid in cash (earning a point a
                    // unit) or in points (PaymentMethod 7); the payment (BillTotal: the previewed
                    // total) takes the points and is kept as a sale that its confirmation reads
                    JsonObject request = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject card = card(request.getAsJsonObject("Identification"));
                    if (card == null) {
                        refuse(exchange, "Unknown card");
                        return true;
                    }
                    double amount = request.get("Amount").getAsDouble();
                    double discount = round(amount * (card.has("DiscountRate") ? card.get("DiscountRate").getAsDouble() : 0) / 100);
                    double fees = round(amount * FEE_RATE);
                    double total = round(amount - discount + fees);
                    boolean byPoints = request.get("PaymentMethod").getAsInt() == 7;
                    double points = card.has("Points") ? card.get("Points").getAsDouble() : 0;
                    double pointsAmount = byPoints ? total : Math.floor(total);
                    double totalPoints = byPoints ? points - total : points + pointsAmount;
                    if (totalPoints < 0 || path.equals("api/PartnerPayBill") && Math.abs(request.get("BillTotal").getAsDouble() - total) > 0.005) {
                        refuse(exchange, totalPoints < 0 ? "Not enough points" : "The total changed");
                        return true;
                    }
                    if (path.equals("api/Transaction/Preview")) {
                        JsonObject feedback = new JsonObject();
                        feedback.addProperty("TransDiscount", discount);
                        feedback.addProperty("TransFees", fees);
                        feedback.addProperty("TransTotal", total);
                        feedback.addProperty("PointsAmount", pointsAmount);
                        feedback.addProperty("TotalPointsAmount", totalPoints);
                        feedback.add("ClientName", card.get("ClientName"));
                        feedback.add("AccountName", card.get("AccountName"));
                        answer = feedback.toString();
                        break;
                    }
                    card.addProperty("Points", totalPoints);
                    JsonObject sale = new JsonObject();
                    sale.addProperty("StoreTransNumber", String.valueOf(state.nextId()));
                    sale.addProperty("TransDate", now());
                    sale.addProperty("TransTotal", total);
                    sale.add("CardNumber", card.get("CardNumber"));
                    sale.add("CardExpiration", card.get("CardExpiration"));
                    sale.addProperty("PointsEarned", totalPoints - points);
                    sale.addProperty("PointsAmount", pointsAmount);
                    sale.addProperty("TotalPointsAmount", totalPoints);
                    sale.addProperty("AccountBalance", totalPoints);
                    sale.add("ClientName", card.get("ClientName"));
                    sale.add("AccountName", card.get("AccountName"));
                    state.records("merchant/sales").add(sale);
                    JsonObject balance = holder(card);
                    balance.addProperty("Balance", totalPoints);
                    balance.addProperty("AvailableBalance", totalPoints);
                    balance.addProperty("TransactionAmount", total);
                    balance.add("StoreTransNb", sale.get("StoreTransNumber"));
                    answer = balance.toString();
                    break;
                }
                case "api/Store/MagneticCard": {
                    // the card (identity1: its number, encrypted): its holder, balance and points
                    JsonObject identification = new JsonObject();
                    identification.addProperty("Identity1", String.valueOf(query.get("identity1")));
                    JsonObject card = card(identification);
                    if (card == null) {
                        refuse(exchange, "Unknown card");
                        return true;
                    }
                    JsonObject balance = holder(card);
                    balance.addProperty("Balance", card.has("Balance") ? card.get("Balance").getAsDouble() : 0);
                    balance.add("AvailableBalance", balance.get("Balance"));
                    balance.add("AccountPoints", pointsAccounts(card));
                    answer = balance.toString();
                    break;
                }
                case "api/Card/Status":
                case "api/Card/Activation": {
                    // the card (CardNb: its number, encrypted): whether it is active, and its
                    // points account; the activation marks it active and answers its holder and balance
                    JsonObject identification = new JsonObject();
                    identification.addProperty("Identity1", String.valueOf(query.get("CardNb")));
                    JsonObject card = card(identification);
                    boolean active = card != null && card.has("Activated") && card.get("Activated").getAsBoolean();
                    if (card == null || active && path.endsWith("Activation")) {
                        refuse(exchange, card == null ? "Unknown card" : "The card is already active");
                        return true;
                    }
                    JsonObject answered;
                    if (path.endsWith("Status")) {
                        answered = new JsonObject();
                        answered.addProperty("isActivated", active);
                    } else {
                        card.addProperty("Activated", true);
                        answered = holder(card);
                        answered.addProperty("Balance", card.has("Balance") ? card.get("Balance").getAsDouble() : 0);
                        answered.add("AvailableBalance", answered.get("Balance"));
                    }
                    answered.add("AccountPoints", pointsAccounts(card));
                    answer = answered.toString();
                    break;
                }
                case "api/Identity/VerificationCode": {
                    // a code sent by SMS to the phone (Value); its reference comes back
                    JsonObject phone = JsonParser.parseString(sent).getAsJsonObject();
                    JsonObject verification = new JsonObject();
                    verification.addProperty("Reference", String.valueOf(state.nextId()));
                    verification.add("Phone", phone.get("Value"));
                    verification.addProperty("Code", state.randomPin());
                    state.records("merchant/verifications").add(verification);
                    state.smsOutbox.put(phone.get("Value").getAsString(), verification.get("Code").getAsString());
                    JsonObject reference = new JsonObject();
                    reference.add("Reference", verification.get("Reference"));
                    answer = reference.toString();
                    break;
                }
                case "api/Identity/Validation": {
                    // the code (Property2) sent under the reference (Property1) to the phone (Identity.Value)
                    JsonObject validation = JsonParser.parseString(sent).getAsJsonObject();
                    boolean valid = false;
                    for (JsonElement record : state.records("merchant/verifications")) {
                        JsonObject verification = record.getAsJsonObject();
                        valid |= verification.get("Reference").equals(validation.get("Property1")) && verification.get("Code").equals(validation.get("Property2"))
                                && validation.get("Identity").isJsonObject() && verification.get("Phone").equals(validation.getAsJsonObject("Identity").get("Value"));
                    }
                    if (!valid) {
                        refuse(exchange, "Invalid verification code");
                        return true;
                    }
                    answer = "{}";
                    break;
                }
                case "api/Store/BalanceById": {
                    // the balance of the store (storeId), its terminal's StoreBalance
                    JsonObject store = null;
                    for (JsonElement record : state.records("api/terminalinfo")) {
                        if (record.getAsJsonObject().has("StoreID") && record.getAsJsonObject().get("StoreID").getAsString().equals(query.get("storeId"))) {
                            store = record.getAsJsonObject();
                        }
                    }
                    if (store == null) {
                        refuse(exchange, "Unknown store");
                        return true;
                    }
                    JsonObject balance = new JsonObject();
                    balance.addProperty("StoreBalance", storeBalance(store));
                    balance.addProperty("AvailableBalance", storeBalance(store));
                    answer = balance.toString();
                    break;
                }
                case "api/M2MTransfer": {
                    // the store's Amount to the merchant of MobileNumber, taken from its balance
                    double amount = query.get("Amount") == null ? 0 : Double.parseDouble(query.get("Amount"));
                    if (amount <= 0 || amount > storeBalance(terminal)) {
                        refuse(exchange, amount <= 0 ? "Invalid amount" : "Insufficient balance");
                        return true;
                    }
                    terminal.addProperty("StoreBalance", round(storeBalance(terminal) - amount));
                    JsonObject transfer = new JsonObject();
                    transfer.addProperty("MobileNumber", query.get("MobileNumber"));
                    transfer.addProperty("Amount", amount);
                    transfer.addProperty("TransferNumber", String.valueOf(state.nextId()));
                    transfer.addProperty("TransDate", now());
                    state.records("api/m2mtransfer").add(transfer);
                    JsonObject model = new JsonObject();
                    model.add("SourceMerchantName", terminal.get("StoreName"));
                    model.addProperty("DestinationMerchantName", query.get("MobileNumber"));
                    model.addProperty("TotalAmount", amount);
                    answer = model.toString();
                    break;
                }
                case "api/VoidTransaction/Preview":
                case "api/VoidTransaction/Submit": {
                    // the sale of the number (TransNb: PXB-, the store's id in 6 digits, the
                    // sale's in 9): its total; the submit voids it (its card's points go back) and
                    // answers the void's own number
                    JsonObject sale = null;
                    String number = String.valueOf(query.get("TransNb"));
                    for (JsonElement record : state.records("merchant/sales")) {
                        String own = record.getAsJsonObject().get("StoreTransNumber").getAsString();
                        if (number.matches("PXB-\\d{15,}") && own.matches("\\d+") && Long.parseLong(number.substring(number.length() - 9)) == Long.parseLong(own)) {
                            sale = record.getAsJsonObject();
                        }
                    }
                    if (sale == null || sale.has("Void")) {
                        refuse(exchange, sale == null ? "Unknown transaction" : "The transaction is already void");
                        return true;
                    }
                    if (path.endsWith("Preview")) {
                        JsonObject transaction = new JsonObject();
                        transaction.addProperty("Amount", total(sale));
                        answer = transaction.toString();
                        break;
                    }
                    sale.addProperty("Void", true);
                    sale.addProperty("VoidNumber", String.valueOf(state.nextId()));
                    sale.addProperty("VoidDate", now());
                    JsonObject balance = new JsonObject();
                    for (JsonElement record : state.records("merchant/cards")) {
                        JsonObject card = record.getAsJsonObject();
                        if (sale.has("CardNumber") && card.get("CardNumber").equals(sale.get("CardNumber"))) {
                            card.addProperty("Points", card.get("Points").getAsDouble() - sale.get("PointsEarned").getAsDouble());
                            balance.add("Balance", card.get("Points"));
                            balance.add("ClientName", card.get("ClientName"));
                            balance.add("AccountName", card.get("AccountName"));
                            balance.add("CardNumber", card.get("CardNumber"));
                            balance.add("CardExpiration", card.get("CardExpiration"));
                        }
                    }
                    balance.addProperty("TransactionAmount", total(sale));
                    balance.add("StoreTransNb", sale.get("VoidNumber"));
                    answer = balance.toString();
                    break;
                }
                case "api/store/statement": {
                    // the sales made, not voided, as credits of the store, and the transfers from
                    // its balance as debits
                    com.google.gson.JsonArray transactions = new com.google.gson.JsonArray();
                    double credit = 0;
                    for (JsonElement record : state.records("merchant/sales")) {
                        JsonObject sale = record.getAsJsonObject();
                        if (sale.has("Void")) {
                            continue;
                        }
                        JsonObject transaction = new JsonObject();
                        transaction.add("Id", sale.get("StoreTransNumber"));
                        transaction.addProperty("DataType", "Sale");
                        transaction.addProperty("Description", sale.has("ProductsXML") ? productNames(sale) : "Card payment");
                        transaction.addProperty("IsDebit", false);
                        transaction.add("StoreId", terminal.get("StoreID"));
                        transaction.addProperty("Total", total(sale));
                        transaction.add("TransactionDate", sale.get("TransDate"));
                        transaction.add("TransactionNumber", sale.get("StoreTransNumber"));
                        transactions.add(transaction);
                        credit = round(credit + total(sale));
                    }
                    double debit = 0;
                    for (JsonElement record : state.records("api/m2mtransfer")) {
                        JsonObject transfer = record.getAsJsonObject();
                        JsonObject transaction = new JsonObject();
                        transaction.add("Id", transfer.get("TransferNumber"));
                        transaction.addProperty("DataType", "Transfer");
                        transaction.addProperty("Description", "Transfer to " + transfer.get("MobileNumber").getAsString());
                        transaction.addProperty("IsDebit", true);
                        transaction.add("StoreId", terminal.get("StoreID"));
                        transaction.add("Total", transfer.get("Amount"));
                        transaction.add("TransactionDate", transfer.get("TransDate"));
                        transaction.add("TransactionNumber", transfer.get("TransferNumber"));
                        transactions.add(transaction);
                        debit = round(debit + transfer.get("Amount").getAsDouble());
                    }
                    // in the order they were made
                    transactions.asList().sort(java.util.Comparator.comparingLong(row -> row.getAsJsonObject().get("TransactionNumber").getAsLong()));
                    JsonObject statement = new JsonObject();
                    statement.addProperty("Credit", credit);
                    statement.addProperty("Debit", debit);
                    statement.addProperty("PreviousCredit", 0);
                    statement.addProperty("PreviousDebit", 0);
                    statement.add("Transactions", transactions);
                    answer = statement.toString();
                    break;
                }
                case "api/partner/LastTransactions": {
                    // the store's (storeId, its terminal's) last count sales and voids, newest
                    // first: their products (or a card payment), number and date
                    java.util.List<JsonObject> rows = new java.util.ArrayList<>();
                    boolean own = terminal.has("StoreID") && terminal.get("StoreID").getAsString().equals(query.get("storeId"));
                    for (JsonElement record : own ? state.records("merchant/sales") : new com.google.gson.JsonArray()) {
                        JsonObject sale = record.getAsJsonObject();
                        String products = sale.has("ProductsXML") ? productNames(sale) : "Card payment";
                        rows.add(soldRow(products, sale.get("StoreTransNumber"), sale.get("TransDate")));
                        if (sale.has("VoidNumber")) {
                            rows.add(soldRow("Void of " + products, sale.get("VoidNumber"), sale.get("VoidDate")));
                        }
                    }
                    rows.sort((a, b) -> Long.compare(b.get("SerialNumber").getAsLong(), a.get("SerialNumber").getAsLong()));
                    com.google.gson.JsonArray last = new com.google.gson.JsonArray();
                    rows.stream().limit(Long.parseLong(query.get("count"))).forEach(last::add);
                    answer = last.toString();
                    break;
                }
                case "api/Payment/GenerateCode": {
                    // a new code by which the asking store pays Amount to the salesman who scans it
                    if (query.get("Amount") == null || !query.get("Amount").matches("\\d+(\\.\\d+)?")) {
                        refuse(exchange, "Invalid amount");
                        return true;
                    }
                    JsonObject code = new JsonObject();
                    code.addProperty("PaymentCode", java.util.UUID.randomUUID().toString());
                    code.addProperty("Amount", Double.parseDouble(query.get("Amount")));
                    code.addProperty("ServiceID", query.get("ServiceID"));
                    code.add("Store", terminal.get("StoreName"));
                    state.records("merchant/paymentcodes").add(code);
                    JsonObject answered = new JsonObject();
                    answered.add("PaymentCode", code.get("PaymentCode"));
                    answer = answered.toString();
                    break;
                }
                case "api/Payment/AddSalesmanPayment": {
                    // the salesman (the asking merchant) takes the store's code once: a pending
                    // payment of its amount from the code's store to the salesman
                    JsonObject code = null;
                    for (JsonElement record : state.records("merchant/paymentcodes")) {
                        if (record.getAsJsonObject().get("PaymentCode").getAsString().equals(query.get("PaymentCode"))) {
                            code = record.getAsJsonObject();
                        }
                    }
                    if (code == null || code.has("PaymentID")) {
                        refuse(exchange, code == null ? "Unknown payment code" : "The code is already paid");
                        return true;
                    }
                    JsonObject payment = new JsonObject();
                    long id = state.nextId();
                    code.addProperty("PaymentID", id);
                    payment.addProperty("PaymentID", id);
                    payment.addProperty("PaymentNumber", "P" + id);
                    payment.add("PaymentAmount", code.get("Amount"));
                    payment.add("RealAmount", code.get("Amount"));
                    payment.add("PaymentCurrency", terminal.get("Currency"));
                    payment.addProperty("PaymentDate", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
                    payment.addProperty("PaymentType", "Cash");
                    payment.addProperty("PaymentTypeID", 1);
                    payment.addProperty("Status", "Pending");
                    payment.addProperty("IsBackPayment", false);
                    payment.add("FromStore", code.get("Store"));
                    payment.add("ToStore", terminal.get("StoreName"));
                    payment.add("VendorName", merchant == null ? null : merchant.get("username"));
                    payment.add("VendorID", terminal.get("VendorID"));
                    state.records("merchant/payments").add(payment);
                    JsonObject result = new JsonObject();
                    result.add("PaymentNumber", payment.get("PaymentNumber"));
                    answer = result.toString();
                    break;
                }
                case "api/Payment/AcceptSalesmanPayment": {
                    // the salesman accepts (T) or refuses a pending payment
                    JsonObject payment = payment(query.get("PaymentID"));
                    if (payment == null) {
                        refuse(exchange, "Unknown payment");
                        return true;
                    }
                    boolean accepted = "T".equals(query.get("Accepted"));
                    payment.addProperty("Status", accepted ? "Accepted" : "Refused");
                    answer = "{}";
                    break;
                }
                case "api/Payment/SalesmanPayments":
                case "api/store/payment": {
                    // the payments made to the vendor (all of them for -1), as report rows
                    com.google.gson.JsonArray rows = new com.google.gson.JsonArray();
                    String vendor = query.get("vendorId");
                    for (JsonElement record : state.records("merchant/payments")) {
                        JsonObject payment = record.getAsJsonObject();
                        if (vendor != null && !vendor.equals("-1") && !vendor.equals(String.valueOf(payment.get("VendorID")))) {
                            continue;
                        }
                        if (path.equals("api/store/payment")) {
                            JsonObject row = new JsonObject();
                            row.add("Id", payment.get("PaymentID"));
                            row.add("PaymentNumber", payment.get("PaymentNumber"));
                            row.add("PaymentAmount", payment.get("PaymentAmount"));
                            row.add("PaymentDate", payment.get("PaymentDate"));
                            row.add("Type", payment.get("PaymentType"));
                            row.add("PaymentTypeId", payment.get("PaymentTypeID"));
                            row.add("Status", payment.get("Status"));
                            row.add("IsBackPayment", payment.get("IsBackPayment"));
                            row.add("StoreFrom", payment.get("FromStore"));
                            row.add("StoreTo", payment.get("ToStore"));
                            row.add("Vendor", payment.get("VendorName"));
                            payment = row;
                        }
                        rows.add(payment);
                    }
                    answer = rows.toString();
                    break;
                }
                case "api/catalog/Categories":
                case "api/catalog/Products": {
                    // the categories, or the products of one category (CategoryID)
                    boolean categories = path.endsWith("Categories");
                    com.google.gson.JsonArray found = new com.google.gson.JsonArray();
                    for (JsonElement record : state.records("api/catalog")) {
                        JsonObject item = record.getAsJsonObject();
                        if (categories ? item.has("CategoryName") : item.has("ProductName") && (query.get("CategoryID") == null
                                || item.has("CategoryId") && item.get("CategoryId").getAsString().equals(query.get("CategoryID")))) {
                            found.add(item);
                        }
                    }
                    answer = found.toString();
                    break;
                }
                case "api/store/stockout": {
                    // the units sold of each catalog product, with their price and total
                    Map<Long, JsonObject> rows = new java.util.LinkedHashMap<>();
                    for (JsonElement record : state.records("merchant/sales")) {
                        JsonObject sale = record.getAsJsonObject();
                        if (!sale.has("ProductsXML") || !sale.get("ProductsXML").isJsonArray() || sale.has("Void")) {
                            continue;
                        }
                        for (JsonElement line : sale.getAsJsonArray("ProductsXML")) {
                            JsonObject product = line.getAsJsonObject();
                            long id = product.get("ProductId").getAsLong();
                            JsonObject row = rows.get(id);
                            if (row == null) {
                                row = new JsonObject();
                                row.addProperty("ProductId", id);
                                row.addProperty("ProductQuantity", 0);
                                row.addProperty("Total", 0.0);
                                row.addProperty("ProductDiscount", 0.0);
                                for (JsonElement known : state.records("api/catalog")) {
                                    JsonObject item = known.getAsJsonObject();
                                    if (item.has("ProductName") && item.get("ProductId").getAsLong() == id) {
                                        for (String field : new String[] {"ProductName", "ProviderId", "ProviderName", "ServiceId"}) {
                                            if (item.has(field)) {
                                                row.add(field, item.get(field));
                                            }
                                        }
                                        row.add("ProductPrice", item.get("SalesPrice"));
                                    }
                                }
                                rows.put(id, row);
                            }
                            row.addProperty("ProductQuantity", row.get("ProductQuantity").getAsLong() + product.get("Quantity").getAsLong());
                            row.addProperty("Total", round(row.get("Total").getAsDouble() + product.get("Total").getAsDouble()));
                        }
                    }
                    com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                    rows.values().forEach(list::add);
                    answer = list.toString();
                    break;
                }
                default:
                    return false;
            }
        }
        WebServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** The merchant account of the request (its username header). */
    private JsonObject merchantOf(HttpExchange exchange) {
        String user = exchange.getRequestHeaders().getFirst("username");
        for (JsonElement record : state.records("merchant/accounts")) {
            if (record.getAsJsonObject().get("username").getAsString().equals(user)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    /** The card that identification names (Identity1: the card number, encrypted by the app). */
    private JsonObject card(JsonObject identification) {
        String number;
        try {
            number = app.merchant.CryptoHelper.getInstance().decrypt(identification.get("Identity1").getAsString());
        } catch (Exception e) {
            return null;
        }
        for (JsonElement record : state.records("merchant/cards")) {
            if (record.getAsJsonObject().get("CardNumber").getAsString().equals(number)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject payment(String id) {
        for (JsonElement record : state.records("merchant/payments")) {
            if (record.getAsJsonObject().get("PaymentID").getAsString().equals(id)) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private static void refuse(HttpExchange exchange, String message) throws java.io.IOException {
        JsonObject error = new JsonObject();
        error.addProperty("Id", 400);
        error.addProperty("Message", message);
        WebServer.send(exchange, 400, "application/json", error.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The terminal the merchant activated (the first terminal info), or an empty one. */
    private JsonObject terminal() {
        return state.records("api/terminalinfo").size() > 0 ? state.records("api/terminalinfo").get(0).getAsJsonObject() : new JsonObject();
    }

    /** A card's holder as the balance answers give it: names, the number encrypted as the app reads it back, expiry. */
    private static JsonObject holder(JsonObject card) throws Exception {
        JsonObject holder = new JsonObject();
        holder.add("ClientName", card.get("ClientName"));
        holder.add("AccountName", card.get("AccountName"));
        holder.addProperty("CardNumber", app.merchant.CryptoHelper.getInstance().encrypt(card.get("CardNumber").getAsString()));
        holder.add("CardExpiration", card.get("CardExpiration"));
        return holder;
    }

    /** A card's points account, as its balance answers list it: its account name and points. */
    private static com.google.gson.JsonArray pointsAccounts(JsonObject card) {
        JsonObject points = new JsonObject();
        points.addProperty("Points_Account_Id", 1);
        points.add("Points_Account_Name", card.get("AccountName"));
        points.addProperty("Balance", card.has("Points") ? card.get("Points").getAsDouble() : 0);
        com.google.gson.JsonArray accounts = new com.google.gson.JsonArray();
        accounts.add(points);
        return accounts;
    }

    /** A row of the last transactions: what was sold (or voided), the transaction's number and date. */
    private static JsonObject soldRow(String products, JsonElement number, JsonElement date) {
        JsonObject row = new JsonObject();
        row.addProperty("ProductName", products);
        row.add("SerialNumber", number);
        row.add("SoldDate", date);
        return row;
    }

    /** The store's balance, its terminal's StoreBalance. */
    private static double storeBalance(JsonObject terminal) {
        return terminal.has("StoreBalance") ? terminal.get("StoreBalance").getAsDouble() : 0;
    }

    /** A sale's total: the card payment's, or its products'. */
    private static double total(JsonObject sale) {
        double total = 0;
        if (sale.has("ProductsXML") && sale.get("ProductsXML").isJsonArray()) {
            for (JsonElement line : sale.getAsJsonArray("ProductsXML")) {
                total += line.getAsJsonObject().get("Total").getAsDouble();
            }
        }
        return sale.has("TransTotal") ? sale.get("TransTotal").getAsDouble() : round(total);
    }

    /** The catalog names of a sale's products. */
    private String productNames(JsonObject sale) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (JsonElement line : sale.getAsJsonArray("ProductsXML")) {
            for (JsonElement known : state.records("api/catalog")) {
                if (known.getAsJsonObject().has("ProductName") && known.getAsJsonObject().get("ProductId").getAsLong() == line.getAsJsonObject().get("ProductId").getAsLong()) {
                    names.add(known.getAsJsonObject().get("ProductName").getAsString());
                }
            }
        }
        return String.join(", ", names);
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /**
     * The ticket of a sale: its total, product and number, and an item a unit sold with its PIN; a
     * card payment's points earned or used and the card's points after it.
     */
    private JsonObject confirmation(JsonObject sale) throws Exception {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("HasTicket", true);
        ticket.add("TransDate", sale.get("TransDate"));
        // the terminal's currency, in which the store sells
        ticket.add("Currency", terminal().get("Currency"));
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
                    // the voucher's PIN, encrypted as the ticket decrypts it
                    item.addProperty("PinCode", app.merchant.CryptoHelper.getInstance().encrypt(state.randomPin() + state.randomPin()));
                    items.add(item);
                }
            }
        }
        ticket.addProperty("TransTotal", sale.has("TransTotal") ? sale.get("TransTotal").getAsDouble() : total);
        for (String field : new String[] {"PointsAmount", "TotalPointsAmount", "AccountBalance", "ClientName", "AccountName"}) {
            if (sale.has(field)) {
                ticket.add(field, sale.get(field));
            }
        }
        ticket.add("item", items);
        return ticket;
    }

    private static String hash(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        return Base64.getEncoder().encodeToString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }
}
