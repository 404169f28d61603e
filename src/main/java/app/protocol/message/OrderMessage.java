/*
 * Message with key 462 that writes an account, side, price and quantity, then a counted list of
 * time windows, then symbol, venue and memo. parseFields reads a reply that shares only the first
 * three of these fields and then adds a client reference, an owner name, a tag and a fee. A parse
 * replaces accountId, side and price with the reply's values, while quantity, legs and the three
 * strings keep their built values.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;
import java.util.Iterator;

public class OrderMessage extends BaseMessage {

	public long accountId;
	public int side;
	public double price;
	public long quantity;
	public ArrayList legs;
	public String symbol;
	public String venue;
	public String memo;
	public String clientRef;  // parsed only (not written)
	public String tag;        // parsed only
	public double fee;        // parsed only
	public String ownerName;  // parsed only

	public OrderMessage(String from, String to, String key,
							  int mode, long accountId, int side, double price, long quantity, ArrayList legs, String symbol, String venue, String memo) {
		// mode goes to the four-argument base constructor.
		super(from, to, key, mode);
		this.accountId = accountId;
		this.side = side;
		this.price = price;
		this.quantity = quantity;
		this.legs = legs;
		this.symbol = symbol;
		this.venue = venue;
		this.memo = memo;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);

		sb.append(accountId);sb.append('\u001f');
		sb.append(side); sb.append('\u001f');
		sb.append(price);sb.append('\u001f');
		sb.append(quantity);sb.append('\u001f');

		// Each leg writes two values, so n legs add 1 + 2n fields; for example, 2 legs give 5
		// fields between quantity and symbol.
		sb.append(legs.size());sb.append('\u001f');
		for(Iterator it=legs.iterator();it.hasNext();){
			// Every element of legs must be a TimeWindow, or the cast throws ClassCastException.
			TimeWindow window = (TimeWindow) it.next();
			sb.append(window.getStartTime());sb.append('\u001f');
			sb.append(window.getEndTime());sb.append('\u001f');
		}

		sb.append(symbol);sb.append('\u001f');
		sb.append(venue);sb.append('\u001f');
		sb.append(memo);sb.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "462";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// The first three reads overwrite fields the constructor set.
		accountId = FrameCodec.readLongField(value, ic);
		side = FrameCodec.readInteger(value, ic);
		price = FrameCodec.readDouble(value, ic);
		clientRef = FrameCodec.readUntilSeparator(value, ic);
		// The reply gives ownerName before tag, so these reads must stay in this order.
		ownerName = FrameCodec.readUntilSeparator(value, ic);
		tag = FrameCodec.readUntilSeparator(value, ic);
		fee = FrameCodec.readDouble(value, ic);
		return true;
	}

	public String getClientRef() {
		return clientRef;
	}

	public String getTag() {
		return tag;
	}

	public double getFee() {
		return fee;
	}

	public String getOwnerName() {
		return ownerName;
	}
}
