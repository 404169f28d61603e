/*
 * Builds outgoing messages. A subclass writes its body into a StringBuffer through appendContent,
 * and encodeFrame wraps that body with FrameCodec.encodeFrame, passing getKey() as the sender id
 * and "00" as the recipient. The timestamp records construction time.
 */
package app.net2;

import com.quadatro.viva.globaltools.AppUtils;

import java.util.Date;

public abstract class FrameMessage {
    public String owner;
    public String recipient;
    public String reference;
    public String timestamp;
    public String key;

    public FrameMessage(String owner, String recipient, String reference) {
        this.owner = owner;
        this.recipient = recipient;
        this.reference = reference;

        this.timestamp = AppUtils.formatDateCompact(new Date());
    }

    public String buildFrame(String body, int code, boolean shouldSign, int priority) {
        return FrameCodec.encodeFrame(body, code, getKey(), "00", shouldSign, priority);
    }

    public abstract boolean appendContent(StringBuffer buffer);

    public abstract String getKey();

    public abstract boolean isValidResponse(String result);

    public String buildContent() {
        StringBuffer buffer = new StringBuffer();

        appendContent(buffer);

        return buffer.toString();
    }

    public String encodeFrame(int code, boolean shouldSign, int priority) {
        String result = "";

        // Any exception is printed and an empty string is returned, for example when FrameCodec's
        // Integer.parseInt rejects a non-numeric key.
        try {
            result = buildFrame(buildContent(), code, shouldSign, priority);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

        return result;
    }
}
