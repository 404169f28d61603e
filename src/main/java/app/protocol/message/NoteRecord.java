package app.protocol.message;

public class NoteRecord extends BaseMessage {
    public long issuedTime;
    public String title;
    public String body;
    public int severity;

    public NoteRecord(String senderId, String receiverId, String senderCode,
                      long issuedTime, String title, String body, int severity) {
        super(senderId, receiverId, senderCode);
        this.issuedTime = issuedTime;
        this.title = title;
        this.body = body;
        this.severity = severity;
    }

    @Override
    public String getKey() {
        return "584";
    }

    /**
     * Four fields in fixed order. A 0x1F inside title or body would split it and shift severity
     * into the wrong slot.
     */
    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(issuedTime);
        content.append('\u001f');

        content.append(title);
        content.append('\u001f');

        content.append(body);
        content.append('\u001f');

        content.append(severity);
        content.append('\u001f');

        return true;
    }
}
