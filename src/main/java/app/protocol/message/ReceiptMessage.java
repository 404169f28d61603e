package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class ReceiptMessage extends BaseMessage {

	public long startTime;
	public long endTime;
	public int count;
	public String label;

	public ReceiptMessage(String from, String to, String key,
						  long startTime, long endTime, int count) {
		super(from, to, key);
		this.startTime = startTime;
		this.endTime = endTime;
		this.count = count;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		// The range and count each end with U+001F; no base content is appended.
		sb.append(startTime);sb.append('\u001f');
		sb.append(endTime); sb.append('\u001f');
		sb.append(count); sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "497";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		// Only the label is read back. startTime, endTime and count are outgoing only.
		label = FrameCodec.readUntilSeparator(value, ic);
		return true;		
	}

	public String getLabel() {
		return label;
	}

}
