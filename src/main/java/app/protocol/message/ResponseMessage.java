package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

/**
 * The request writes eight fields after the header, but the parsed reply holds only one string,
 * stored in response.
 */
public class ResponseMessage extends BaseMessage {

    public String code;
    public long startTime;
    public long endTime;
    public String ownerStoreId;
    public long amount;
    public String note;
    public String extra;
    public String detail;
    public String response ;


    /**
     * price is stored as amount and description as note.
     */
    public ResponseMessage(String owner, String recipient, String reference, String code, long startTime, long endTime, String ownerStoreId, long price, String description, String extra, String detail) {
        super(owner, recipient, reference);
        this.code = code;
        this.startTime = startTime;
        this.endTime = endTime;
        this.ownerStoreId = ownerStoreId;
        this.amount = price;
        this.note = description;
        this.extra = extra;
        this.detail = detail;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);

        sb.append(code);
        sb.append('\u001f');
        sb.append(startTime);
        sb.append('\u001f');
        sb.append(endTime);
        sb.append('\u001f');
        sb.append(ownerStoreId);
        sb.append('\u001f');
        sb.append(amount);
        sb.append('\u001f');
        sb.append(note);
        sb.append('\u001f');
        sb.append(extra);
        sb.append('\u001f');
        sb.append(detail);
        sb.append('\u001f');
        return true;
    }

    @Override
    public String getKey() {
        return "598";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {
        super.parseFields(messageContent, position);

        // Any content after this single field is not read.
        this.response = FrameCodec.readUntilSeparator(messageContent, position);

        return true;
    }

    public String getResponse() {
        return response;
    }
}
