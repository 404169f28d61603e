/*
 * Writes and reads the header that every message here starts with: version, owner, recipient,
 * reference and timestamp, each followed by the unit separator character. Subclasses call
 * super.appendContent and super.parseFields before handling their own fields. The header therefore
 * always comes first, and the shared IntCounter is left at the first subclass field.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import app.net2.FrameMessage;
import com.quadatro.viva.globaltools.IntCounter;

public abstract class BaseMessage extends FrameMessage {

    public int version;

    public BaseMessage(String owner, String recipient, String reference) {
        super(owner, recipient, reference);
        this.version = 1;
    }

    @Override
    public boolean appendContent(StringBuffer sb) {
        sb.append(version);
        sb.append('\u001f');
        sb.append(owner);
        sb.append('\u001f');
        sb.append(recipient);
        sb.append('\u001f');
        sb.append(reference);
        sb.append('\u001f');
        sb.append(timestamp);
        sb.append('\u001f');
        return true;
    }

    @Override
    public boolean isValidResponse(String messageContent) {

        // Parsing starts at offset 3 of the content and goes through the overriding parseFields;
        // every parseFields shown here returns true.
        IntCounter position = new IntCounter(3);
        return parseFields(messageContent, position);

    }

    public boolean parseFields(String messageContent, IntCounter position) {
        this.version = FrameCodec.readInteger(messageContent, position);
        this.owner = FrameCodec.readUntilSeparator(messageContent, position);
        this.recipient = FrameCodec.readUntilSeparator(messageContent, position);
        this.reference = FrameCodec.readUntilSeparator(messageContent, position);
        this.timestamp = FrameCodec.readUntilSeparator(messageContent, position);

        this.key = "00";

        return true;
    }

    /**
     * Lets the caller set the version; the three-argument constructor fixes it at 1.
     */
    public BaseMessage(String owner, String recipient, String reference, int version) {
        super(owner, recipient, reference);
        this.version = version;
    }

}
