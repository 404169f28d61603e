/*
 * Message with key 509 that sends a period and a unit, and parses a reply of a bid range, a
 * region, a zone and a counted list of entries. Each entry takes three consecutive fields and
 * becomes a LoyaltyPoint, so the loop reads exactly three fields per counted entry.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.LoyaltyPoint;

import java.util.ArrayList;

public class PositionMessage extends BaseMessage {

	public double minBid;
	public double maxBid;
	public String region;
	public String zone;
	public ArrayList entries;
	public long period;
	public String unit;

	public PositionMessage(String from, String to, String key,
						   int mode, long period, String unit) {
		// mode goes to the four-argument base constructor.
		super(from, to, key, mode);
		this.period = period;
		this.unit = unit;
	}

	@Override
	public boolean appendContent(StringBuffer msg) {
		super.appendContent(msg);
		msg.append(period);msg.append('\u001f');
		msg.append(unit); msg.append('\u001f');
		return true;
	}

	@Override
	public String getKey() {
		return "509";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		minBid = FrameCodec.readDouble(value, ic);
		maxBid = FrameCodec.readDouble(value, ic);
		region = FrameCodec.readUntilSeparator(value, ic);
		zone = FrameCodec.readUntilSeparator(value, ic);
		// A count of 2 reads six more fields in the pattern long, text, double, repeated. A count
		// of 0 leaves entries as an empty list.
		int count = FrameCodec.readInteger(value, ic);
		entries = new ArrayList();
		for (int i=0;i<count;i++) {
			long ts = FrameCodec.readLongField(value, ic);
			String symbol = FrameCodec.readUntilSeparator(value, ic);
			double score = FrameCodec.readDouble(value, ic);
			// The values are passed in the order they were read: the long, the text, then the
			// double.
			LoyaltyPoint point = new LoyaltyPoint(ts, symbol, score);
			entries.add(point);
		}
		return true;
	}

	public String getRegion() {
		return region;
	}

	public double getMinBid() {
		return minBid;
	}

	public String getZone() {
		return zone;
	}

	public double getMaxBid() {
		return maxBid;
	}

	public ArrayList getEntries() {
		return entries;
	}
}
