/*
 * Builds a message under key "142", passing empty strings and the given text to the base
 * constructor. appendContent writes the three inherited owner, recipient and reference fields
 * itself and then a fixed "0". parseFields returns true without reading anything, so the cursor
 * does not move.
 */
package app.protocol.message;

import com.quadatro.viva.globaltools.IntCounter;

public class TrailerRecord extends BaseMessage {

    public TrailerRecord(String originalMessage) {
        super("", "", originalMessage);
    }

    @Override
    public String getKey() {
        return "142";
    }

    /**
     * Writes the inherited owner, recipient and reference fields itself instead of calling
     * super.appendContent, then a fixed "0".
     */
    @Override
    public boolean appendContent(StringBuffer content) {

        content.append(owner);
        content.append('\u001f');

        content.append(recipient);
        content.append('\u001f');

        content.append(reference);
        content.append('\u001f');

        content.append("0");
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        return true;
    }
}
