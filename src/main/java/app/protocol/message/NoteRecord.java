/*
 * Sends a timestamp, a latitude, a longitude and a numeric country id under message key "584". The
 * coordinates stay strings, so they are written exactly as the caller supplied them.
 */
package app.protocol.message;

public class NoteRecord extends BaseMessage {
    public long issuedTime;
    public String latitude;
    public String longitude;
    public int countryId;

    public NoteRecord(String senderId, String receiverId, String senderCode,
                      long issuedTime, String latitude, String longitude, int countryId) {
        super(senderId, receiverId, senderCode);
        this.issuedTime = issuedTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryId = countryId;
    }

    @Override
    public String getKey() {
        return "584";
    }

    /**
     * Four fields in fixed order. A 0x1F inside latitude or longitude would split it and shift
     * countryId into the wrong slot.
     */
    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(issuedTime);
        content.append('\u001f');

        content.append(latitude);
        content.append('\u001f');

        content.append(longitude);
        content.append('\u001f');

        // Unlike ContactRecord, where countryId is a String, this class holds countryId as an int,
        // so it goes out as a decimal number.
        content.append(countryId);
        content.append('\u001f');

        return true;
    }
}
