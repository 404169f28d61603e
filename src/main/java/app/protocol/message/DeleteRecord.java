/*
 * Sends one record id after the base content under message key "357", so the payload adds a single
 * value and one 0x1F separator.
 */
package app.protocol.message;

public class DeleteRecord extends BaseMessage {
    public long recordId;

    public DeleteRecord(String senderId, String receiverId, String senderCode, long recordId) {
        super(senderId, receiverId, senderCode);
        this.recordId = recordId;
    }

    @Override
    public String getKey() {
        return "357";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(recordId);
        content.append('\u001f');

        return true;
    }
}
