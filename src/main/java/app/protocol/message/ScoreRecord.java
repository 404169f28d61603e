/*
 * Sends a voucher pin and a wallet id under message key "295" and reads a balance back as a
 * double. As in ContactRecord, the base constructor here also receives a version. appendContent
 * and parseFields each add their own fields after the base handling.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class ScoreRecord extends BaseMessage {
    public double balance;
    public String voucherPin;
    public String walletId;

    /**
     * voucherPin and walletId are the request, and balance comes only from the reply.
     */
    public ScoreRecord(String owner, String recipient, String reference, int version, String voucherPin,
                       String walletId) {
        super(owner, recipient, reference, version);
        this.voucherPin = voucherPin;
        this.walletId = walletId;
    }

    @Override
    public String getKey() {
        return "295";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        // voucherPin goes first and walletId second, so the receiver depends on this order; a null
        // value is written as "null".
        content.append(voucherPin);
        content.append('\u001f');

        content.append(walletId);
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        super.parseFields(message, cursor);

        // balance stays 0.0 until a reply has been parsed.
        balance = FrameCodec.readDouble(message, cursor);

        return true;
    }

    public double getBalance() {
        return balance;
    }
}
