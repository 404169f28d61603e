/*
 * Builds the "402" request, which sends a batch of Message2 items together with contact entries,
 * and collects the reply as a map of id pairs. appendContent writes the header fields, then each
 * contact as value followed by key, then a fixed "|" field. For every item it writes the id, the
 * type, a length-prefixed body from encodeItem and a length-prefixed JSON extras block, and it
 * ends with a closing "0" field. encodeItem picks the body layout from the item's type.
 * appendExtraJson picks the JSON keys from sendingType, extraInfo, contactExtraInfo and that same
 * type. parseFields then fills responses, which both constructors create empty.
 */
package app.protocol.message;

import android.text.TextUtils;


import com.quadatro.viva.globaltools.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessage extends BaseMessage
{
    public long timestamp2;
    public int flags;
    /**
     * This is a raw map. appendContent casts each value to String, so a non-String value fails
     * while encoding; keys are written through their toString.
     */
    public HashMap contacts;
    public String fromName;
    public String toName;
    public ArrayList items;
    public HashMap responses;
    public int responseCount;
    public String extraInfo;
    public int sendingType = 0;
    /**
     * Set only by the second constructor, from its mediaText argument. With the first constructor
     * it stays null and no media key is sent.
     */
    public String contactExtraInfo;

    public GroupMessage(String id, String from, String to, long timestamp2, int flags, HashMap contacts, String fromName, String toName, ArrayList items, int sendingType, String extraInfo)
    {
        super(id, from, to);
        this.timestamp2 = timestamp2;
        this.flags = flags;
        this.contacts = contacts;
        this.fromName = fromName;
        this.toName = toName;
        this.items = items;
        responses = new HashMap();

        this.sendingType = sendingType;
        this.extraInfo = extraInfo;
    }

    public GroupMessage(String id, String from, String to, long timestamp2, int flags, HashMap contacts, String fromName, String toName, ArrayList items, int sendingType, String extraInfo, String mediaText)
    {
        super(id, from, to);
        this.timestamp2 = timestamp2;
        this.flags = flags;
        this.contacts = contacts;
        this.fromName = fromName;
        this.toName = toName;
        this.items = items;
        responses = new HashMap();

        this.sendingType = sendingType;
        this.extraInfo = extraInfo;
        this.contactExtraInfo = mediaText;
    }


    @Override
    public boolean appendContent(StringBuffer stringBuffer)
    {
        super.appendContent(stringBuffer);
        stringBuffer.append(timestamp2);
        stringBuffer.append('\u001f');
        stringBuffer.append(flags);
        stringBuffer.append('\u001f');
        stringBuffer.append(contacts.size());
        stringBuffer.append('\u001f');
        for(Object o : contacts.entrySet())
        {
            // Value and key go out with no separator between them, so value "A" and key 42 become
            // the single field "A42".
            Map.Entry en = (Map.Entry)o;
            stringBuffer.append((String)en.getValue());
            stringBuffer.append(en.getKey());
            stringBuffer.append('\u001f');
        }
        stringBuffer.append("|");
        stringBuffer.append('\u001f');
        stringBuffer.append(items.size());
        stringBuffer.append('\u001f');
        for(Message2 msg : (ArrayList<Message2>)items)
        {
            stringBuffer.append(msg.getMessageId());
            stringBuffer.append('\u001f');
            stringBuffer.append(msg.getType2());
            stringBuffer.append('\u001f');
            // Each item body is built on its own so its length can come before it. The extras
            // block follows every item, not just once per message.
            StringBuffer ss = encodeItem(msg);
            stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(ss.length(), 2)));
            stringBuffer.append(ss.toString());

            appendExtraJson(stringBuffer, msg.getType2());
        }
        stringBuffer.append("0");
        stringBuffer.append('\u001f');
        return true;
    }

    public final void appendExtraJson(StringBuffer stringBuffer, int type){
        String extraText = "";
        JSONObject jsonObject = new JSONObject();
        try {
            if (sendingType > 0) {
                jsonObject.put("SendingType", sendingType);
                if (!TextUtils.isEmpty(extraInfo)) {
                    jsonObject.put("ExtraInfo", extraInfo);
                }
            }
            if (!TextUtils.isEmpty(contactExtraInfo)) {
                // Type 20 items carry contactExtraInfo under ContactExtraInfo, and every other
                // type carries it under mediaText. With the text "x", a type 20 item gets
                // {"ContactExtraInfo":"x"} and a type 2 item gets {"mediaText":"x"}.
                if(type == 20)
                    jsonObject.put("ContactExtraInfo", contactExtraInfo);
                else
                    jsonObject.put("mediaText", contactExtraInfo);
            }
            if (jsonObject.length() > 0)
                extraText = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When there is no key, only the prefix for length zero is written, so each item still
        // ends with its extras field.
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

    private StringBuffer encodeItem(Message2 msg)
    {
        StringBuffer stringBuffer = new StringBuffer();
        // buff starts empty. So for types 5 and 16, and for types 6 and 46 with a sequence of zero
        // or less, the body carries the prefix for length zero.
        byte[] buff = new byte[0];
        msg.getAttachmentData();
        int len;
        switch(msg.getType2())
        {
            case 2:
                try
                {
                    msg.getSender();
                    // Type 2 sends the body as UTF-8 bytes behind a length prefix, with no
                    // separator. On any exception it writes the body as it is, without a prefix.
                    buff = msg.getBody().getBytes("UTF-8");
                    len = buff.length;
                    stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(len, 2)));
                    stringBuffer.append(FrameCodec.bytesToString(buff));
                } catch (Exception ex)
                {
                    stringBuffer.append(msg.getBody());
                }
                break;
            case 6:
            case 46:
                // these types also carry the duration in seconds
                if (msg.getSequence() > 0)
                {
                    // A sequence of 12000 becomes "12", and 999 becomes "0" after integer
                    // division.
                    buff = String.valueOf(msg.getSequence() / 1000L).getBytes();
                }
            case 5:
            case 16:
                stringBuffer.append(msg.getBody());
                stringBuffer.append('\u001f');
                stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(buff.length, 2)));
                stringBuffer.append(FrameCodec.bytesToString(buff));
                // The last field is the item's getTtl value, in the position where FileMessage
                // writes fileSize.
                stringBuffer.append(msg.getTtl());
                stringBuffer.append('\u001f');
                break;
            case 7:
                try
                {
                    stringBuffer.append(FrameCodec.bytesToString(msg.getBody().getBytes("UTF-8")));
                } catch (Exception ex)
                {
                    stringBuffer.append(msg.getBody());
                }
                stringBuffer.append('\u001f');
                break;
            case 64:
                stringBuffer.append(msg.getBody());
                stringBuffer.append('\u001f');
                stringBuffer.append(msg.getTtl());
                stringBuffer.append('\u001f');
                break;
            case 42:
                try {
                    // For type 42 only the file name from the body path is sent, followed by an
                    // empty payload and the "SN" marker.
                    buff = new File(msg.getBody()).getName().getBytes("UTF-8");
                    stringBuffer.append(FrameCodec.bytesToString(buff));
                }
                catch (Exception ex) {
                    stringBuffer.append(msg.getBody());
                }
                stringBuffer.append('\u001f');
                // buff is cleared here so that the zero-length prefix and the empty payload match.
                buff = new byte[0];
                stringBuffer.append(FrameCodec.bytesToString(FrameCodec.longToBytes(0, 2)));
                stringBuffer.append(FrameCodec.bytesToString(buff));
                stringBuffer.append(FrameCodec.bytesToString("SN".getBytes()));
                stringBuffer.append(msg.getTtl());
                stringBuffer.append('\u001f');
                break;
            default:
                stringBuffer.append(msg.getBody());
                stringBuffer.append('\u001f');
                break;
        }
        return stringBuffer;
    }

    @Override
    public boolean parseFields(String messageContent, IntCounter position)
    {
        // Base fields must be read first, because they advance position to the response count.
        super.parseFields(messageContent, position);
        responseCount = app.net2.FrameCodec.readInteger(messageContent, position);
        // Each response is a pair of longs stored as key and value, and a repeated key keeps the
        // later value. responses is not cleared here, so a second parse adds to the first.
        for(int i = 0; i < responseCount; ++i)
        {
            long a = app.net2.FrameCodec.readLongField(messageContent, position);
            long b = app.net2.FrameCodec.readLongField(messageContent, position);
            responses.put(a, b);
        }
        return true;
    }

    @Override
    public String getKey()
    {
        return "402";
    }

    public HashMap getResponses()
    {
        return responses;
    }
}
