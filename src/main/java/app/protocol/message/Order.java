package app.protocol.message;

import app.net2.FrameCodec;
import com.quadatro.viva.globaltools.IntCounter;

import java.util.ArrayList;

/**
 * Message keyed "464". The request sends the account id, the order, specs and payments XML, a
 * coupon code and the address id. The reply is read into separate fields: the order reference,
 * amount, a counted list of payment ids and five doubles.
 */
public class Order extends BaseMessage {
	public long accountId;
	public String orderXml;
	public String specsXml;
	public String couponCode;
	public String paymentsXml;
	public long addressId;
	public ArrayList paymentIds;
	public String tag;
	public String orderReference;
	public double amount;
	public double total;
	public double discount;
	public double tax;
	public double fee;
	public double rate;
	
	public Order(String owner, String recipient, String reference,int version,long accountId,String orderXml,String
			specsXml,String couponCode,String paymentsXml,long addressId)
	{
		super(owner, recipient, reference,version);
		this.accountId = accountId;
		this.orderXml = orderXml;
		this.specsXml = specsXml;
		this.couponCode = couponCode;
		this.paymentsXml = paymentsXml;
		this.addressId = addressId;
	}
	@Override
	public boolean appendContent(StringBuffer buffer) {
		super.appendContent(buffer);
		
		buffer.append(this.accountId);
		
		buffer.append('\u001f');
		
		buffer.append(this.orderXml);
		buffer.append('\u001f');
		
		buffer.append(this.specsXml);
		buffer.append('\u001f');
		
		buffer.append(this.couponCode);
		buffer.append('\u001f');
		
		buffer.append(this.paymentsXml);
		buffer.append('\u001f');
		
		buffer.append(this.addressId);
		buffer.append('\u001f');
		
		// An empty field still adds a separator, so the request always carries seven fields after
		// the base content.
		buffer.append("");
		buffer.append('\u001f');
		
		return true;
	}
	@Override
	public String getKey() {
		return "464";
	}
	@Override
	public boolean parseFields(String fields, IntCounter pos) {
		super.parseFields(fields, pos);
		
		this.orderReference = FrameCodec.readUntilSeparator(fields, pos);
		this.amount = FrameCodec.readDouble(fields, pos);
		
		// The count sets how many strings follow, and zero leaves paymentIds empty. tag keeps only
		// the last string read.
		int numParts = FrameCodec.readInteger(fields, pos);
		this.paymentIds = new ArrayList();
		
		for(int i = 0; i < numParts; ++i) {
			this.tag = FrameCodec.readUntilSeparator(fields, pos);
			this.paymentIds.add(this.tag);
		}
		
		// The five doubles follow the list in this exact order. Swapping two reads would silently
		// swap their values.
		this.fee = FrameCodec.readDouble(fields, pos);
		this.rate = FrameCodec.readDouble(fields, pos);
		this.discount = FrameCodec.readDouble(fields, pos);
		this.tax = FrameCodec.readDouble(fields, pos);
		this.total = FrameCodec.readDouble(fields, pos);
		
		return true;
	}
	public ArrayList getPaymentIds() {
		return this.paymentIds;
	}
	public String getOrderReference() {
		return this.orderReference;
	}
	public double getDiscount() {
		return this.discount;
	}
	public double getTax() {
		return this.tax;
	}
	public double getRate() {
		return this.rate;
	}
	public double getTotal() {
		return this.total;
	}
	public double getAmount() {
		return this.amount;
	}
	public double getFee() {
		return this.fee;
	}


}
