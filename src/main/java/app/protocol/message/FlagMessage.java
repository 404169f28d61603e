/*
 * Message with key 289 that only writes: base content, a sequence, an urgent flag as T or F, a
 * count of ids and the ids, then an active flag as T or F and a ref.
 */
package app.protocol.message;

import java.util.ArrayList;
import java.util.Iterator;

public class FlagMessage extends BaseMessage {

	public long sequence;
	public boolean urgent;
	public ArrayList ids;
	public boolean active;
	public String ref;

	public FlagMessage(String from, String to, String key,
					   long sequence, boolean urgent, ArrayList ids, boolean active, String ref) {
		super(from, to, key);
		this.sequence = sequence;
		this.urgent = urgent;
		this.ids = ids;
		this.active = active;
		this.ref = ref;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(sequence);sb.append('\u001f');
		sb.append(urgent ? "T" : "F");
		// The count written here equals the number of ids the loop then writes.
		sb.append(ids.size());sb.append('\u001f');
		for (Iterator iter = ids.iterator(); iter.hasNext();) {
			// Every element of ids must be a Long, or the cast throws ClassCastException.
			Long id = (Long) iter.next();
			sb.append(id);sb.append('\u001f');
		}
		sb.append(active ? "T" : "F");
		sb.append(ref);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "289";
	}

}
