package app.protocol.message;

import app.net2.FrameCodec;

import com.quadatro.viva.globaltools.IntCounter;

public class ContactMessage extends BaseMessage
{
    public long seq;
    public long flags;
    public double ratio;
    public String label;
    public String tag;
    public String extra;
    public String firstValue;
    public String secondValue;

    public ContactMessage(String id, String from, String to, long seq, long flags, double ratio, String label, String tag, String extra)
    {
        super(id, from, to);

        this.seq = seq;
        this.flags = flags;
        this.ratio = ratio;
        this.label = label;
        this.tag = tag;
        this.extra = extra;
    }

    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(seq);
        stringBuffer.append('\u001f');
        stringBuffer.append(flags);
        stringBuffer.append('\u001f');
        // The double is written in Java's default text form, so 0.5 becomes "0.5" and 2 becomes
        // "2.0".
        stringBuffer.append(ratio);
        stringBuffer.append('\u001f');
        stringBuffer.append(label);
        stringBuffer.append('\u001f');
        stringBuffer.append(tag);
        stringBuffer.append('\u001f');
        stringBuffer.append(extra);
        stringBuffer.append('\u001f');
        return true;
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        super.parseFields(messageContent, position);
        // Both reads move the shared position, so firstValue always holds the first field after
        // the base fields.
        firstValue = FrameCodec.readUntilSeparator(messageContent, position);
        secondValue = FrameCodec.readUntilSeparator(messageContent, position);
        return true;
    }

    @Override
    public String getKey()
    {
        return "549";
    }

    public String getSecondValue()
    {
        return secondValue;
    }

    public String getFirstValue()
    {
        return firstValue;
    }
}
