package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

/**
 * Message type "356". Sends kind, code and tag, then reads back a state code that decides which
 * profile fields the reply carries.
 */
public class ProfileRecord extends BaseMessage {
    public int state;
    public int level;
    public long modifiedTime;
    public long dueTime;
    public String phone;
    public long timestamp6;
    public String extra;
    public String firstName;
    public String lastName;
    public String email;
    public String address;
    public String tag;
    public String code;
    public int kind;

    public ProfileRecord(String senderId, String receiverId, String senderCode, int kind, String code, String tag) {
        super(senderId, receiverId, senderCode);
        this.kind = kind;
        this.code = code;
        this.tag = tag;
    }

    @Override
    public String getKey() {
        return "356";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(kind);
        content.append('\u001f');

        content.append(code);
        content.append('\u001f');

        content.append(tag);
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        super.parseFields(message, cursor);

        // The state is read first because it decides how many fields follow. State 2 carries the
        // full profile, 0 and 3 carry only dueTime, and any other state carries nothing more.
        state = FrameCodec.readInteger(message, cursor);

        switch (state) {
            case 2:
                // These reads must stay in wire order. Reordering them shifts every later field
                // into the wrong member.
                modifiedTime = FrameCodec.readLongField(message, cursor);
                email = FrameCodec.readUntilSeparator(message, cursor);
                firstName = FrameCodec.readUntilSeparator(message, cursor);
                lastName = FrameCodec.readUntilSeparator(message, cursor);
                phone = FrameCodec.readUntilSeparator(message, cursor);
                level = FrameCodec.readInteger(message, cursor);
                timestamp6 = FrameCodec.readLongField(message, cursor);
                address = FrameCodec.readUntilSeparator(message, cursor);
                extra = FrameCodec.readUntilSeparator(message, cursor);
                break;
            case 0:
            case 3:
                // States 0 and 3 leave the profile fields at their earlier values, which are null
                // or 0 on a fresh object.
                dueTime = FrameCodec.readLongField(message, cursor);
                break;
        }

        return true;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public long getDueTime() {
        return dueTime;
    }

    public String getPhone() {
        return phone;
    }

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp6;
    }

    public String getExtra() {
        return extra;
    }
}
