// Stand-in for the wallet side of the socket server: each account's wallets and balances, which
// wallet-to-wallet transfers and product payments (kept as ShopRequests' purchases) change, the
// balance queries and the wallet activation.
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.VivaAppManager;

import java.util.List;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class WalletRequests {

    /** A wallet's additionalInfo: the app asks the wallet PIN, under this hint, before its balance. */
    static final String PIN_HINT = "Wallet PIN";

    private final ServerState state;

    public WalletRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_TRANSFER_BETWEEN_WALLETS, this::transfer);
        server.handle(VivaAppManager.REQ_PAY_PRODUCT, this::pay);
        server.handle(VivaAppManager.REQ_GET_WALLET_INFO, this::balance);
        server.handle(VivaAppManager.REQ_LOAD_WALLET_BALANCES, this::balance);
        server.handle(VivaAppManager.REQ_ACTIVATE_WALLET, this::activate);
    }

    /**
     * The wallet activation. Args: first name, last name, e-mail, mobile, country, -, -, -,
     * password (encrypted), partner code, request and PIN (of the upgrade's first step), two extra values. The account gets
     * its names, password and wallet PIN, which its wallets then ask for (additionalInfo); its wallet id, a verification id and the list of
     * documents still asked for (none) come back.
     */
    private List<Object> activate(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        if (r.args[11] == null || r.args[11].isEmpty()) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            // the request id and the PIN that the upgrade's first step sent by SMS (EventRequests)
            boolean issued = false;
            for (JsonElement sent : state.records("wallet_verifications")) {
                JsonObject verification = sent.getAsJsonObject();
                issued |= verification.get("AccountId").getAsLong() == account.id
                        && verification.get("Request").getAsString().equals(r.args[10])
                        && verification.get("Pin").getAsString().equals(r.args[11]);
            }
            if (!issued) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            account.settings.addProperty("FirstName", r.args[0]);
            account.settings.addProperty("LastName", r.args[1]);
            account.settings.addProperty("Email", r.args[2]);
            account.settings.addProperty("Gender", r.args[13]);
            if (r.args[8] != null && !r.args[8].isEmpty()) {
                account.password = AccountRequests.password(r.args[8]);
            }
            account.walletPin = r.args[11];
            JsonObject wallet = mainWallet(state, account);
            for (JsonElement each : state.records("wallets_" + account.id)) {
                each.getAsJsonObject().addProperty("additionalInfo", PIN_HINT);
            }
            return outputs(wallet.get("Id").getAsLong(), state.nextId(), new JsonArray());
        }
    }

    /**
     * Opens the first wallet of a new account, empty: the account's default VivaPay wallet, named
     * after its owner, with the flags of the wallets table (transfers on; loyalty, coupons and
     * cash-out off) under the table's column names, as the wallet reload stores them.
     */
    static JsonObject openWallet(ServerState state, ServerState.Account account) {
        JsonObject wallet = new JsonObject();
        wallet.addProperty("Id", state.nextId());
        wallet.addProperty("AccountId", account.id);
        wallet.addProperty("Currency", "USD");
        wallet.addProperty("Balance", 0.0);
        wallet.addProperty("wallet_name", account.displayName + " wallet");
        wallet.addProperty("EnvironmentKey", "VIVA");
        wallet.addProperty("excludedModules", "");
        wallet.addProperty("activatedAt", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        wallet.addProperty("isDefault", "T");
        wallet.addProperty("hasTransfer", "T");
        wallet.addProperty("hasLoyalty", "F");
        wallet.addProperty("hasCoupon", "F");
        wallet.addProperty("hasVCoupon", "F");
        wallet.addProperty("hasTransferToCash", "F");
        wallet.addProperty("isFavorite", "F");
        state.records("wallets_" + account.id).add(wallet);
        return wallet;
    }

    /** The wallet of that id, of any account. */
    static JsonObject wallet(ServerState state, long id) {
        synchronized (state) {
            for (String kind : state.records.keySet()) {
                if (kind.startsWith("wallets_")) {
                    for (JsonElement wallet : state.records.get(kind)) {
                        if (wallet.getAsJsonObject().get("Id").getAsLong() == id) {
                            return wallet.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    /** Adds amount (less than 0: takes it) to the wallet; a balance can't go below zero. */
    static boolean credit(ServerState state, JsonObject wallet, double amount) {
        synchronized (state) {
            double balance = wallet.get("Balance").getAsDouble() + amount;
            if (balance < 0) {
                return false;
            }
            wallet.addProperty("Balance", balance);
            JsonObject entry = new JsonObject();
            entry.addProperty("Id", state.nextId());
            entry.addProperty("WalletId", wallet.get("Id").getAsLong());
            entry.addProperty("Amount", amount);
            entry.addProperty("Balance", balance);
            entry.addProperty("Date", System.currentTimeMillis());
            state.records("transactions_" + wallet.get("Id").getAsLong()).add(entry);
            return true;
        }
    }

    static JsonObject mainWallet(ServerState state, ServerState.Account account) {
        JsonArray wallets = state.records("wallets_" + account.id);
        return wallets.size() == 0 ? openWallet(state, account) : wallets.get(0).getAsJsonObject();
    }

    /**
     * Args: user id, token, from wallet, to wallet, amount, remark, type, -. The names of the two
     * wallets' owners and the new balance come back.
     */
    private List<Object> transfer(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, r.args[0], r);
        synchronized (state) {
            JsonObject from = wallet(state, parse(r.args[2]));
            JsonObject to = wallet(state, parse(r.args[3]));
            double amount = Double.parseDouble(r.args[4]);
            if (from == null || to == null || amount <= 0 || from.get("AccountId").getAsLong() != account.id
                    || !credit(state, from, -amount)) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            credit(state, to, amount);
            ServerState.Account target = state.accounts.get(to.get("AccountId").getAsLong());
            return outputs(account.displayName, target == null ? "" : target.displayName,
                    String.valueOf(from.get("Balance").getAsDouble()));
        }
    }

    /**
     * A product payment (a voucher or a top-up). Args: user, password, authentication type,
     * product, quantity, price, account id, basket, payment XML, phone number, mall key. A password
     * or PIN that isn't the account's refuses it (as ShopRequests' payments). The
     * payments the XML names are taken as ShopRequests takes an order's (its charge: the wallets
     * named, online payments nothing); a wallet payment naming no wallet (-1, the buy screen's
     * default when none is picked) is taken from the account's first wallet. The purchase is kept
     * with ShopRequests' (its details give the voucher PIN); its id (as reference and as id), the
     * wallet paid from and the amount come back.
     */
    private List<Object> pay(SocketServer.Request r) throws SocketServer.Refused {
        ShopRequests shop = new ShopRequests(state);
        // a wrong password or PIN is refused before anything is taken
        ServerState.Account account = shop.payer(r, r.args[6], r.args[1]);
        String xml = r.args[8] == null ? null : r.args[8].replace("<ACCOUNT_ID>-1</ACCOUNT_ID>", "<ACCOUNT_ID>" + account.id + "</ACCOUNT_ID>");
        synchronized (state) {
            JsonArray payments = shop.charge(account, xml);
            long id = shop.purchase(account, Long.parseLong(r.args[3]), r.args[9], payments);
            return outputs(String.valueOf(id), String.valueOf(id), String.valueOf(ShopRequests.paidFrom(payments)),
                    String.valueOf(ShopRequests.amount(payments, 0)));
        }
    }

    /**
     * Args: user id, token, -, wallet (or the client id, for the account's first wallet), -. The
     * balance and currency of the account's wallet named, and all its wallets as JSON.
     */
    private List<Object> balance(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            JsonObject wallet = wallet(state, parse(r.args[3]));
            if (wallet == null || wallet.get("AccountId").getAsLong() != account.id) {
                wallet = mainWallet(state, account);
            }
            return outputs(wallet.get("Balance").getAsDouble(), wallet.get("Balance").getAsDouble(),
                    wallet.get("Currency").getAsString(), String.valueOf(wallet.get("Id").getAsLong()),
                    state.records("wallets_" + account.id).toString());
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
