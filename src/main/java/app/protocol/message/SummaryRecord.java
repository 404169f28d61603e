package app.protocol.message;

public class SummaryRecord extends BaseMessage {
    public long startTime;
    public long endTime;
    public long duration;
    public float ratio;
    public String comment;

    public SummaryRecord(String senderId, String receiverId, String senderCode,
                         long startTime, long endTime, long duration, float ratio, String comment) {
        super(senderId, receiverId, senderCode);
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.ratio = ratio;
        this.comment = comment;
    }

    @Override
    public String getKey() {
        return "455";
    }

    /**
     * Five fields in fixed order. ratio goes through StringBuffer.append(float), so 0.5f is sent
     * as "0.5" and 1e-5f as "1.0E-5".
     */
    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(startTime);
        content.append('\u001f');

        content.append(endTime);
        content.append('\u001f');

        content.append(duration);
        content.append('\u001f');

        content.append(ratio);
        content.append('\u001f');

        content.append(comment);
        content.append('\u001f');

        return true;
    }
}
