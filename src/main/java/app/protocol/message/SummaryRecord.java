/*
 * Sends a rating of an account over a time span under message key "455". appendContent writes the
 * two longs, the rated account id, the float rating and the free-text comment after the base
 * content.
 */
package app.protocol.message;

public class SummaryRecord extends BaseMessage {
    public long startTime;
    public long endTime;
    public long ratedAccountId;
    public float rating;
    public String comment;

    public SummaryRecord(String senderId, String receiverId, String senderCode,
                         long startTime, long endTime, long ratedAccountId, float rating, String comment) {
        super(senderId, receiverId, senderCode);
        this.startTime = startTime;
        this.endTime = endTime;
        this.ratedAccountId = ratedAccountId;
        this.rating = rating;
        this.comment = comment;
    }

    @Override
    public String getKey() {
        return "455";
    }

    /**
     * Five fields in fixed order. rating goes through StringBuffer.append(float), so 0.5f is sent
     * as "0.5" and 1e-5f as "1.0E-5".
     */
    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        // The longs are written in decimal with no padding, so the field width varies with the
        // value.
        content.append(startTime);
        content.append('\u001f');

        content.append(endTime);
        content.append('\u001f');

        content.append(ratedAccountId);
        content.append('\u001f');

        content.append(rating);
        content.append('\u001f');

        // A null comment goes out as "null". A 0x1F inside the comment would split it into extra
        // slots.
        content.append(comment);
        content.append('\u001f');

        return true;
    }
}
