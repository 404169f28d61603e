/*
 * Sends key "246" with a counted list of string items, a fixed "T" field, an empty field, and the
 * title as converted UTF-8 text. The title is written last and has no closing separator. The
 * reply, read after the header, holds a label, a reference code, a sequence number, four doubles
 * and a timestamp parsed into createdDate.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.ByteUtils;
import com.quadatro.viva.globaltools.IntCounter;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StatementMessage extends BaseMessage {

    public String title;
    public ArrayList items;
    public String referenceCode;
    public Date createdDate;
    public String label;
    public double minAmount, maxAmount;
    public double minRate, maxRate;
    public long sequence;

    /**
     * items must hold Strings, and title must not be null because appendContent calls getBytes on
     * it.
     */
    public StatementMessage(String owner, String recipient, String reference, String title, ArrayList items) {
        super(owner, recipient, reference);

        this.title = title;
        this.items = items;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);

        sb.append(items.size());
        sb.append('\u001f');
        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.get(i);

            sb.append(item);
            sb.append('\u001f');
        }

        // Two fixed fields sit between the items and the title: the text "T", then an empty value
        // with its separator.
        sb.append("T");
        sb.append('\u001f');
        sb.append("");
        sb.append('\u001f');

        try {
            sb.append(ByteUtils.bytesToString(title.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            sb.append(title);
        }

        return true;
    }

    @Override
    public String getKey() {
        return "246";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {
        super.parseFields(messageContent, position);

        this.label = FrameCodec.readUntilSeparator(messageContent, position);
        this.referenceCode = FrameCodec.readUntilSeparator(messageContent, position);
        this.sequence = FrameCodec.readLongField(messageContent, position);
        // The reply puts the maximum amount before the minimum, while the rates come minimum
        // first; the read order must match.
        this.maxAmount = FrameCodec.readDouble(messageContent, position);
        this.minAmount = FrameCodec.readDouble(messageContent, position);

        this.minRate = FrameCodec.readDouble(messageContent, position);
        this.maxRate = FrameCodec.readDouble(messageContent, position);

        String timeStamp = FrameCodec.readUntilSeparator(messageContent, position);

        // The date uses a 12-hour clock with an AM/PM marker, which SimpleDateFormat matches
        // against the English locale's strings.
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH);
        try {
            createdDate = format.parse(timeStamp);
        } catch (ParseException e) {
            // Text that does not parse leaves createdDate at the time of parsing instead of null.
            createdDate = new Date();
        }

        return true;
    }

    public String getReference() {
        return referenceCode;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public String getLabel() {
        return label;
    }

    public double getMinRate() {
        return minRate;
    }

    public double getMaxRate() {
        return maxRate;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public long getSequence() {
        return sequence;
    }

    public double getMaxAmount() {
        return maxAmount;
    }
}
