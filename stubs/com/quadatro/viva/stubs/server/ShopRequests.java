// Stand-in for the shop's orders, quotes and payments on the socket server: shipping quotes of a
// basket, orders placed with their payments, product purchases (top-ups and vouchers) and their
// details, the share of a split bill, wallet-to-wallet transfers, and wallets added by card. The
// wallet payments change balances through WalletRequests.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class ShopRequests {

    /** The stand-in's tariff: shipping per unit of a product without free shipping, and hours. */
    static final double SHIPPING_PER_UNIT = 2.5;
    static final double PROCESSING_HOURS = 24;
    static final double DELIVERY_HOURS = 72;
    /** The code of a purchase whose online payment hasn't come in yet (the callers ask again). */
    static final int ERROR_PENDING = 192;

    static final Pattern PAYMENT = Pattern.compile("<PAYMENT>(.*?)</PAYMENT>", Pattern.DOTALL);

    private final ServerState state;

    public ShopRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_FETCH_SHIPPING_QUOTE, this::shippingQuote);
        server.handle(VivaAppManager.REQ_SEND_ORDER, this::placeOrder);
        server.handle(VivaAppManager.REQ_BUY_PRODUCT, this::buy);
        server.handle(VivaAppManager.REQ_PURCHASE_PRODUCT, this::buy);
        server.handle(VivaAppManager.REQ_GET_TRANSACTION_DETAILS, this::purchaseDetails);
        server.handle(VivaAppManager.REQ_SEND_CREDIT_TRANSFER, this::payShare);
        server.handle(VivaAppManager.REQ_PAY_TO_WALLET, this::transfer);
        server.handle(VivaAppManager.REQ_ADD_CARD_WALLET, this::addWallet);
    }

    /**
     * The shipping quote of a basket. Args: user, token, -, address id, the lines as JSON
     * (startTime: product id, progress: quantity, endTime: shipping type), -. The address and the
     * products must be on the server (address list, catalog). The charge, the processing and
     * delivery hours and a line per product (id, shipping type as createdAt, weight as total)
     * come back.
     */
    private List<Object> shippingQuote(SocketServer.Request r) throws SocketServer.Refused {
        AccountRequests.account(state, r.args[0], r);
        JsonArray lines = JsonParser.parseString(r.args[4]).getAsJsonArray();
        synchronized (state) {
            if (find(state.records("api/shippingaddresslist"), "DEST_ADDRESS_ID", r.args[3]) == null) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            double charge = 0;
            JsonArray items = new JsonArray();
            for (JsonElement element : lines) {
                JsonObject line = element.getAsJsonObject();
                JsonObject product = find(state.records("api/partnerproduct"), "PRODUCT_ID", line.get("startTime").getAsString());
                if (product == null) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
                double quantity = line.get("progress").getAsDouble();
                if (!product.has("HAS_FREE_SHIPPING") || !"T".equals(product.get("HAS_FREE_SHIPPING").getAsString())) {
                    charge += SHIPPING_PER_UNIT * quantity;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", line.get("startTime").getAsLong());
                item.addProperty("createdAt", line.get("endTime").getAsLong());
                item.addProperty("total", product.has("WEIGHT") ? quantity * product.get("WEIGHT").getAsDouble() : 0);
                items.add(item);
            }
            return outputs(charge, PROCESSING_HOURS, DELIVERY_HOURS, items);
        }
    }

    /**
     * An order. Args: user, password (or session token), -, account id, order details XML, specs
     * XML, coupon code, payments XML, address id. Its wallet payments are taken (see charge) and
     * it is kept, paid or waiting for its online payments. The order reference, the total, the
     * payment ids, the coupon and wallet amounts and three fees (none) come back.
     */
    private List<Object> placeOrder(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = payer(r, r.args[0], r.args[1]);
        synchronized (state) {
            JsonArray payments = charge(account, r.args[7]);
            JsonArray ids = new JsonArray();
            for (JsonElement payment : payments) {
                ids.add(payment.getAsJsonObject().get("Id").getAsString());
            }
            JsonObject order = new JsonObject();
            order.addProperty("Id", state.nextId());
            order.addProperty("AccountId", account.id);
            order.addProperty("AddressId", r.args[8]);
            order.addProperty("Details", r.args[4]);
            order.addProperty("Specs", r.args[5]);
            order.addProperty("Coupon", r.args[6]);
            order.addProperty("Amount", amount(payments, 0));
            order.addProperty("Paid", amount(payments, 1) + amount(payments, 6));
            order.add("Payments", payments);
            state.records("orders").add(order);
            return outputs(order.get("Id").getAsString(), amount(payments, 0), ids, amount(payments, 6),
                    amount(payments, 1), 0.0, 0.0, 0.0);
        }
    }

    /**
     * A product purchase (a top-up or a voucher). Args: user, password, -, product id, -, features,
     * payments XML, phone number. Its wallet payments are taken (see charge); a voucher PIN,
     * serial and expiry are issued. The transaction number (as reference and as id; the one after
     * its wallet entry, as WalletRequests numbers payments), the wallet and the amount come back.
     */
    private List<Object> buy(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = payer(r, r.args[0], r.args[1]);
        long product = Long.parseLong(r.args[3]);
        synchronized (state) {
            JsonArray payments = charge(account, r.args[6]);
            long id = purchase(account, product, r.args[7], payments);
            return outputs(String.valueOf(id), String.valueOf(id), String.valueOf(paidFrom(payments)), amount(payments, 0));
        }
    }

    /**
     * Keeps a purchase of the product, paid by the payments charged for it (records "purchases",
     * shared with WalletRequests' payments), with a voucher PIN, serial and expiry; its id.
     */
    long purchase(ServerState.Account account, long product, String phone, JsonArray payments) {
        synchronized (state) {
            long id = state.nextId();
            JsonObject purchase = new JsonObject();
            purchase.addProperty("Id", id);
            purchase.addProperty("AccountId", account.id);
            purchase.addProperty("ProductId", product);
            purchase.addProperty("Phone", phone);
            purchase.addProperty("Amount", amount(payments, 0));
            purchase.addProperty("Paid", amount(payments, 1) + amount(payments, 6) >= amount(payments, 0));
            purchase.addProperty("WalletId", paidFrom(payments));
            purchase.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            purchase.addProperty("Pin", state.randomPin() + state.randomPin());
            purchase.addProperty("Serial", String.valueOf(state.nextId()));
            purchase.addProperty("Expiry", new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000)));
            state.records("purchases").add(purchase);
            return id;
        }
    }

    /**
     * The details of one of the account's purchases. Args: user, password, transaction number. A
     * purchase still waiting for its online payment (the payment page's) stays pending
     * (ERROR_PENDING). Its id, status 1, reference, the wallet's balance (three times), -, -, -, -, the product's
     * points (its POINT among the branches' products, "api/partnerproduct"; none: 0), the amount, -,
     * the voucher PIN, -, serial and expiry come back, in the order of fetchPayment's reply.
     */
    List<Object> purchaseDetails(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = payer(r, r.args[0], r.args[1]);
        synchronized (state) {
            JsonObject purchase = find(state.records("purchases"), "Id", r.args[2]);
            if (purchase == null || purchase.get("AccountId").getAsLong() != account.id) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            double amount = purchase.get("Amount").getAsDouble();
            if (!purchase.get("Paid").getAsBoolean()) {
                throw new SocketServer.Refused(ERROR_PENDING);
            }
            JsonObject wallet = WalletRequests.wallet(state, purchase.get("WalletId").getAsLong());
            double balance = wallet == null ? 0 : wallet.get("Balance").getAsDouble();
            String id = purchase.get("Id").getAsString();
            JsonObject product = find(state.records("api/partnerproduct"), "PRODUCT_ID", purchase.get("ProductId").getAsString());
            double points = product != null && product.has("POINT") ? product.get("POINT").getAsDouble() : 0;
            return outputs(id, 1, id, balance, balance, balance, 0.0, "", "", 0.0, points, amount, "",
                    purchase.get("Pin").getAsString(), 0.0, purchase.get("Serial").getAsString(),
                    purchase.get("Expiry").getAsString(), null);
        }
    }

    /**
     * The user's share of a split bill. Args: user id (the session's account), -, the account (or
     * wallet) of the one who paid the bill, amount, -, amount. The amount goes from the user's
     * first wallet to that one; a transfer id, the user's new balance, -, -, - and the amount come
     * back.
     */
    private List<Object> payShare(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        double amount = Double.parseDouble(r.args[3]);
        synchronized (state) {
            JsonObject from = WalletRequests.mainWallet(state, account);
            JsonObject to = target(r.args[2]);
            if (!String.valueOf(account.id).equals(r.args[0]) || to == null || to == from || amount <= 0
                    || !WalletRequests.credit(state, from, -amount)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            WalletRequests.credit(state, to, amount);
            return outputs(String.valueOf(state.nextId()), from.get("Balance").getAsDouble(), "", "", "", amount);
        }
    }

    /**
     * A wallet-to-wallet transfer. Args: user, password or wallet PIN (encrypted), the user's
     * wallet, the recipient's wallet (or account), amount, -, language, XML with the recipient's
     * mobile number (MOBILE_NB, when no recipient is given). The transaction and ticket numbers come
     * back.
     */
    private List<Object> transfer(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = payer(r, r.args[0], r.args[1]);
        double amount = Double.parseDouble(r.args[4]);
        synchronized (state) {
            JsonObject from = walletOf(account, r.args[2]);
            JsonObject to = target(r.args[3]);
            if (to == null && r.args[7] != null) {
                ServerState.Account recipient = state.findByMobile(tag(r.args[7], "MOBILE_NB"));
                to = recipient == null ? null : WalletRequests.mainWallet(state, recipient);
            }
            if (from == null || to == null || to == from || amount <= 0 || !WalletRequests.credit(state, from, -amount)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            WalletRequests.credit(state, to, amount);
            String id = String.valueOf(state.nextId());
            return outputs(id, id);
        }
    }

    /**
     * A partner's card added as a wallet. Args: user, session token or password, partner id,
     * wallet type, card number, PIN (encrypted, four digits or more). A card that is already a
     * wallet is refused; the new wallet (empty) is the account's, asking for its wallet PIN when it has one, and its id comes back.
     */
    private List<Object> addWallet(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = payer(r, r.args[0], r.args[1]);
        String card = r.args[4];
        String pin = AccountRequests.decrypt(r.args[5]);
        if (card == null || card.isEmpty() || pin == null || !pin.matches("\\d{4,}")) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            for (String kind : state.records.keySet()) {
                if (kind.startsWith("wallets_") && find(state.records.get(kind), "CardNumber", card) != null) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
            }
            JsonObject wallet = new JsonObject();
            wallet.addProperty("Id", state.nextId());
            wallet.addProperty("AccountId", account.id);
            wallet.addProperty("PartnerId", r.args[2]);
            wallet.addProperty("WalletType", r.args[3]);
            wallet.addProperty("CardNumber", card);
            wallet.addProperty("wallet_name", "Card " + card.substring(Math.max(0, card.length() - 4)));
            wallet.addProperty("Currency", "USD");
            wallet.addProperty("excludedModules", "");
            wallet.addProperty("EnvironmentKey", "VIVA");
            wallet.addProperty("Balance", 0.0);
            if (account.walletPin != null) {
                wallet.addProperty("additionalInfo", WalletRequests.PIN_HINT);
            }
            state.records("wallets_" + account.id).add(wallet);
            return outputs(wallet.get("Id").getAsString());
        }
    }

    /**
     * The account named by user (else the session's) that pays, when secret is its password, its
     * wallet PIN or its session token; an account with neither password nor PIN takes any secret.
     */
    ServerState.Account payer(SocketServer.Request r, String user, String secret) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, user, r);
        if ((account.password != null || account.walletPin != null) && !AccountRequests.matches(account.password, secret)
                && !AccountRequests.matches(account.walletPin, secret) && state.accountOfSession(secret) != account) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        return account;
    }

    /**
     * The payments of a payments XML (PAYMENT: ACCOUNT_ID, PAYMENT_METHOD, PAYMENT_AMOUNT), each
     * with an id. The wallet ones (methods 1 and 6: ACCOUNT_ID is a wallet of the account, or the
     * account for its first wallet) are taken, all or none; no payment, an amount of 0 or less, a
     * wallet of another account or an amount beyond a balance refuses them all. Online payments
     * (other methods) take nothing here.
     */
    JsonArray charge(ServerState.Account account, String xml) throws SocketServer.Refused {
        JsonArray payments = new JsonArray();
        Map<Long, Double> due = new HashMap<>();
        Matcher matcher = PAYMENT.matcher(xml == null ? "" : xml);
        while (matcher.find()) {
            JsonObject payment = new JsonObject();
            int method = Integer.parseInt(tag(matcher.group(1), "PAYMENT_METHOD"));
            double amount = Double.parseDouble(tag(matcher.group(1), "PAYMENT_AMOUNT"));
            String id = tag(matcher.group(1), "ACCOUNT_ID");
            payment.addProperty("Id", state.nextId());
            payment.addProperty("Method", method);
            payment.addProperty("Amount", amount);
            if (id != null && (method == 1 || method == 6)) {
                JsonObject wallet = walletOf(account, id);
                if (wallet == null) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
                payment.addProperty("WalletId", wallet.get("Id").getAsLong());
                due.merge(wallet.get("Id").getAsLong(), amount, Double::sum);
            }
            if (amount <= 0) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            payments.add(payment);
        }
        if (payments.size() == 0) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        for (Map.Entry<Long, Double> entry : due.entrySet()) {
            if (WalletRequests.wallet(state, entry.getKey()).get("Balance").getAsDouble() < entry.getValue()) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
        }
        for (Map.Entry<Long, Double> entry : due.entrySet()) {
            WalletRequests.credit(state, WalletRequests.wallet(state, entry.getKey()), -entry.getValue());
        }
        return payments;
    }

    /** The sum of the payments' amounts: all of them (method 0), or those of one method. */
    static double amount(JsonArray payments, int method) {
        double sum = 0;
        for (JsonElement payment : payments) {
            if (method == 0 || payment.getAsJsonObject().get("Method").getAsInt() == method) {
                sum += payment.getAsJsonObject().get("Amount").getAsDouble();
            }
        }
        return sum;
    }

    /** The wallet of the first wallet payment, 0 when none. */
    static long paidFrom(JsonArray payments) {
        for (JsonElement payment : payments) {
            if (payment.getAsJsonObject().has("WalletId")) {
                return payment.getAsJsonObject().get("WalletId").getAsLong();
            }
        }
        return 0;
    }

    /** The account's wallet of that id, or its first wallet when the id is the account's; else null. */
    private JsonObject walletOf(ServerState.Account account, String id) {
        JsonObject wallet = WalletRequests.wallet(state, Long.parseLong(id));
        if (wallet == null && String.valueOf(account.id).equals(id)) {
            wallet = WalletRequests.mainWallet(state, account);
        }
        return wallet != null && wallet.get("AccountId").getAsLong() == account.id ? wallet : null;
    }

    /** The wallet of that id, or the first wallet of the account of that id; else null. */
    private JsonObject target(String id) {
        JsonObject wallet = WalletRequests.wallet(state, Long.parseLong(id));
        ServerState.Account account = wallet == null ? state.accounts.get(Long.parseLong(id)) : null;
        return account == null ? wallet : WalletRequests.mainWallet(state, account);
    }

    /** The first record whose field has that value (as text). */
    static JsonObject find(JsonArray records, String field, String value) {
        for (JsonElement record : records) {
            JsonObject object = record.getAsJsonObject();
            if (object.has(field) && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    /** The text of the first element of that name in an XML text, its entities decoded, null when it has none. */
    static String tag(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return matcher.find() ? org.jsoup.parser.Parser.unescapeEntities(matcher.group(1).trim(), false) : null;
    }
}
