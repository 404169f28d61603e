package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class ScoreRecord extends BaseMessage {
    public double score;
    public String label;
    public String unitCode;

    /**
     * label and unitCode are the request, and score comes only from the reply.
     */
    public ScoreRecord(String senderId, String receiverId, String senderCode, int additional, String label,
                       String unitCode) {
        super(senderId, receiverId, senderCode, additional);
        this.label = label;
        this.unitCode = unitCode;
    }

    @Override
    public String getKey() {
        return "295";
    }

    @Override
    public boolean appendContent(StringBuffer content) {
        super.appendContent(content);

        content.append(label);
        content.append('\u001f');

        content.append(unitCode);
        content.append('\u001f');

        return true;
    }

    @Override
    public boolean parseFields(String message, IntCounter cursor) {
        super.parseFields(message, cursor);

        // score stays 0.0 until a reply has been parsed.
        score = FrameCodec.readDouble(message, cursor);

        return true;
    }

    public double getScore() {
        return score;
    }
}
