package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class ValueMessage extends BaseMessage {

	public String description;
	public long orderRef;
	public double ratio;
	public long expiry;
	public int bucket;

	public ValueMessage(String from, String to, String key,
						long orderRef, double ratio, long expiry, int bucket) {
		super(from, to, key);
		this.orderRef = orderRef;
		this.ratio = ratio;
		this.expiry = expiry;
		this.bucket = bucket;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		// The four fields follow the base content. The ratio is written in Double's text form,
		// e.g. 0.5 as "0.5" and 0.0001 as "1.0E-4".
		sb.append(orderRef);sb.append('\u001f');
		sb.append(ratio);sb.append('\u001f');
		sb.append(expiry);sb.append('\u001f');
		sb.append(bucket);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "596";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// Only description is read back.
		description = FrameCodec.readUntilSeparator(value, ic);
		return true;
	}

	public String getDescription() {
		return description;
	}

}
