package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class GroupRecord extends BaseMessage {
    public long createdTime;
    public long updatedTime;
    public int memberCount;
    public String label;
    public String description;
    public String groupName;
    public String owner;
    public String region;
    public String note;
    public long version4;
    public String tag;

    /**
     * The tag set here is sent outgoing, and parseFields later overwrites it with the
     * one-character marker from the reply.
     */
    public GroupRecord(String senderId, String receiverId, String senderCode, long version4, String tag) {
        super(senderId, receiverId, senderCode);
        this.version4 = version4;
        this.tag = tag;
    }

    @Override
    public String getKey() {
        return "358";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(version4);
        content.append('\u001f');

        content.append(tag);
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        super.parseFields(message, cursor);
        // Reads exactly one character with no separator after it. Only "T" means the group body
        // follows.
        tag = FrameCodec.readRaw(message, cursor, 1);

        if (tag.equals("T")) {
            // The body is read in wire order. On any other marker the group fields keep their
            // earlier values, which are 0 or null on a fresh object.
            createdTime = FrameCodec.readLongField(message, cursor);
            owner = FrameCodec.readUntilSeparator(message, cursor);
            label = FrameCodec.readUntilSeparator(message, cursor);
            description = FrameCodec.readUntilSeparator(message, cursor);
            groupName = FrameCodec.readUntilSeparator(message, cursor);
            memberCount = FrameCodec.readInteger(message, cursor);
            updatedTime = FrameCodec.readLongField(message, cursor);
            region = FrameCodec.readUntilSeparator(message, cursor);
            note = FrameCodec.readUntilSeparator(message, cursor);
        }

        return true;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public String getRegion() {
        return region;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public String getNote() {
        return note;
    }
}
