// Stand-in for the events, subscriptions, donations and wallet upgrade requests on the socket server:
// event fee transactions (created, then paid from the account's first wallet when confirmed), pay
// codes for a store or a cash-out drawn on a wallet, donations to campaigns (in money or in items),
// voucher refills, the wallet upgrade's verification PIN (sent by SMS) and joining the ZalbeTia
// community. Vouchers are issued by the back office (issueVoucher).
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.VivaAppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class EventRequests {


    private final ServerState state;
    /** Fee transactions by id: AccountId, Amount, Mode, Confirmed. */
    private final Map<String, JsonObject> transactions = new HashMap<>();
    /** Pay codes issued: Code, WalletId, StoreId, Amount, Type, Item. */
    private final List<JsonObject> payCodes = new ArrayList<>();
    /**
     * The kind in ServerState.records of the donations (TransNb, AccountId, CampaignId, DateTime,
     * Amount or Items, Method and PayBy (B: a bank transfer), WalletId, Paid, Public, Contact), which ShopRoutes reports.
     */
    static final String DONATIONS = "donations";
    /** Community members by program and id: AccountId, Number. */
    private final Map<String, JsonObject> members = new HashMap<>();

    public EventRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_CREATE_TRANSACTION, this::createTransaction);
        server.handle(VivaAppManager.REQ_CREATE_EVENT_TRANSACTION, this::createTransaction);
        server.handle(VivaAppManager.REQ_CONFIRM_TRANSACTION, this::confirmTransaction);
        server.handle(VivaAppManager.REQ_CONFIRM_EVENT_TRANSACTION, this::confirmTransaction);
        server.handle(VivaAppManager.REQ_ISSUE_PAYMENT_CODE, this::payCode);
        server.handle(VivaAppManager.REQ_ISSUE_ITEM_CODE, this::itemCode);
        server.handle(VivaAppManager.REQ_DONATE, this::donate);
        server.handle(VivaAppManager.REQ_DONATE_ITEMS, this::donateItems);
        server.handle(VivaAppManager.REQ_REFILL_WITH_VOUCHER, this::refill);
        server.handle(VivaAppManager.REQ_START_WALLET_UPGRADE, this::upgradeVerification);
        server.handle(VivaAppManager.REQ_JOIN_COMMUNITY, this::joinCommunity);
    }

    /** A voucher of amount, as the back office issues one; its PIN comes back. */
    public static String issueVoucher(ServerState state, double amount) {
        synchronized (state) {
            String pin = String.valueOf(state.nextId()) + state.randomPin();
            JsonObject voucher = new JsonObject();
            voucher.addProperty("Pin", pin);
            voucher.addProperty("Amount", amount);
            state.records("vouchers").add(voucher);
            return pin;
        }
    }

    /**
     * An event's fee. Args: user, password, 1, the items (OrderItem: price, rating the quantity),
     * extra items, 0, mode (1 wallet, 2 online payment). The transaction's number and id, the
     * amount, fee, discount, tax (none) and total come back.
     */
    private List<Object> createTransaction(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        double amount = 0;
        for (int i = 3; i <= 4; i++) {
            for (JsonElement item : r.args[i] == null ? new JsonArray() : JsonParser.parseString(r.args[i]).getAsJsonArray()) {
                amount += item.getAsJsonObject().get("price").getAsDouble() * item.getAsJsonObject().get("rating").getAsDouble();
            }
        }
        synchronized (state) {
            long id = state.nextId();
            JsonObject transaction = new JsonObject();
            transaction.addProperty("AccountId", account.id);
            transaction.addProperty("Amount", amount);
            transaction.addProperty("Mode", r.args[6]);
            transaction.addProperty("Confirmed", false);
            transactions.put(String.valueOf(id), transaction);
            return outputs(id, String.valueOf(id), amount, 0.0, 0.0, 0.0, amount);
        }
    }

    /**
     * Args: user, password, 1, transaction id, mode, date. The account's own transaction of mode 1
     * is paid from its first wallet (once: a confirmed one is not paid again; beyond the balance it
     * is refused); one of mode 2 was paid at the payment page, which put the money in that wallet.
     * The amount, the fee (none) and the wallet's balance come back.
     */
    private List<Object> confirmTransaction(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            JsonObject transaction = r.args[3] == null ? null : transactions.get(r.args[3]);
            if (transaction == null || transaction.get("AccountId").getAsLong() != account.id) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            JsonObject wallet = WalletRequests.mainWallet(state, account);
            double amount = transaction.get("Amount").getAsDouble();
            if (!transaction.get("Confirmed").getAsBoolean() && "1".equals(transaction.get("Mode").getAsString())
                    && !WalletRequests.credit(state, wallet, -amount)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            transaction.addProperty("Confirmed", true);
            return outputs(amount, 0.0, wallet.get("Balance").getAsDouble());
        }
    }

    /**
     * Args: wallet id, amount, store id (-1: none), type (12 a pay code for the store, 9 a cash-out
     * whose code goes by SMS). The amount, in the store's currency, is taken from the account's
     * wallet in the wallet's and held for the code; the code comes back (for a cash-out, its reference).
     */
    private List<Object> payCode(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        double amount = inWalletCurrency(parse(r.args[0]), r.args[2], Double.parseDouble(r.args[1]));
        JsonObject code = issue(account, parse(r.args[0]), amount, r.args[2], r.args[3], null);
        if ("9".equals(r.args[3])) {
            synchronized (state) {
                state.smsOutbox.put(account.mobile, code.get("Code").getAsString());
            }
            return outputs(code.get("Id").getAsString());
        }
        return outputs(code.get("Code").getAsString());
    }

    /**
     * An amount in the store's currency (its CurrencyId among the stores, "api/ngopaymentgateway")
     * in the wallet's (its currencyId), at the rate that ShopRoutes keeps, to the cent; the same
     * amount when either has none or both the same; refused when no rate is kept.
     */
    private double inWalletCurrency(long walletId, String storeId, double amount) throws SocketServer.Refused {
        synchronized (state) {
            JsonObject wallet = WalletRequests.wallet(state, walletId);
            JsonObject store = ShopRequests.find(state.records("api/ngopaymentgateway"), "StoreId", storeId);
            String from = store == null || !store.has("CurrencyId") ? null : store.get("CurrencyId").getAsString();
            String to = wallet == null || !wallet.has("currencyId") ? null : wallet.get("currencyId").getAsString();
            if (from == null || to == null || from.equals(to)) {
                return amount;
            }
            Double rate = ShopRoutes.rate(state, from, to);
            if (rate == null) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            return Math.round(amount * rate * 100) / 100.0;
        }
    }

    /** Args: wallet id, the item (Product2 JSON: price), store id. A pay code for the item, as payCode. */
    private List<Object> itemCode(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        JsonObject item = JsonParser.parseString(r.args[1]).getAsJsonObject();
        return outputs(issue(account, parse(r.args[0]), item.get("price").getAsDouble(), r.args[2], "12", item).get("Code").getAsString());
    }

    /** A code holding amount, taken from the account's wallet; refused for another's wallet or beyond its balance. */
    private JsonObject issue(ServerState.Account account, long walletId, double amount, String store, String type, JsonObject item)
            throws SocketServer.Refused {
        synchronized (state) {
            JsonObject wallet = WalletRequests.wallet(state, walletId);
            if (wallet == null || wallet.get("AccountId").getAsLong() != account.id || amount <= 0
                    || !WalletRequests.credit(state, wallet, -amount)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            JsonObject code = new JsonObject();
            code.addProperty("Id", String.valueOf(state.nextId()));
            code.addProperty("Code", "9".equals(type) ? state.randomPin() : state.randomText(16));
            code.addProperty("WalletId", walletId);
            code.addProperty("StoreId", store);
            code.addProperty("Amount", amount);
            code.addProperty("Type", type);
            code.add("Item", item);
            payCodes.add(code);
            return code;
        }
    }

    /**
     * A donation to a campaign. Args: wallet id, campaign id, payment XML (PAYMENT: ACCOUNT_ID the
     * paying wallet for method 1, PAYMENT_METHOD, PAYMENT_AMOUNT), -, contact JSON, -1, "T" when
     * public. Method 1 is paid from the account's wallet at once (refused beyond its balance); card,
     * cash and bank transfer stay to be paid. Its number, a payment reference and the amount come back.
     */
    private List<Object> donate(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            double total = 0;
            boolean paid = false;
            String method = null;
            JsonObject paidFrom = null;
            String payBy = null;
            Matcher payment = ShopRequests.PAYMENT.matcher(r.args[2] == null ? "" : r.args[2]);
            while (payment.find()) {
                double amount = Double.parseDouble(ShopRequests.tag(payment.group(1), "PAYMENT_AMOUNT"));
                method = ShopRequests.tag(payment.group(1), "PAYMENT_METHOD");
                payBy = ShopRequests.tag(payment.group(1), "PAY_BY");
                if ("1".equals(method)) {
                    String paying = ShopRequests.tag(payment.group(1), "ACCOUNT_ID");
                    JsonObject wallet = WalletRequests.wallet(state, parse(paying != null ? paying : r.args[0]));
                    if (wallet == null || wallet.get("AccountId").getAsLong() != account.id || amount <= 0
                            || !WalletRequests.credit(state, wallet, -amount)) {
                        throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                    }
                    paid = true;
                    paidFrom = wallet;
                }
                total += amount;
            }
            JsonObject donation = donation(account, r.args[1], r.args[4], r.args[6]);
            donation.addProperty("Amount", total);
            donation.addProperty("Method", method);
            donation.addProperty("PayBy", payBy);
            donation.addProperty("Paid", paid);
            if (paidFrom != null) {
                donation.add("WalletId", paidFrom.get("Id"));
            }
            return outputs(donation.get("TransNb").getAsString(), String.valueOf(state.nextId()), total);
        }
    }

    /** Args: program, wallet id, campaign id, -, -1, contact JSON, the items as JSON, "T" when public. Its number comes back. */
    private List<Object> donateItems(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        JsonArray items = r.args[6] == null ? new JsonArray() : JsonParser.parseString(r.args[6]).getAsJsonArray();
        if (items.size() == 0) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            JsonObject donation = donation(account, r.args[2], r.args[5], r.args[7]);
            donation.add("Items", items);
            return outputs(donation.get("TransNb").getAsString());
        }
    }

    private JsonObject donation(ServerState.Account account, String campaign, String contact, String isPublic) {
        JsonObject donation = new JsonObject();
        donation.addProperty("TransNb", String.valueOf(state.nextId()));
        donation.addProperty("AccountId", account.id);
        donation.addProperty("CampaignId", campaign);
        donation.addProperty("Contact", contact);
        donation.addProperty("Public", isPublic);
        donation.addProperty("DateTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        state.records(DONATIONS).add(donation);
        return donation;
    }

    /**
     * Args: account key, account secret, 1, voucher PIN, wallet id. An unused voucher's amount goes
     * to the account's wallet; the wallet's new balance comes back.
     */
    private List<Object> refill(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            JsonObject wallet = WalletRequests.wallet(state, parse(r.args[4]));
            for (JsonElement record : state.records("vouchers")) {
                JsonObject voucher = record.getAsJsonObject();
                if (voucher.get("Pin").getAsString().equals(r.args[3]) && !voucher.has("UsedBy")
                        && wallet != null && wallet.get("AccountId").getAsLong() == account.id) {
                    WalletRequests.credit(state, wallet, voucher.get("Amount").getAsDouble());
                    voucher.addProperty("UsedBy", wallet.get("Id").getAsLong());
                    return outputs(wallet.get("Balance").getAsDouble());
                }
            }
        }
        throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
    }

    /**
     * The wallet upgrade's first step. Args: purpose (451), e-mail. A PIN goes by SMS to the
     * account's number; the request id that the activation sends with that PIN comes back. The
     * request is kept in records "wallet_verifications" (Request, AccountId, Email, Pin).
     */
    private List<Object> upgradeVerification(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        if (r.args[1] == null || !r.args[1].contains("@")) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            JsonObject verification = new JsonObject();
            verification.addProperty("Request", state.randomText(24));
            verification.addProperty("AccountId", account.id);
            verification.addProperty("Purpose", r.args[0]);
            verification.addProperty("Email", r.args[1]);
            verification.addProperty("Pin", state.randomPin());
            state.records("wallet_verifications").add(verification);
            state.smsOutbox.put(account.mobile, verification.get("Pin").getAsString());
            return outputs(verification.get("Request").getAsString());
        }
    }

    /**
     * Joins a community program. Args: -1, program code, the member's ID. An ID held by another
     * account is refused; the account's name, its member number, mobile and e-mail come back.
     */
    private List<Object> joinCommunity(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        if (r.args[2] == null || r.args[2].isEmpty()) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            JsonObject member = members.get(r.args[1] + "/" + r.args[2]);
            if (member == null) {
                member = new JsonObject();
                member.addProperty("AccountId", account.id);
                member.addProperty("Number", state.nextId());
                members.put(r.args[1] + "/" + r.args[2], member);
            } else if (member.get("AccountId").getAsLong() != account.id) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            String email = account.settings.has("Email") ? account.settings.get("Email").getAsString() : "";
            return outputs(account.displayName, member.get("Number").getAsLong(), account.mobile, email);
        }
    }

    private static long parse(String text) throws SocketServer.Refused {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
    }
}
