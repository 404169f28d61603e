/*
 * Sends a "343" request of a source id and a "C"-prefixed target id. parseFields only hands off to
 * the base class.
 */
package app.protocol.message;

import com.quadatro.viva.globaltools.IntCounter;

public class StatusMessage extends BaseMessage
{
    public long sourceId;
    public long targetId;

    public StatusMessage(String id, String from, String to, long sourceId, long targetId)
    {
        super(id, from, to);
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(sourceId);
        stringBuffer.append('\u001f');
        stringBuffer.append("C");
        stringBuffer.append(targetId);
        stringBuffer.append('\u001f');
        return true;
    }

    @Override
    public String getKey()
    {
        return "343";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        super.parseFields(messageContent, position);
        return true;
    }
}
