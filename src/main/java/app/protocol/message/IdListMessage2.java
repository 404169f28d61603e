/*
 * Message with key 438 that only writes base content, a batch id, a kind and then the ids.
 */
package app.protocol.message;

import java.util.ArrayList;
import java.util.Iterator;

public class IdListMessage2 extends BaseMessage {

	public long batchId;
	public int kind;
	public ArrayList ids;
	
	public IdListMessage2(String from, String to, String type,
			long stamp, int kind, ArrayList vector) {
		super(from, to, type);
		this.batchId = stamp;
		this.kind = kind;
		this.ids = vector;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(batchId);sb.append('\u001f');
		sb.append(kind);sb.append('\u001f');
		// No count comes before the ids, unlike the counted lists in sibling messages. Each id
		// must be a Long and is written as a number ended by U+001F.
		for (Iterator iter = ids.iterator(); iter.hasNext();) {
			Long id = (Long) iter.next();
			sb.append(id.longValue());sb.append('\u001f');
		}
		return true;
	}

	@Override
	public String getKey() {
		return "438";
	}

}
