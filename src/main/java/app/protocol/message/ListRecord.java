/*
 * Sends a time range followed by a counted list of key/value pairs under message key "341". keys
 * and values are raw lists whose elements are written through StringBuffer.append(Object), so a
 * null element becomes "null".
 */
package app.protocol.message;

import java.util.ArrayList;

public class ListRecord extends BaseMessage {
    public long startTime;
    public long endTime;
    public ArrayList keys;
    public ArrayList values;

    public ListRecord(String senderId, String receiverId, String senderCode, long startTime, long endTime, ArrayList keys,
                      ArrayList values) {
        super(senderId, receiverId, senderCode);
        this.startTime = startTime;
        this.endTime = endTime;
        this.keys = keys;
        this.values = values;
    }

    @Override
    public String getKey() {
        return "341";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(startTime);
        content.append('\u001f');

        content.append(endTime);
        content.append('\u001f');

        content.append(keys.size());
        content.append('\u001f');

        // The loop runs over keys.size(), so values needs at least as many entries as keys or get
        // throws IndexOutOfBoundsException. Any extra values are ignored.
        for (int i = 0; i < keys.size(); i++) {

            content.append(keys.get(i));
            content.append('\u001f');

            content.append(values.get(i));
            content.append('\u001f');
        }

        return true;
    }
}
