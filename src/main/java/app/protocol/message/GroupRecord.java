/*
 * Sends an invitation id and a tag under message key "358", then parses a reply that can carry a
 * contact's account details. appendContent writes invitationId and tag after the base content.
 * parseFields reads the base fields first and then a one-character marker into tag, which replaces
 * the tag that was sent. Only the marker "T" leads to reading nine detail fields. The getters
 * expose those parsed values.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class GroupRecord extends BaseMessage {
    public long accountId;
    public long quadatroId;
    public int relationStatus;
    public String identifier;
    public String accountName;
    public String personalMessage;
    public String accountKey;
    public String displayName;
    public String pin;
    public long invitationId;
    public String tag;

    public GroupRecord(String senderId, String receiverId, String senderCode, long invitationId, String tag) {
        super(senderId, receiverId, senderCode);
        this.invitationId = invitationId;
        this.tag = tag;
    }

    @Override
    public String getKey() {
        return "358";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        // On the request side only invitationId and tag are written; the other fields are filled
        // only from a reply.
        content.append(invitationId);
        content.append('\u001f');

        content.append(tag);
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        super.parseFields(message, cursor);
        // Reads exactly one character with no separator after it. Only "T" means the contact's
        // details follow.
        tag = FrameCodec.readRaw(message, cursor, 1);

        if (tag.equals("T")) {
            // The details are read in wire order. On any other marker these fields keep their
            // earlier values, which are 0 or null on a fresh object.
            accountId = FrameCodec.readLongField(message, cursor);
            // These nine reads use the same order and types as ProfileRecord's state-2 branch: a
            // long, four strings, an int, a long, then two strings.
            accountKey = FrameCodec.readUntilSeparator(message, cursor);
            identifier = FrameCodec.readUntilSeparator(message, cursor);
            accountName = FrameCodec.readUntilSeparator(message, cursor);
            personalMessage = FrameCodec.readUntilSeparator(message, cursor);
            relationStatus = FrameCodec.readInteger(message, cursor);
            quadatroId = FrameCodec.readLongField(message, cursor);
            displayName = FrameCodec.readUntilSeparator(message, cursor);
            pin = FrameCodec.readUntilSeparator(message, cursor);
        }

        return true;
    }

    /**
     * The getters return 0 or null unless a reply with marker "T" has been parsed.
     */
    public long getAccountId() {
        return accountId;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPersonalMessage() {
        return personalMessage;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    public long getQuadatroId() {
        return quadatroId;
    }

    public String getPin() {
        return pin;
    }
}
