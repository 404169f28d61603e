package app.protocol.message;

import app.net2.FrameCodec;

import com.quadatro.viva.globaltools.IntCounter;

/**
 * Message under key "593". It sends an address block and reads back two texts and an amount.
 */
public class AckMessage extends BaseMessage
{

    public long seq;
    public long flags;
    public double amount;
    public String name;
    public String address;
    public String city;
    public long zip;
    public String country;

    public String firstText;
    public String secondText;

    public AckMessage(String id, String from, String to, long seq, long flags, String name, String address, String city, long zip, String country)
    {
        super(id, from, to);
        this.seq = seq;
        this.flags = flags;
        this.name = name;
        this.address = address;
        this.city = city;
        this.zip = zip;
        this.country = country;
    }

    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(seq);
        stringBuffer.append('\u001f');
        stringBuffer.append(flags);
        stringBuffer.append('\u001f');
        stringBuffer.append(name);
        stringBuffer.append('\u001f');
        stringBuffer.append(address);
        stringBuffer.append('\u001f');
        stringBuffer.append(city);
        stringBuffer.append('\u001f');
        stringBuffer.append(zip);
        stringBuffer.append('\u001f');
        stringBuffer.append(country);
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
        // After the base fields the reply carries firstText, secondText and amount in that order.
        // None of them mirror the fields that were sent.
        super.parseFields(messageContent, position);
        firstText = FrameCodec.readUntilSeparator(messageContent, position);
        secondText = FrameCodec.readUntilSeparator(messageContent, position);
        amount = FrameCodec.readDouble(messageContent, position);
        return true;
    }

    public String getSecondText()
    {
        return secondText;
    }

    public double getAmount()
    {
        return amount;
    }

    public String getFirstText()
    {
        return firstText;
    }
}
