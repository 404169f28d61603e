/*
 * Message with key 567 that sends a base id and a size limit and parses the reply into items, a
 * counted list of longs read after the base fields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

public class ListMessage extends BaseMessage {

	public ArrayList items;
	public long baseId;
	public long sizeLimit;

	/**
	 * accountId is stored as baseId and transactionId as sizeLimit, and both are written in that
	 * order.
	 */
	public ListMessage(String from, String to, String key, long accountId, long transactionId) {
		super(from, to, key);
		this.baseId = accountId;
		this.sizeLimit = transactionId;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(baseId);sb.append('\u001f');
		sb.append(sizeLimit);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "567";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// The count comes first, so 2 reads two longs. A count of 0 or less leaves items as an
		// empty list rather than null.
		int c = FrameCodec.readInteger(value, ic);
		// A new list is made on each parse, so earlier items are replaced rather than added to.
		items = new ArrayList();
		for(int i=0;i<c;i++) {
			long temp = FrameCodec.readLongField(value, ic);
			items.add(Long.valueOf(temp));
		}
		return true;
	}

	public ArrayList getItems() {
		return items;
	}

}
