/*
 * Sends key "467" with a start id, an end id and a rate after the header, at a version the caller
 * supplies. The reply adds one double after the header, kept as amount.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class RateMessage extends BaseMessage{

	public long startId, endId;
	public double rate;
	public double amount;

	/**
	 * The version is passed in by the caller.
	 */
	public RateMessage(String owner, String recipient, String reference, int version, long startId, long endId, double rate) {
		super(owner, recipient, reference, version);

		this.startId = startId;
		this.endId = endId;
		this.rate = rate;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);

		sb.append(startId);
		sb.append('\u001f');
		sb.append(endId);
		sb.append('\u001f');
		sb.append(rate);
		sb.append('\u001f');

		return true;
	}



	@Override
	public String getKey() {
		return "467";
	}

	@Override
	public boolean parseFields(String messageContent, IntCounter position) {
		super.parseFields(messageContent, position);

		// Read only after super.parseFields has moved the counter past the header.
		this.amount = FrameCodec.readDouble(messageContent, position);
		return true;
	}

	public double getAmount() {
		return amount;
	}
}
