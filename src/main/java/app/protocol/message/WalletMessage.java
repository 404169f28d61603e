/*
 * Sends key "525" with a store id, flags, a name and a token, and turns the reply into a Wallet.
 * The constructor stores title as name and description as token. Parsing reads the header through
 * BaseMessage, then twelve wallet fields in a fixed order.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.model.Wallet;

public class WalletMessage extends BaseMessage{

    public long storeId;
    public int flags;
    public String name;
    public String token;
    public Wallet wallet;

    public WalletMessage(String owner, String recipient, String reference, long storeId, int flags, String title, String description) {
        super(owner, recipient, reference);

        this.storeId = storeId;
        this.flags = flags;
        this.name = title;
        token = description;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);


        sb.append(storeId);
        sb.append('\u001f');
        sb.append(flags);
        sb.append('\u001f');
        sb.append(name);
        sb.append('\u001f');
        sb.append(token);
        sb.append('\u001f');

        return true;
    }



    @Override
    public String getKey() {
        return "525";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {

        super.parseFields(messageContent, position);

        // A new Wallet is made on every parse, so getWallet returns null until parseFields has
        // run, and a Wallet a caller already holds is not changed by a later parse.
        wallet = new Wallet();


        // Each reader must match its field's type in order: walletId and ownerStoreId are longs,
        // behaviourId is an int, and fields such as isMaster and hasRefill stay strings.
        wallet.walletId = FrameCodec.readLongField(messageContent, position);
        wallet.isMaster = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.walletDisplayName = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.ownerStoreId = FrameCodec.readLongField(messageContent, position);
        wallet.currency = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.behaviourId = FrameCodec.readInteger(messageContent, position);
        wallet.excludedModules = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.activatedAt = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.hasRefill = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.hasLoyalty = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.hasCoupon = FrameCodec.readUntilSeparator(messageContent, position);
        wallet.hasVCoupon = FrameCodec.readUntilSeparator(messageContent, position);

        return true;
    }

    public Wallet getWallet() {
        return wallet;
    }
}
