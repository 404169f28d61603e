/*
 * Message with key 355 that only writes. After the base content it adds the session id, slot,
 * prefix and suffix, the number of amounts, each amount and a footer.
 */
package app.protocol.message;

import java.util.ArrayList;

public class CodeMessage extends BaseMessage {

	public long sessionId;
	public int slot;
	public String prefix;
	public String suffix;
	public ArrayList amounts;
	public String footer;

	public CodeMessage(String from, String to, String key,
			long sessionId, int slot, String prefix, String suffix, ArrayList amounts, String footer) {
		super(from, to, key);
		this.sessionId = sessionId;
		this.slot = slot;
		this.prefix = prefix;
		this.suffix = suffix;
		this.amounts = amounts;
		this.footer = footer;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);       
        sb.append(sessionId);sb.append('\u001f');
        sb.append(slot);sb.append('\u001f');
        sb.append(prefix);
        sb.append(suffix);
        // The size is written before the amounts so that a reader knows how many follow; for
        // example, [5, 7] writes 2, 5 and 7, each followed by U+001F.
        sb.append(amounts.size());sb.append('\u001f');
        for (int i = 0, size=amounts.size(); i < size; i++) {
            // Each element must be a Long. Another type throws ClassCastException, and a null
            // element throws NullPointerException on longValue.
            Long amount = (Long)amounts.get(i);
            sb.append(amount.longValue());sb.append('\u001f');
		}
        sb.append(footer);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "355";
	}

}
