/*
 * Message with key 484 that writes a counted list of order items and a counted list of time
 * windows after the base content, then a period start and a payment mode. Its reply is parsed into
 * a separate set of fields: an account number, a transaction id and five amounts. Because the two
 * sets do not overlap, accountNo through total keep their default values until parseFields runs.
 */
package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.objects.TimeWindow;

import java.util.ArrayList;
import java.util.Iterator;

public class StatementMessage2 extends BaseMessage {

	public long accountNo;
	public String transactionId;
	public double amount;
	public double fee;
	public double discount;
	public double tax;
	public double total;
	public ArrayList lines;
	public ArrayList tags;
	public long periodStart;
	public int paymentMode;

	public StatementMessage2(String from, String to, String key,
			int mode, ArrayList items, ArrayList tags, long periodStart, int paymentMode) {
		// mode goes to the base constructor, and the items argument is stored as lines.
		super(from, to, key, mode);
		this.lines = items;
		this.tags = tags;
		this.periodStart = periodStart;
		this.paymentMode = paymentMode;
	}

	@Override
	public boolean appendContent(StringBuffer sb) {
		super.appendContent(sb);
        // A count of 2 items and 1 window gives 1 + 8 + 1 + 2 = 12 fields before periodStart.
        sb.append(lines.size());sb.append('\u001f');
        for (Iterator it=lines.iterator();it.hasNext();){
    		// Every element of lines must be an OrderItem. Each one writes four fields: id,
    		// rating, price and creation time.
    		OrderItem oi = (OrderItem)it.next();
    		sb.append(oi.getId());sb.append('\u001f');
    		sb.append(oi.getRating());sb.append('\u001f');
    		sb.append(oi.getPrice());sb.append('\u001f');
    		sb.append(oi.getCreatedAt());sb.append('\u001f');
    	}
        sb.append(tags.size());sb.append('\u001f');
        for (Iterator it=tags.iterator();it.hasNext();){
			// Every element of tags must be a TimeWindow. Each one writes its start and end time.
			TimeWindow window = (TimeWindow) it.next();
			sb.append(window.getStartTime());sb.append('\u001f');
			sb.append(window.getEndTime());sb.append('\u001f');
		}
        // periodStart and paymentMode close the frame.
        sb.append(periodStart);sb.append('\u001f');
        sb.append(paymentMode);sb.append('\u001f');        
		return true;
	}

	@Override
	public String getKey() {
		return "484";
	}

	@Override
	public boolean parseFields(String value, IntCounter ic) {
		// The base fields are read first, so the account number is the first field this class
		// reads.
		super.parseFields(value, ic);
		// The reply has a different shape: the account number, the transaction id, then the amount,
		// fee, discount, tax and total in this order. Lines and tags are not read back.
		accountNo = FrameCodec.readLongField(value, ic);
		transactionId = FrameCodec.readUntilSeparator(value, ic);
		amount = FrameCodec.readDouble(value, ic);
		fee = FrameCodec.readDouble(value, ic);
		discount = FrameCodec.readDouble(value, ic);
		tax = FrameCodec.readDouble(value, ic);
		total = FrameCodec.readDouble(value, ic);
		return true;
	}

	public long getAccountNo() {
		return accountNo;
	}

	public double getTax() {
		return tax;
	}

	public double getTotal() {
		return total;
	}

	public double getDiscount() {
		return discount;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public double getFee() {
		return fee;
	}

	public double getAmount() {
		return amount;
	}

}
