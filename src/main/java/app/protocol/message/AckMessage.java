package app.protocol.message;

import app.net2.FrameCodec;

import com.quadatro.viva.globaltools.IntCounter;

/**
 * Message under key "593". It sends a donation and reads back two texts and an amount.
 */
public class AckMessage extends BaseMessage
{

    public long walletId;
    public long campaignId;
    public double amount;
    public String paymentXml;
    public String address;
    public String contactData;
    public long zip;
    public String isPublic;

    public String transactionNumber;
    public String referenceNumber;

    public AckMessage(String id, String from, String to, long walletId, long campaignId, String paymentXml, String address, String contactData, long zip, String isPublic)
    {
        super(id, from, to);
        this.walletId = walletId;
        this.campaignId = campaignId;
        this.paymentXml = paymentXml;
        this.address = address;
        this.contactData = contactData;
        this.zip = zip;
        this.isPublic = isPublic;
    }

    /**
     * The order here is the wire order. A null String field is written as the four characters
     * "null" by StringBuffer.append, and zip is written as its decimal digits.
     */
    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(walletId);
        stringBuffer.append('\u001f');
        stringBuffer.append(campaignId);
        stringBuffer.append('\u001f');
        stringBuffer.append(paymentXml);
        stringBuffer.append('\u001f');
        stringBuffer.append(address);
        stringBuffer.append('\u001f');
        stringBuffer.append(contactData);
        stringBuffer.append('\u001f');
        stringBuffer.append(zip);
        stringBuffer.append('\u001f');
        stringBuffer.append(isPublic);
        stringBuffer.append('\u001f');
        return true;
    }

    @Override
    public String getKey()
    {
        return "593";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        // After the base fields the reply carries transactionNumber, referenceNumber and amount in
        // that order. None of them mirror the fields that were sent.
        super.parseFields(messageContent, position);
        // The three reads share position and each one moves it forward, so swapping two of them
        // would put the reference number into transactionNumber and the other way round.
        transactionNumber = FrameCodec.readUntilSeparator(messageContent, position);
        referenceNumber = FrameCodec.readUntilSeparator(messageContent, position);
        amount = FrameCodec.readDouble(messageContent, position);
        return true;
    }

    public String getReferenceNumber()
    {
        return referenceNumber;
    }

    public double getAmount()
    {
        return amount;
    }

    public String getTransactionNumber()
    {
        return transactionNumber;
    }
}
