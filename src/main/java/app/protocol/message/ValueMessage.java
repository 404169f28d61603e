package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

public class ValueMessage extends BaseMessage {

	public String code;
	public long walletId;
	public double amount;
	public long storeId;
	public int type;

	public ValueMessage(String from, String to, String key,
						long walletId, double amount, long storeId, int type) {
		super(from, to, key);
		this.walletId = walletId;
		this.amount = amount;
		this.storeId = storeId;
		this.type = type;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		// The four fields follow the base content. The amount is written in Double's text form,
		// e.g. 0.5 as "0.5" and 0.0001 as "1.0E-4".
		sb.append(walletId);sb.append('\u001f');
		sb.append(amount);sb.append('\u001f');
		sb.append(storeId);sb.append('\u001f');
		sb.append(type);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "596";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// Only the code is read back.
		code = FrameCodec.readUntilSeparator(value, ic);
		return true;
	}

	public String getCode() {
		return code;
	}

}
