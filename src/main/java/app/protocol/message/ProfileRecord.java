/*
 * Requests a profile lookup and holds the parsed reply. appendContent sends kind, contactNumber
 * and note after the base content. parseFields reads the base fields, then a state integer whose
 * value selects a branch: the full nine-field profile, only an invitation id, or nothing. The
 * getters return whatever the last parse set.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

/**
 * Message type "356". Sends kind, contactNumber and note, then reads back a state code that decides
 * which profile fields the reply carries.
 */
public class ProfileRecord extends BaseMessage {
    public int state;
    public int relationStatus;
    public long accountId;
    public long invitationId;
    public String personalMessage;
    public long quadatroId;
    public String pin;
    public String identifier;
    public String accountName;
    public String accountKey;
    public String displayName;
    public String note;
    public String contactNumber;
    public int kind;

    public ProfileRecord(String senderId, String receiverId, String senderCode, int kind, String contactNumber, String note) {
        super(senderId, receiverId, senderCode);
        this.kind = kind;
        this.contactNumber = contactNumber;
        this.note = note;
    }

    @Override
    public String getKey() {
        return "356";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        // Each of the three request fields ends with 0x1F, and a null contactNumber or note is
        // written as "null".
        super.appendContent(content);

        content.append(kind);
        content.append('\u001f');

        content.append(contactNumber);
        content.append('\u001f');

        content.append(note);
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        super.parseFields(message, cursor);

        // The state is read first because it decides how many fields follow. State 2 carries the
        // full profile, 0 and 3 carry only invitationId, and any other state carries nothing more.
        state = FrameCodec.readInteger(message, cursor);

        switch (state) {
            case 2:
                // This branch reads the same nine fields, in the same order, as GroupRecord reads
                // after its "T" marker.
                accountId = FrameCodec.readLongField(message, cursor);
                accountKey = FrameCodec.readUntilSeparator(message, cursor);
                identifier = FrameCodec.readUntilSeparator(message, cursor);
                accountName = FrameCodec.readUntilSeparator(message, cursor);
                personalMessage = FrameCodec.readUntilSeparator(message, cursor);
                relationStatus = FrameCodec.readInteger(message, cursor);
                quadatroId = FrameCodec.readLongField(message, cursor);
                displayName = FrameCodec.readUntilSeparator(message, cursor);
                pin = FrameCodec.readUntilSeparator(message, cursor);
                break;
            case 0:
            case 3:
                // Only invitationId is updated here; the profile fields keep any values from an
                // earlier parse.
                invitationId = FrameCodec.readLongField(message, cursor);
                break;
        }

        return true;
    }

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

    public long getInvitationId() {
        return invitationId;
    }

    public String getPersonalMessage() {
        return personalMessage;
    }

    public int getRelationStatus() {
        return relationStatus;
    }

    /**
     * A fresh object also reports 0, so before any reply has been parsed this looks the same as a
     * parsed state 0.
     */
    public int getState() {
        return state;
    }

    public long getQuadatroId() {
        return quadatroId;
    }

    public String getPin() {
        return pin;
    }
}
