package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;
import java.util.Iterator;

public class StatementMessage2 extends BaseMessage {

	public long accountNo;
	public String holderName;
	public double openingBalance;
	public double closingBalance;
	public double lowBalance;
	public double highBalance;
	public double averageBalance;
	public ArrayList lines;
	public ArrayList tags;
	public long periodStart;
	public int pageSize;

	public StatementMessage2(String from, String to, String key,
			int mode, ArrayList items, ArrayList tags, long periodStart, int pageSize) {
		super(from, to, key, mode);
		this.lines = items;
		this.tags = tags;
		this.periodStart = periodStart;
		this.pageSize = pageSize;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
        // Lines go out as a count followed by four fields per OrderItem (id, rating, price,
        // createdAt), so two lines add 1 + 8 fields.
        sb.append(lines.size());sb.append('\u001f');
        for (Iterator it=lines.iterator();it.hasNext();){
    		OrderItem oi = (OrderItem)it.next();
    		sb.append(oi.getId());sb.append('\u001f');
    		sb.append(oi.getRating());sb.append('\u001f');
    		sb.append(oi.getPrice());sb.append('\u001f');
    		sb.append(oi.getCreatedAt());sb.append('\u001f');
    	}
        // Tags go out as a count followed by start/end pairs, and every element must be a
        // TimeWindow.
        sb.append(tags.size());sb.append('\u001f');
        for (Iterator it=tags.iterator();it.hasNext();){
			TimeWindow pc = (TimeWindow) it.next();
			sb.append(pc.getStartTime());sb.append('\u001f');
			sb.append(pc.getEndTime());sb.append('\u001f');
		}
        // periodStart and pageSize close the frame.
        sb.append(periodStart);sb.append('\u001f');
        sb.append(pageSize);sb.append('\u001f');        
		return true;
	}

	@Override
	public String getKey() {
		return "484";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		super.parseFields(value, ic);
		// The reply has a different shape: the account number, the holder name, then five balances
		// in this order. Lines and tags are not read back.
		accountNo = FrameCodec.readLongField(value, ic);
		holderName = FrameCodec.readUntilSeparator(value, ic);
		openingBalance = FrameCodec.readDouble(value, ic);
		closingBalance = FrameCodec.readDouble(value, ic);
		lowBalance = FrameCodec.readDouble(value, ic);
		highBalance = FrameCodec.readDouble(value, ic);
		averageBalance = FrameCodec.readDouble(value, ic);
		return true;
	}

	public long getAccountNo() {
		return accountNo;
	}

	public double getHighBalance() {
		return highBalance;
	}

	public double getAverageBalance() {
		return averageBalance;
	}

	public double getLowBalance() {
		return lowBalance;
	}

	public String getHolderName() {
		return holderName;
	}

	public double getClosingBalance() {
		return closingBalance;
	}

	public double getOpeningBalance() {
		return openingBalance;
	}

}
