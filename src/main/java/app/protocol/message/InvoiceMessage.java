/*
 * Sends a "463" request that carries only chatType, and parses a detailed reply whose tail depends
 * on a leading kind value. parseFields reads a common block of identifiers, amounts, reference,
 * note and a timestamp. It then switches on kind to read a code, a rate, a flag-guarded media
 * block or a list of PaymentRecord entries. Dates are parsed with the instance's own
 * SimpleDateFormat fields. A date that cannot be parsed falls back to the current time instead of
 * failing the parse.
 */
package app.protocol.message;

import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.PaymentRecord;

import app.net2.FrameCodec;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class InvoiceMessage extends BaseMessage
{
    /**
     * Each message owns its own formatters. datetimeFormat parses parsedDate, dateDashFormat
     * parses the flagged date, and dateFormat only formats that date for getDateText.
     */
    public SimpleDateFormat datetimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    public SimpleDateFormat dateDashFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public int kind;
    public String chatType;
    public long sequence;
    public String customer;
    public double rate;
    public double charge;
    public double shipping;
    public double amount;
    public double fee;
    public ArrayList items;
    public double discount;
    public double total;
    public double weight;
    public String reference;
    public String note;
    public boolean flagged;
    public String mediaText;
    public String label;
    public String code;
    public Date date;
    public Date parsedDate;

    public InvoiceMessage(String owner, String recipient, String reference, String chatType)
    {
        super(owner, recipient, reference);
        this.chatType = chatType;
        // The list is created once, here. Kind 5 replies append to it, so parsing a second reply
        // keeps the first reply's records.
        items = new ArrayList();
    }

    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(chatType);
        stringBuffer.append('\u001f');
        return true;
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        super.parseFields(messageContent, position);
        kind = FrameCodec.readInteger(messageContent, position);
        // The reply's chatType overwrites the chatType that was sent.
        chatType = FrameCodec.readUntilSeparator(messageContent, position);
        sequence = FrameCodec.readLongField(messageContent, position);
        customer = FrameCodec.readUntilSeparator(messageContent, position);
        // The wire order is total, charge, shipping and discount, then the two texts, then amount,
        // fee and weight. Every read moves the shared position forward.
        total = FrameCodec.readDouble(messageContent, position);
        charge = FrameCodec.readDouble(messageContent, position);
        shipping = FrameCodec.readDouble(messageContent, position);
        discount = FrameCodec.readDouble(messageContent, position);

        reference = FrameCodec.readUntilSeparator(messageContent, position);
        note = FrameCodec.readUntilSeparator(messageContent, position);

        amount = FrameCodec.readDouble(messageContent, position);
        fee = FrameCodec.readDouble(messageContent, position);
        weight = FrameCodec.readDouble(messageContent, position);

        try {
            parsedDate = datetimeFormat.parse(FrameCodec.readUntilSeparator(messageContent, position));
        } catch (ParseException ex) {
            // A ParseException leaves parsedDate at the current time, so it is not null once
            // parseFields returns.
            parsedDate = new Date();
        }

        switch(kind)
        {
            // Kinds 1 and 9 end with only a code. Kinds 2 and 6 add a rate before the code and a
            // label after it.
            case 1:
            case 9:
                code = FrameCodec.readUntilSeparator(messageContent, position);
                return true;
            case 2:
            case 6:
                rate = FrameCodec.readDouble(messageContent, position);
                code = FrameCodec.readUntilSeparator(messageContent, position);
                label = FrameCodec.readUntilSeparator(messageContent, position);
                return true;
            case 3:
            case 4:
                rate = FrameCodec.readDouble(messageContent, position);
                // readRaw takes a single character with no separator. Only "T" sets flagged; any
                // other character skips mediaText, label and date.
                flagged = FrameCodec.readRaw(messageContent, position, 1).equals("T");
                if(flagged)
                {
                    mediaText = FrameCodec.readUntilSeparator(messageContent, position);
                    label = FrameCodec.readUntilSeparator(messageContent, position);

                    try {
                        date = dateDashFormat.parse(FrameCodec.readUntilSeparator(messageContent, position));
                    } catch (ParseException ex) {
                        date = new Date();
                    }

                }
                return true;
            case 5:
                // For kind 5, a count of 2 reads two records of currency, amount, fee, method and
                // timestamp, ten fields in all.
                int count = FrameCodec.readInteger(messageContent, position);
                for(int i = 0; i < count; ++i)
                {
                    PaymentRecord o = new PaymentRecord();
                    o.setCurrency(FrameCodec.readUntilSeparator(messageContent, position));
                    o.setAmount(FrameCodec.readDouble(messageContent, position));
                    o.setFee(FrameCodec.readDouble(messageContent, position));
                    o.setMethod(FrameCodec.readUntilSeparator(messageContent, position));
                    o.setTimestamp(FrameCodec.readLongField(messageContent, position));
                    items.add(o);
                }
                return true;
            default:
                // An unknown kind stops after parsedDate and still reports success.
                return true;
        }
    }

    public String getNote()
    {
        return note;
    }

    public double getAmount()
    {
        return amount;
    }

    public String getCode()
    {
        return code;
    }

    public String getReference()
    {
        return reference;
    }

    public double getDiscount()
    {
        return discount;
    }

    public String getDateText()
    {
        // date is set only for kinds 3 and 4 with the flag "T", so every other reply gives an
        // empty string here.
        return date != null ? dateFormat.format(date) : "";
    }

    public ArrayList getItems()
    {
        return items;
    }

    public String getMediaText()
    {
        return mediaText;
    }

    public double getFee()
    {
        return fee;
    }

    public double getRate()
    {
        return rate;
    }

    public long getSequence()
    {
        return sequence;
    }

    public String getCustomer()
    {
        return customer;
    }

    public double getTotal()
    {
        return total;
    }

    public String getLabel()
    {
        return label;
    }

    public double getWeight()
    {
        return weight;
    }

    public Date getParsedDate()
    {
        return parsedDate;
    }

    public String getChatType()
    {
        return chatType;
    }

    @Override
    public String getKey()
    {
        return "463";
    }
}
