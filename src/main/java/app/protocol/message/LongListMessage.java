/*
 * Message with key 406 that writes a start value, an end value and a counted list of sample longs.
 * From a reply it reads only a new end value after the base fields.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;
import java.util.Iterator;

public class LongListMessage extends BaseMessage {

	public long startValue;
	public long endValue;
	public ArrayList samples;

	public LongListMessage(String from, String to, String key,
						   long startValue, long endValue, ArrayList samples) {
		super(from, to, key);
		this.startValue = startValue;
		this.endValue = endValue;
		this.samples = samples;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
		sb.append(startValue);sb.append('\u001f');
		sb.append(endValue); sb.append('\u001f');
		// The sample count comes before the samples; for example, [10, 20] writes 2, then 10 and
		// 20. Each sample must be a Long.
		sb.append(samples.size());sb.append('\u001f');
		for (Iterator it=samples.iterator();it.hasNext();){
			Long tmpId = (Long)it.next();
			sb.append(tmpId.longValue());sb.append('\u001f');
		}		
		return true;
	}

	@Override
	public String getKey() {
		return "406";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// Parsing overwrites the endValue set by the constructor, so a later appendContent sends
		// the replied value.
		endValue = FrameCodec.readLongField(value, ic);
		return true;		
	}

	public long getEndValue() {
		return endValue;
	}

}
