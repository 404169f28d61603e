package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class ReceiptMessage extends BaseMessage {

	public long startTime;
	public long contactId;
	public int status;
	public String label;

	public ReceiptMessage(String from, String to, String key,
						  long startTime, long contactId, int status) {
		super(from, to, key);
		this.startTime = startTime;
		this.contactId = contactId;
		this.status = status;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		// startTime, contactId and status each end with U+001F; no base content is appended.
		sb.append(startTime);sb.append('\u001f');
		sb.append(contactId); sb.append('\u001f');
		sb.append(status); sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "497";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		// Only the label is read back. startTime, contactId and status are outgoing only.
		label = FrameCodec.readUntilSeparator(value, ic);
		return true;		
	}

	public String getLabel() {
		return label;
	}

}
