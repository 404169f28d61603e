/*
 * Sends one scheduled message with key "143". After the header come the creation and expiry times,
 * a separator string, flags, the type and a length-prefixed body whose layout depends on type,
 * then a length-prefixed JSON block of optional extras. Encoding changes the object: an empty
 * separator becomes "|", a null payload becomes empty, and for types 6 and 46 a positive duration
 * replaces the payload. The four constructors differ only in which optional fields they set. The
 * reply overwrites flags with the returned value and stores a reference id.
 */
package app.protocol.message;

import android.text.TextUtils;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.ByteUtils;
import com.quadatro.viva.globaltools.IntCounter;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduledMessage extends BaseMessage {

    public long createdAt, expiresAt;
    public String separator;
    public long flags;
    public int type;
    public long referenceId;
    public String content;
    public byte[] payload;
    public long clientId;
    public int format;
    public long durationMs;
    /**
     * Zero means no sending type; only a value above zero puts SendingType, and with it ExtraInfo,
     * into the extras.
     */
    public int sendingType = 0;
    public String extraInfo;
    public long scheduledDuration;
    public String mediaText;

    public ScheduledMessage(String owner, String recipient, String reference, long createdAt, long expiresAt, long flags, int type, String content, byte[] payload, long clientId, String separator, int format) {
        super(owner, recipient, reference);
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.flags = flags;
        this.type = type;
        this.content = content;
        this.payload = payload;
        this.clientId = clientId;
        this.separator = separator;
        this.format = format;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        super.appendContent(sb);
        sb.append(createdAt);
        sb.append('\u001f');
        sb.append(expiresAt);
        sb.append('\u001f');

        // The separator field is never sent empty; the default is stored back, so later calls also
        // see "|".
        if (TextUtils.isEmpty(separator)) {
            separator = "|";
        }
        sb.append(separator);

        sb.append('\u001f');
        sb.append(flags);
        sb.append('\u001f');
        sb.append(type);
        sb.append('\u001f');

        // The body is built separately because its length, counted in buffer characters, must be
        // written before it.
        StringBuffer body = new StringBuffer();
        appendBody(body);

        sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(body.length(), 2)));
        sb.append(body.toString());

        appendExtras(sb);

        return true;
    }

    /**
     * Writes the extras as JSON text behind a length prefix; with no key set, only a zero-length
     * prefix is written. For example, sendingType 0, no mediaText and scheduledDuration 0 leave
     * the object empty, so res stays "" and the prefix encodes 0.
     */
    private void appendExtras(StringBuffer sb) {
        String res = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (sendingType > 0) {
                jsonObject.put("SendingType", sendingType);
                if (!TextUtils.isEmpty(extraInfo)) {
                    jsonObject.put("ExtraInfo", extraInfo);
                }
            }

            if (!TextUtils.isEmpty(mediaText)) {

                // The same mediaText goes under ContactExtraInfo for type 20 and under mediaText
                // for every other type.
                if (type == 20) {
                    jsonObject.put("ContactExtraInfo", mediaText);

                } else {
                    jsonObject.put("mediaText", mediaText);
                }
            }

            if (scheduledDuration > 0) {
                jsonObject.put("ScheduledDuration", scheduledDuration);
            }

            if (jsonObject.length() > 0) {
                res = jsonObject.toString();
            }

        } catch (JSONException e) {
            // If a put fails, res is still "" because it is assigned only after all puts, so an
            // empty extras prefix follows.
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(res) && res.length() > 0) {
            try {
                // The JSON text is converted through its UTF-8 bytes before the length is taken,
                // so the prefix measures the converted string rather than the original characters.
                res = ByteUtils.bytesToString(res.getBytes("UTF-8"));
                sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(res.length(), 2)));
                sb.append(res);
            } catch (Exception e) {
                sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(res.length(), 2)));
                sb.append(res);
            }
        } else {
            sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(res.length(), 2)));
        }

    }

    /**
     * Writes the type-specific body. Type 2 is length-prefixed UTF-8 text; types 6, 46, 16 and 5
     * are content, a length-prefixed payload and the client id; 64 is content and client id; 7 is
     * UTF-8 text; 42 is a file name, the payload, a literal "SN" and the client id. Other types
     * send content alone.
     */
    private void appendBody(StringBuffer sb) {
        // A null payload is replaced by an empty array; a byte array passed to the constructor is
        // kept and sent.
        if (this.payload == null) {
            this.payload = new byte[0];
        }
        switch (type) {
            case 2:

                try {
                    byte[] encryptedText = content.getBytes("UTF-8");
                    sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(encryptedText.length, 2)));
                    sb.append(ByteUtils.bytesToString(encryptedText));
                } catch (UnsupportedEncodingException e) {
                    sb.append(content);
                }

                break;

            case 6:
            case 46:

                // the duration in seconds is sent as payload, then the shared encoding below follows
                if (durationMs > 0) {
                    // Milliseconds are divided down to whole seconds, so 12500 becomes "12" with
                    // payload length 2; any value from 1 to 999 becomes "0".
                    payload = String.valueOf(durationMs / 1000).getBytes();
                }
            case 16:
            case 5:

                sb.append(content);
                sb.append('\u001f');
                sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(payload.length, 2)));
                sb.append(ByteUtils.bytesToString(payload));
                sb.append(clientId);
                sb.append('\u001f');
                break;
            case 64:

                sb.append(content);
                sb.append('\u001f');
                sb.append(clientId);
                sb.append('\u001f');
                break;

            case 7:
                try {
                    sb.append(ByteUtils.bytesToString(content.getBytes("UTF-8")));
                } catch (Exception e) {
                    sb.append(content);
                }
                sb.append('\u001f');
                break;

            case 42:

                try {
                    // Only the last path element of content is sent, so "/data/pics/photo.jpg"
                    // goes out as "photo.jpg".
                    sb.append(ByteUtils.bytesToString(new File(content).getName().getBytes("UTF-8")));
                } catch (Exception e) {
                    sb.append(content);
                }
                sb.append('\u001f');
                if (payload == null) {
                    payload = new byte[0];
                }
                sb.append(ByteUtils.bytesToString(ByteUtils.longToBytes(payload.length, 2)));
                sb.append(ByteUtils.bytesToString(payload));

                // The literal "SN" comes before the client id in this case only.
                sb.append(ByteUtils.bytesToString("SN".getBytes()));
                sb.append(clientId);
                sb.append('\u001f');
                break;

            default:
                sb.append(content);
                sb.append('\u001f');
                break;
        }
    }

    @Override
    public String getKey() {
        return "143";
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position) {

        super.parseFields(messageContent, position);

        // The flags in the reply replace the value that was sent.
        this.flags = FrameCodec.readLongField(messageContent, position);
        this.referenceId = FrameCodec.readLongField(messageContent, position);

        return true;
    }

    public long getReference() {
        return referenceId;
    }

    /**
     * Leaves payload null, so appendBody sends an empty payload; format and durationMs stay 0.
     */
    public ScheduledMessage(String owner, String recipient, String reference, long createdAt, long expiresAt, long flags, int type, String content, long clientId, String separator) {
        super(owner, recipient, reference);
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.flags = flags;
        this.type = type;
        this.content = content;
        this.clientId = clientId;
        this.separator = separator;
    }


    public ScheduledMessage(String owner, String recipient, String reference, long createdAt, long expiresAt, long flags, int type, String content, long clientId, String separator, long duration, int sendingType, String extraInfo) {
        super(owner, recipient, reference);
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.flags = flags;
        this.type = type;
        this.content = content;
        this.clientId = clientId;
        this.separator = separator;
        this.durationMs = duration;
        this.sendingType = sendingType;
        this.extraInfo = extraInfo;
    }

    public ScheduledMessage(String owner, String recipient, String reference, long createdAt, long expiresAt, long flags, int type, String content, long clientId, String separator, long duration, int sendingType, String extraInfo, String videoText, long scheduledDuration) {
        super(owner, recipient, reference);
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.flags = flags;
        this.type = type;
        this.content = content;
        this.clientId = clientId;
        this.separator = separator;
        this.durationMs = duration;
        this.sendingType = sendingType;
        this.extraInfo = extraInfo;
        this.scheduledDuration = scheduledDuration;

        this.mediaText = videoText;
    }

}
