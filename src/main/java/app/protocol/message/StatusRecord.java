/*
 * Sends a numeric range, a sequence number and a total under message key "258". The payload is
 * startValue, endValue, a fixed "1", sequenceNumber, then total. The reply adds nothing beyond the
 * base parse.
 */
package app.protocol.message;

import com.quadatro.viva.globaltools.IntCounter;

public class StatusRecord extends BaseMessage {
    public long startValue;
    public long endValue;
    public long sequenceNumber;
    public long total;

    public StatusRecord(String senderId, String receiverId, String senderCode,
                        long startValue, long sequenceNumber, long endValue, long total) {
        super(senderId, receiverId, senderCode);
        // The constructor takes sequenceNumber before endValue, but the wire puts endValue right
        // after startValue, so callers must follow the parameter order, not the wire order.
        this.startValue = startValue;
        this.endValue = endValue;
        this.sequenceNumber = sequenceNumber;
        this.total = total;
    }

    @Override
    public String getKey() {
        return "258";
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        // Only the base fields are consumed, so startValue, endValue, sequenceNumber and total
        // keep the values set by the constructor.
        super.parseFields(message, cursor);

        return true;
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(startValue);
        content.append('\u001f');

        content.append(endValue);
        content.append('\u001f');

        // A constant "1" sits between endValue and sequenceNumber in every message.
        content.append("1");
        content.append('\u001f');

        content.append(sequenceNumber);
        content.append('\u001f');

        content.append(total);
        content.append('\u001f');

        return true;
    }
}
