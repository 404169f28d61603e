/*
 * Sends key "598" with program, wallet id, campaign id, store id, amount, contact data, items and
 * the public flag, in that order after the shared header, each ended by the separator. A reply is
 * read by letting BaseMessage consume the header and then reading a single field.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

/**
 * The request writes eight fields after the header, but the parsed reply holds only one string,
 * stored in transactionNumber.
 */
public class ResponseMessage extends BaseMessage {

    public String program;
    public long walletId;
    public long campaignId;
    public String ownerStoreId;
    public long amount;
    public String contactData;
    public String items;
    public String isPublic;
    public String transactionNumber ;


    /**
     * price is stored as amount.
     */
    public ResponseMessage(String owner, String recipient, String reference, String program, long walletId, long campaignId, String ownerStoreId, long price, String contactData, String items, String isPublic) {
        super(owner, recipient, reference);
        this.program = program;
        this.walletId = walletId;
        this.campaignId = campaignId;
        this.ownerStoreId = ownerStoreId;
        this.amount = price;
        this.contactData = contactData;
        this.items = items;
        this.isPublic = isPublic;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);

        sb.append(program);
        sb.append('\u001f');
        sb.append(walletId);
        sb.append('\u001f');
        sb.append(campaignId);
        sb.append('\u001f');
        sb.append(ownerStoreId);
        sb.append('\u001f');
        // The amount is a long and is written in decimal form by StringBuffer.append(long).
        sb.append(amount);
        sb.append('\u001f');
        sb.append(contactData);
        sb.append('\u001f');
        sb.append(items);
        sb.append('\u001f');
        // isPublic is a String sent as given; StringBuffer writes a null value as the text "null".
        sb.append(isPublic);
        sb.append('\u001f');
        return true;
    }

    @Override
    public String getKey() {
        return "598";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {
        super.parseFields(messageContent, position);

        // The counter sits just past the header here, so the first field after it becomes
        // transactionNumber; any later fields are not read.
        this.transactionNumber = FrameCodec.readUntilSeparator(messageContent, position);

        return true;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }
}
