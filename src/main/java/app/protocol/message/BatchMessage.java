/*
 * Serializes a scheduled batch: a sequence number, a UTC timestamp, a send mode, a counted
 * recipient list closed by a "|" field, and a counted list of lines taken from Message2 objects.
 * Each line carries its id and type, then a body built by encodeLine. The body is prefixed by its
 * length, so a receiver can skip it without knowing its inner layout. The reply holds a schedule
 * id and a counted set of long key/value pairs, stored in attributes.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import androidx.collection.LongSparseArray;
import com.quadatro.viva.globaltools.ByteUtils;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.Message2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public class BatchMessage extends BaseMessage {

    public String name;
    public String note;
    public long sequenceNo;
    public Date scheduledDate;
    public int sendMode;
    public HashMap recipients;
    public ArrayList lines;
    public SimpleDateFormat dateFormat;
    public long scheduleId;
    public LongSparseArray attributes;

    /**
     * messages must hold Message2 objects; they become the lines written one by one.
     */
    public BatchMessage(String owner, String recipient, String reference, long seq, Date scheduledDate, int sendMode, HashMap recipients, String name, String descr, ArrayList messages) {
        super(owner, recipient, reference);
        this.sequenceNo = seq;
        this.scheduledDate = scheduledDate;
        this.sendMode = sendMode;
        this.recipients = recipients;
        this.name = name;
        this.note = descr;
        this.lines = messages;
        // The pattern ends with a space, which is sent as part of the date field; UTC makes the
        // text independent of the device time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);

        sb.append(sequenceNo);
        sb.append('\u001f');
        sb.append(dateFormat.format(scheduledDate));
        sb.append('\u001f');
        sb.append(sendMode);
        sb.append('\u001f');
        // The count comes first so the receiver knows how many recipient fields follow; entries
        // come in HashMap iteration order, which is not fixed.
        sb.append(recipients.size());
        sb.append('\u001f');

        for (Iterator iterator = recipients.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The value must be a String or the cast fails; the key is appended directly after it
            // through its string form, and one separator follows the pair.
            String value = (String) entry.getValue();
            sb.append(value);
            sb.append(entry.getKey());
            sb.append('\u001f');
        }

        // A fixed "|" field closes the recipient list before the line count.
        sb.append("|");
        sb.append('\u001f');

        sb.append(lines.size());
        sb.append('\u001f');

        Message2 m;
        for (Iterator iterator = lines.iterator(); iterator.hasNext(); ) {
            m = (Message2) iterator.next();
            sb.append(m.getMessageId());
            sb.append('\u001f');
            sb.append(m.getType2());
            sb.append('\u001f');
            // The body is built in its own buffer because its character length has to be written
            // before it; a 10-character body is preceded by ByteUtils.longToBytes(10, 2) converted
            // to text.
            StringBuffer s = encodeLine(m);
            sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(s.length(), 2)));
            sb.append(s.toString());
        }


        return true;
    }

    @Override
    public String getKey() {
        return "343";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {
        super.parseFields(messageContent, position);

        // After the header, the reply holds the schedule id, a pair count, then that many
        // key/value longs.
        this.scheduleId = FrameCodec.readLongField(messageContent, position);

        int count = FrameCodec.readInteger(messageContent, position);

        // Each parse starts a fresh map, and a repeated key keeps the last value read.
        attributes = new LongSparseArray();

        for (int i = 0; i < count; i++) {
            long key = FrameCodec.readLongField(messageContent, position);
            long value = FrameCodec.readLongField(messageContent, position);

            attributes.put(key, value);
        }

        return true;
    }

    /**
     * Encodes one line by its type. Types 16, 46, 5 and 6 send the body, a length-prefixed
     * attachment and the ttl. Type 2 sends the body as length-prefixed UTF-8 bytes. Any other type
     * sends only the body and a separator.
     */
    public final StringBuffer encodeLine(Message2 m) {


        StringBuffer sb = new StringBuffer();
        byte[] payload = m.getAttachmentData();
        switch (m.getType2()) {
            case 16:
            case 46:
            case 5:
            case 6:

                sb.append(m.getBody());
                sb.append('\u001f');
                // A missing attachment becomes a one-element array, so the prefix reports length 1
                // and a single zero byte is sent.
                if (payload == null)
                    payload = new byte[1];
                sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(payload.length, 2)));
                sb.append(ByteUtils.bytesToString(payload));
                sb.append(m.getTtl());
                sb.append('\u001f');
                break;

            case 2:
                try {
                    // The prefix counts encoded bytes, not characters: a body of "é" gives a
                    // length of 2.
                    byte[] encryptedText = m.getBody().getBytes("UTF-8");
                    sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(encryptedText.length, 2)));

                    sb.append(ByteUtils.bytesToString(encryptedText));
                } catch (Exception e) {
                    sb.append(m.getBody());
                }
                break;

            default:
                sb.append(m.getBody());
                sb.append('\u001f');
        }


        return sb;
    }

    public LongSparseArray getAttributes() {
        return attributes;
    }

    public long getScheduleId() {
        return scheduleId;
    }


}
