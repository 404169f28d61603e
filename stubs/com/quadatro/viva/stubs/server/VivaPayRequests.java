// Stand-in for the VivaPay wallet requests of the socket server that WalletRequests leaves out: the
// balance of one wallet (VivaAppManager.fetchWalletBalance, as the wallets screen sends it) and the
// details of a payment or purchase the account made (fetchPayment, which the purchase screens ask
// after paying).
package com.quadatro.viva.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;

import java.util.List;

import static com.quadatro.viva.stubs.server.SocketServer.outputs;

public class VivaPayRequests {

    private final ServerState state;

    public VivaPayRequests(ServerState state) {
        this.state = state;
    }

    public void install(SocketServer server) {
        server.handle(VivaAppManager.REQ_FETCH_WALLET_BALANCE, this::balance);
        server.handle(VivaAppManager.REQ_FETCH_PAYMENT, this::payment);
    }

    /**
     * Args: user, password, payment id. A purchase that ShopRequests keeps (a product bought, or
     * paid through WalletRequests) answers as its details do (the voucher's serial, then its PIN
     * encrypted as the ticket decrypts it, and expiry;
     * one waiting for its online payment is paid then). Else the payment (the wallet entry that
     * took its amount, whose id is the one before the payment's) of one of the account's wallets:
     * its id, status 1, the wallet's balance, and the amount paid as the ticket amount.
     */
    private List<Object> payment(SocketServer.Request r) throws SocketServer.Refused {
        synchronized (state) {
            if (ShopRequests.find(state.records("purchases"), "Id", r.args[2]) != null) {
                List<Object> details = new ShopRequests(state).purchaseDetails(r);
                try {
                    // the readers of this answer take the serial 13th and the PIN 15th, which the
                    // voucher's ticket decrypts with the app's Encryptor
                    String pin = (String) details.get(13);
                    details.set(13, details.get(15));
                    details.set(15, Encryptor.getInstance().encrypt(pin));
                } catch (InvalidInputException e) {
                    throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
                }
                return details;
            }
        }
        ServerState.Account account = AccountRequests.account(state, null, r);
        long id;
        try {
            id = Long.parseLong(r.args[2]);
        } catch (RuntimeException e) {
            throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
        }
        synchronized (state) {
            for (JsonElement wallet : state.records("wallets_" + account.id)) {
                long walletId = wallet.getAsJsonObject().get("Id").getAsLong();
                for (JsonElement entry : state.records("transactions_" + walletId)) {
                    JsonObject paid = entry.getAsJsonObject();
                    if (paid.get("Id").getAsLong() == id - 1 && paid.get("Amount").getAsDouble() < 0) {
                        double balance = paid.get("Balance").getAsDouble();
                        return outputs(String.valueOf(id), 1, "", balance, balance, balance, 0.0, "", "", 0.0,
                                -paid.get("Amount").getAsDouble(), -paid.get("Amount").getAsDouble());
                    }
                }
            }
        }
        throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
    }

    /**
     * Args: account key, account secret, type, wallet id, PIN. A wallet of another account, or a
     * PIN other than the account's wallet PIN (when one is set), is refused. The loyalty balance,
     * the available balance, the currency, the wallet id and its loyalty points (none) come back.
     */
    private List<Object> balance(SocketServer.Request r) throws SocketServer.Refused {
        ServerState.Account account = AccountRequests.account(state, null, r);
        synchronized (state) {
            JsonObject wallet = WalletRequests.wallet(state, Long.parseLong(r.args[3]));
            if (wallet == null || wallet.get("AccountId").getAsLong() != account.id
                    || (account.walletPin != null && !account.walletPin.equals(r.args[4]))) {
                throw new SocketServer.Refused(SocketServer.ERROR_REFUSED);
            }
            double balance = wallet.get("Balance").getAsDouble();
            return outputs(0.0, balance, wallet.get("Currency").getAsString(),
                    String.valueOf(wallet.get("Id").getAsLong()), new JsonArray());
        }
    }
}
