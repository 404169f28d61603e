/*
 * Builds the "437" file request. It has a header of timestamp, duration, size, label, count and
 * type, then a body whose layout depends on type, then a JSON extras block. appendContent has
 * encodeBody fill a separate buffer so the body's length can be written before the body.
 * appendExtraJson always closes the frame with a length prefix, even when there are no extras. The
 * first constructor takes payload and flag; the second takes lengthMs, sendingType, extraInfo and
 * mediaText, which feed encodeBody and appendExtraJson. The reply is parsed into count and offset.
 */
package app.protocol.message;

import android.text.TextUtils;


import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessage extends BaseMessage
{
    public String path;
    public byte[] payload;
    /**
     * The value is in milliseconds. encodeBody truncates it to whole seconds, so 4500 is sent as
     * "4", and a value of zero or less sends no duration.
     */
    public long lengthMs;
    public String extraInfo;
    public String mediaText;
    /**
     * Zero or less leaves SendingType and ExtraInfo out of the extras JSON.
     */
    public int sendingType = 0;
    public long timestamp3;
    public long duration;
    public long count;
    public int type;
    public long fileSize;
    public String label;
    public int flag;
    public long size;

    /**
     * Set only by parseFields, from the reply.
     */
    public long offset;

    /**
     * Takes payload directly. The other constructor takes lengthMs, sendingType, extraInfo and
     * mediaText instead.
     */
    public FileMessage(String id, String from, String to, long timestamp3, long duration,long size, long count, int type, String path, byte[] payload, long fileSize, String label, int flag)
    {
        super(id, from, to);

        this.timestamp3 = timestamp3;
        this.duration = duration;
        this.count = count;
        this.type = type;
        this.path = path;
        this.payload = payload;
        this.fileSize = fileSize;
        this.label = label;
        this.flag = flag;
        this.size = size;
    }

    public FileMessage(String id, String from, String to, long timestamp3, long duration,long size, long count, int type, String path, long fileSize, String label, long lengthMs, int sendingType, String extraInfo, String mediaText){
        super(id, from, to);

        this.timestamp3 = timestamp3;
        this.duration = duration;
        this.count = count;
        this.type = type;
        this.path = path;

        this.fileSize = fileSize;
        this.label = label;

        this.lengthMs = lengthMs;
        this.sendingType = sendingType;
        this.extraInfo = extraInfo;
        this.mediaText = mediaText;
        this.size = size;
    }

    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(timestamp3);
        stringBuffer.append('\u001f');
        stringBuffer.append(duration);
        stringBuffer.append('\u001f');
        stringBuffer.append(size);
        stringBuffer.append('\u001f');
        // This rewrites the label field itself, so an empty or null label is still "|" after
        // encoding. The receiver never gets an empty label field.
        if(TextUtils.isEmpty(label))
            label = "|";
        stringBuffer.append(label);
        stringBuffer.append('\u001f');
        stringBuffer.append(count);
        stringBuffer.append('\u001f');
        stringBuffer.append(type);
        stringBuffer.append('\u001f');
        // The body is built in its own buffer because its length has to be written ahead of it.
        // The prefix uses ss.length(), the character count of that buffer.
        StringBuffer ss = new StringBuffer();
        encodeBody(ss);
        stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(ss.length(), 2)));
        stringBuffer.append(ss.toString());

        appendExtraJson(stringBuffer);

        return true;
    }

    public final void appendExtraJson(StringBuffer stringBuffer){
        // This stays empty unless a key is added below. With sendingType 0 and mediaText "hi" the
        // result is {"mediaText":"hi"}; with sendingType 2 and an empty extraInfo it is
        // {"SendingType":2}.
        String extraText = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (sendingType > 0) {
                jsonObject.put("SendingType", sendingType);
                if (!TextUtils.isEmpty(extraInfo)) {
                    jsonObject.put("ExtraInfo", extraInfo);
                }
            }
            if (!TextUtils.isEmpty(mediaText)) {
                    jsonObject.put("mediaText", mediaText);
            }
            if (jsonObject.length() > 0)
                extraText = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Non-empty JSON is re-encoded through UTF-8 bytes and bytesToString before its length is
        // taken, so the prefix matches the text that follows it. When there are no keys, only the
        // prefix for length zero is written, so the extras field is present in every frame.
        if (!TextUtils.isEmpty(extraText) && extraText.length() > 0) {
            try {
                extraText = FrameCodec.bytesToString(extraText.getBytes("UTF-8"));
                stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(extraText.length(), 2)));
                stringBuffer.append(extraText);
            } catch (Exception e) {
                stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(extraText.length(), 2)));
                stringBuffer.append(extraText);
            }
        } else
            stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(extraText.length(), 2)));
    }

    /**
     * payload is reset on every call, so a payload given to the first constructor is never sent.
     * Only types 6 and 46 refill it.
     */
    public final void encodeBody(StringBuffer stringBuffer)
    {
        int len;
        payload = new byte[0];
        switch(type)
        {
            case 6:
            case 46:
                // these types also carry the duration in seconds
                if(lengthMs > 0)
                    payload = String.valueOf(lengthMs / 1000).getBytes();
            case 5:
            case 16:
                stringBuffer.append(path);
                stringBuffer.append('\u001f');

                // For types 5 and 16 the payload is empty here, so the prefix is for zero. For
                // type 6 or 46 with lengthMs 4500, it is the prefix for 1, followed by "4".
                stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(payload.length, 2)));
                stringBuffer.append(FrameCodec.bytesToString(payload));
                stringBuffer.append(fileSize);
                stringBuffer.append('\u001f');
                break;
            // Type 2 sends the path as UTF-8 bytes behind a length prefix, with no closing
            // separator. If UTF-8 is unavailable, it falls back to the raw path with no prefix.
            case 2:
                try
                {
                    byte[] bb = path.getBytes("UTF-8");
                    len = bb.length;
                    stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(len, 2)));
                    stringBuffer.append(FrameCodec.bytesToString(bb));
                } catch (UnsupportedEncodingException e)
                {
                    stringBuffer.append(path);
                }
                break;
            case 42:
                try {
                    // For type 42 only the last element of the path, the file name, is sent.
                    stringBuffer.append(FrameCodec.bytesToString(new File(path).getName().getBytes("UTF-8")));
                }
                catch (Exception ex) {
                    stringBuffer.append(path);
                }
                stringBuffer.append('\u001f');
                if(payload == null)
                    payload = new byte[0];
                // After the name come a length-prefixed payload (empty here), the literal "SN",
                // then fileSize.
                stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(payload.length, 2)));
                stringBuffer.append(FrameCodec.bytesToString(payload));
                stringBuffer.append(FrameCodec.bytesToString("SN".getBytes()));
                stringBuffer.append(fileSize);
                stringBuffer.append('\u001f');
                break;
            case 64:
                // Type 64 sends path and fileSize with no payload length between them.
                stringBuffer.append(path);
                stringBuffer.append('\u001f');
                stringBuffer.append(fileSize);
                stringBuffer.append('\u001f');
                break;
            case 7:
                try {
                    // Type 7 sends the path bytes with no length prefix, closed only by the
                    // separator.
                    stringBuffer.append(FrameCodec.bytesToString(path.getBytes("UTF-8")));
                }
                catch (Exception ex) {
                    stringBuffer.append(path);
                }
                stringBuffer.append('\u001f');
                break;
            default:
                stringBuffer.append(path);
                stringBuffer.append('\u001f');
                break;
        }
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        super.parseFields(messageContent, position);
        // The fully qualified app.net2.FrameCodec is used because the FrameCodec imported in this
        // file is the globaltools one, which supplies the encoding helpers. The count from the
        // reply overwrites the count that was sent.
        count = app.net2.FrameCodec.readLongField(messageContent, position);
        offset = app.net2.FrameCodec.readLongField(messageContent, position);
        return true;
    }

    @Override
    public String getKey()
    {
        return "437";
    }
}
