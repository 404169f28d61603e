/*
 * Builds a request with key "447" that carries a start id, an end id, a count, a rate and a
 * threshold after the shared header, and reads back a reply holding a label and two doubles. The
 * caller chooses the version through the four-argument base constructor. parseFields lets
 * BaseMessage consume the header first, so the label is read from the first field after it.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class AmountMessage extends BaseMessage {

    public long startId, endId, count;
    public double rate;
    public double threshold;
    public String label;
    public double minValue, maxValue;

    public AmountMessage(String owner, String recipient, String reference, int version, long startId, long endId, long count, double rate, double threshold) {
        super(owner, recipient, reference, version);

        this.startId = startId;
        this.endId = endId;
        this.count = count;
        this.rate = rate;
        this.threshold = threshold;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);

        // These fields follow the header in this fixed order, each closed by the unit separator,
        // so a receiver must read them in the same order.
        sb.append(startId);
        sb.append('\u001f');
        sb.append(endId);
        sb.append('\u001f');
        sb.append(count);
        sb.append('\u001f');
        sb.append(rate);
        sb.append('\u001f');
        sb.append(threshold);
        sb.append('\u001f');

        return true;
    }

    @Override
    public String getKey() {
        return "447";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {
        super.parseFields(messageContent, position);

        // The reads run label, then minimum, then maximum, and the counter advances past each one,
        // so swapping two reads would fill the wrong field.
        this.label = FrameCodec.readUntilSeparator(messageContent, position);
        this.minValue = FrameCodec.readDouble(messageContent, position);
        this.maxValue = FrameCodec.readDouble(messageContent, position);
        return true;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public String getLabel() {
        return label;
    }
}
