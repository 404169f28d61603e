package app.protocol.message;

public class PingMessage extends BaseMessage
{
    public long sourceId;
    public long targetId;

    public PingMessage(String id, String from, String to, long sourceId, long targetId)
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
        stringBuffer.append(targetId);
        stringBuffer.append('\u001f');
        return true;
    }

    @Override
    public String getKey()
    {
        return "502";
    }
}
