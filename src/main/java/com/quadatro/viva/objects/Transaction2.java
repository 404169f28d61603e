/*
 * Holds one purchase or payment record and turns it into localized display text. The int type
 * selects the service: it uses the ServiceType codes plus 6 and 7 for SMS and bulk SMS and 18 for
 * top-ups, and it decides how the shared fields are read. Depending on type, quantity, serial and
 * code carry the net amount, the SMS body, the encrypted pin or a comparison with "S". The static
 * factories fix the type for four services, and getTypeName, getDetails and getFullDescription
 * switch on it, with getSummary and getShareText composing their output. Records cross component
 * boundaries as a Parcelable, with the date sent as a string.
 */
package com.quadatro.viva.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;

import java.util.Date;

public class Transaction2 implements Parcelable {

    /**
     * Pairs each service with the numeric code stored in type and a string resource for its label.
     * ALL carries -1 for both values, which none of the factories assigns as a type.
     */
    public static enum ServiceType{
        ALL(-1, -1), VOUCHER(0, R.string.service_voucher), PIN_DTU(1,R.string.service_pin_dtu), TRANSFER(2,R.string.service_transfer), BILL_PAYMENT(3,R.string.service_bill_payment), MONEY_TRANSFER(4,R.string.service_money_transfer), CREDIT_TRANSFER(5,R.string.service_credit_transfer), MOBILE_PAYMENT(100,R.string.service_mobile_payment), ONLINE_ORDER(101,R.string.service_online_order);

        public int code;
        public int labelResId;

        ServiceType(int code, int labelResId){
            this.code = code;
            this.labelResId = labelResId;
        }

        /**
         * Returns a new array on each call, in declaration order, so callers may modify it freely.
         */
        public static ServiceType[] getAll(){
            return new ServiceType[] {ALL, VOUCHER, PIN_DTU, TRANSFER, BILL_PAYMENT, MONEY_TRANSFER, CREDIT_TRANSFER, MOBILE_PAYMENT, ONLINE_ORDER};
        }

        public int getCode(){
            return code;
        }

        public String getLabel(Context context){
            return context.getString(labelResId);
        }
    }

    /**
     * Date ranges for filtering transactions, each with a code and a label resource; the codes run
     * from 0 to 4 in declaration order.
     */
    public static enum DateFilter{
        TODAY(0, R.string.trans_date_today), YESTERDAY(1, R.string.trans_date_yesterday), THIS_WEEK(2, R.string.trans_date_this_week), THIS_MONTH(3,R.string.trans_date_this_month), THIS_YEAR(4, R.string.trans_date_this_year);

        public int code;
        public int labelResId;

        DateFilter(int code, int labelResId){
            this.code = code;
            this.labelResId = labelResId;
        }

        public static DateFilter[] getAll(){
            return new DateFilter[]{TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, THIS_YEAR};
        }

        /**
         * Linear search over values(). For example, 2 gives THIS_WEEK, while a code with no match,
         * such as 7, gives null, so callers must check the result.
         */
        public static DateFilter fromCode(int code){
            for(DateFilter filter : DateFilter.values()){
                if(filter.getCode() == code){
                    return filter;
                }
            }

            return null;
        }

        public int getCode(){
            return code;
        }

        public String getLabel(Context context){
            return context.getString(labelResId);
        }
    }

    /**
     * Also returned as the id and the transaction number; for type 101 the texts show it as the
     * order serial.
     */
    public String reference;
    public String description;
    public int quantity;
    /**
     * Cache for getServiceName. It is not parcelled, so it is filled again after unparcelling.
     */
    public String serviceTitle;
    /**
     * The texts derive fees in two ways: as total minus unitPrice for types 3 and 5, and as
     * unitPrice itself for type 4 when code is "S".
     */
    public double unitPrice;
    public double total;
    /**
     * For types 6 and 7 this holds the message body, which the texts truncate. It must be non-null
     * for those types because its length is read.
     */
    public String serial;
    /**
     * Holds the encrypted pin for vouchers, which only getFullDescription decrypts. For type 4 it
     * is compared with "S", so it must be non-null for that type.
     */
    public String code;
    public String expirationDate;
    public String mobile;
    public double points;
    public int status;
    public int type;
    public Date date;

    /**
     * Type 1. The parameter list puts mobile before serial, unlike the constructor, and code and
     * expirationDate become empty strings.
     */
    public static Transaction2 createPinDtu(String reference, String description, int quantity, double unitPrice, double total, String mobile, String serial, Date date, double points, int status){
        return new Transaction2(reference, description, quantity, unitPrice, total, serial, "", "", mobile, 1, date, points, status);
    }

    /**
     * Type 101, keeping serial, code and expirationDate as given.
     */
    public static Transaction2 createOnlineOrder(String reference, String description, int quantity, double unitPrice, double total, String serial, String code, String expirationDate, String mobile, Date date, double points, int status){
        return new Transaction2(reference, description, quantity, unitPrice, total, serial, code, expirationDate, mobile, 101, date, points, status);
    }

    /**
     * Type 18, which getServiceName labels as a top-up. getTypeName and getDetails have no case
     * for it, so both give an empty string.
     */
    public static Transaction2 createTopup(String reference, String description, int quantity, double unitPrice, double total, String mobile, String serial, Date date, double points, int status){
        return new Transaction2(reference, description, quantity, unitPrice, total, serial, "", "", mobile, 18, date, points, status);
    }

    /**
     * Type 0 with an empty mobile, so getDetails leaves out the mobile line.
     */
    public static Transaction2 createVoucher(String reference, String description, int quantity, double unitPrice, double total, String serial, String code, String expirationDate, Date date, double points, int status){
        return new Transaction2(reference, description, quantity, unitPrice, total, serial, code, expirationDate, "",0, date, points, status);
    }

    /**
     * Stores the arguments as given; serviceTitle stays null until getServiceName fills it.
     */
    public Transaction2(String reference, String description, int quantity, double unitPrice, double total, String serial, String code, String expirationDate, String mobile, int type, Date date, double points, int status){
        this.reference = reference;
        this.description = description;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
        this.total = total;
        this.serial = serial;
        this.code = code;
        this.expirationDate = expirationDate;
        this.mobile = mobile;
        this.type = type;
        this.date = date;
        this.points = points;
        this.status = status;
    }

    /**
     * Rebuilds a record from a parcel that writeToParcel produced; CREATOR calls this.
     */
    public Transaction2(Parcel in){
        readFromParcel(in);
    }

    /**
     * Types up to 3 (negative values included) and type 101 use the record's own description as
     * their name. Types 4 to 7 get a fixed label, and any other type, such as 18 or 100, gives an
     * empty string.
     */
    public String getTypeName(Context ctx){
        String type = "";

        if(getType() <= 3 || getType() == 101)
            return description;

        switch(getType()){
            case 4:
                type = ctx.getString(R.string.service_money_transfer);
                break;
            case 5:
                type = ctx.getString(R.string.service_credit_transfer);
                break;
            case 6:
                type = ctx.getString(R.string.service_sms);
                break;
            case 7:
                type = ctx.getString(R.string.service_bulk_sms);
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Builds the short, type-specific detail lines used by getSummary. A type with no case, such
     * as 18, returns an empty string.
     */
    public String getDetails(Context ctx){
        String details = "";

        switch(getType()){
            case 4:
                // code "S" selects the long form with fees and recipient, and any other code shows
                // only the amount. Both forms then add the transfer number line.
                if(code.equals("S"))
                    details = ctx.getString(R.string.total)+" "+ AppUtils.formatMoneyWithLabel(ctx, total, true)+" "+
                            ctx.getString(R.string.fees)+" "+ AppUtils.formatMoneyWithLabel(ctx, unitPrice, true) +"\n"+
                            ctx.getString(R.string.recipient)+" "+mobile;
                else
                    details = ctx.getString(R.string.Amount)+" "+ AppUtils.formatMoneyWithLabel(ctx, total, true);
                details += "\n"+ctx.getString(R.string.transfer_number)+" "+serial;
                break;
            case 101:
                details = ctx.getString(R.string.Price) + " " + AppUtils.formatMoneyWithLabel(ctx, total, true) + "\n" + ctx.getString(R.string.msg_order_serial) + " " + reference;
                break;
            case 0:
            case 1:
            case 2:
                // The amount is computed rather than read from total: unitPrice 2.5 and quantity 4
                // give 10.0.
                details = AppUtils.formatMoneyWithLabel(ctx, unitPrice * quantity, true);
                // Empty or null mobile and serial values each drop their own line.
                if(mobile != null && !mobile.equals(""))
                    details += "\n" + ctx.getString(R.string.mobile) + " " + mobile;
                if(serial != null && !serial.equals(""))
                    details += "\n" + ctx.getString(R.string.serial) + " " + serial;
                break;
            case 3:
                // Fees are total minus unitPrice: total 105 and unitPrice 100 show fees of 5.
                details = ctx.getString(R.string.total)+" "+ AppUtils.formatMoneyWithLabel(ctx, total, true)+" "+
                        ctx.getString(R.string.fees)+" "+ AppUtils.formatMoneyWithLabel(ctx, total - unitPrice, true);
                break;
            case 5:
                details = AppUtils.formatMoneyWithLabel(ctx, total, true);
                if(mobile != null && !mobile.equals(""))
                    details += "\n"+ctx.getString(R.string.recipient_slash_id)+" "+mobile;
                break;
            case 6:
            case 7:
                details = ctx.getString(R.string.total)+" "+ AppUtils.formatMoneyWithLabel(ctx, total, true);
                details += "\n" + ctx.getString(R.string.recipient_s) + " " + mobile;
                // Keeps the first 15 characters of the body and appends "...", so a 20-character
                // body shows 15 characters plus the dots.
                if(serial.length() > 15)
                    details += "\n"+ctx.getString(R.string.Body)+" "+ serial.substring(0, 15) + "...";
                else
                    details += "\n"+ctx.getString(R.string.Body)+" "+serial;
                break;
        }

        return details;
    }

    /**
     * Builds the long text that getShareText also returns. It starts with the formatted date and
     * the reference line, then adds a type-specific block, and always ends with the points line.
     * An unknown type gets only the opening lines and points.
     */
    public String getFullDescription(Context context){
        String details = AppUtils.formatDateTime(context, date, true)+"\n";
        details += context.getString(R.string.translation)+" "+reference+"\n";
        switch(getType()){
            case 0:
                details += description+"\n";
                details += context.getString(R.string.item_serial)+" "+serial+"\n";
                details += context.getString(R.string.ExpirationDate)+" "+expirationDate+"\n";
                // Only the voucher case decrypts code, and only into this text; the field itself
                // stays encrypted.
                try{
                    details += context.getString(R.string.pin_code)+" "+ Encryptor.getInstance().decrypt(code);
                }catch (InvalidInputException e){
                    // the pin code is left out when it cannot be decrypted
                }
                break;
            case 1:
                details += description+"\n";
                details += context.getString(R.string.item_serial)+" "+serial+"\n";
                details += context.getString(R.string.mobile)+" "+mobile;
                break;
            case 2:
                details += description+"\n";
                details += context.getString(R.string.mobile)+" "+mobile+"\n";
                details += context.getString(R.string.net)+" "+AppUtils.formatMoneyWithLabel(context, quantity, true)+"\n";
                // Net is quantity, and fees are total minus quantity after total is cast to float.
                // For example, total 52.5 and quantity 50 give fees of 2.5.
                details += context.getString(R.string.fees)+" "+AppUtils.formatMoneyWithLabel(context, (float) total-quantity, true)+"\n";
                details += context.getString(R.string.total)+" "+AppUtils.formatMoneyWithLabel(context, total, true);
                break;
            case 3:
                details += context.getString(R.string.service_bill_payment)+"\n";
                // description must be non-null here because equals is called on it; an empty
                // description skips its line.
                if(!description.equals(""))
                    details += description+"\n";
                details += context.getString(R.string.bill_for)+" "+mobile;
                details += context.getString(R.string.net)+" "+AppUtils.formatMoneyWithLabel(context, unitPrice, true)+"\n";
                details += context.getString(R.string.fees)+" "+AppUtils.formatMoneyWithLabel(context, total-unitPrice, true)+"\n";
                details += context.getString(R.string.total)+" "+AppUtils.formatMoneyWithLabel(context, total, true);
                break;
            case 4:
                details += context.getString(R.string.service_money_transfer)+"\n";
                details += context.getString(R.string.transfer_number)+" "+serial+"\n";
                // In the "S" form, net is total minus unitPrice and fees are unitPrice, the
                // reverse of the split used for types 3 and 5. expirationDate is then added as the
                // last line of the block.
                if(code.equals("S")) {
                    details += context.getString(R.string.net)+" "+AppUtils.formatMoneyWithLabel(context, total-unitPrice, true)+"\n";
                    details += context.getString(R.string.fees)+" "+AppUtils.formatMoneyWithLabel(context, unitPrice, true)+"\n";
                    details += context.getString(R.string.total)+" "+AppUtils.formatMoneyWithLabel(context, total, true)+"\n";
                    details += context.getString(R.string.recipient)+" "+mobile+"\n";
                    details += expirationDate;
                }else{
                    details += context.getString(R.string.Amount)+" "+AppUtils.formatMoneyWithLabel(context, total, true)+"\n";
                }
                break;
            case 5:
                details += context.getString(R.string.service_credit_transfer)+"\n";
                details += context.getString(R.string.recipient)+" "+mobile;
                details += context.getString(R.string.net)+" "+AppUtils.formatMoneyWithLabel(context, unitPrice, true)+"\n";
                details += context.getString(R.string.fees)+" "+AppUtils.formatMoneyWithLabel(context, total-unitPrice, true)+"\n";
                details += context.getString(R.string.total)+" "+AppUtils.formatMoneyWithLabel(context, total, true);
                break;
            case 6:
                details += context.getString(R.string.service_sms)+"\n";
                details += context.getString(R.string.recipients)+" "+mobile;
                details += context.getString(R.string.Price)+" "+AppUtils.formatMoneyWithLabel(context, total, true);
                // The full text truncates the body at 30 characters, twice the limit that
                // getDetails uses.
                if(serial.length() > 30)
                    details += context.getString(R.string.smsbody)+" "+serial.substring(0, 30)+"...";
                else
                    details += context.getString(R.string.smsbody)+" "+serial;
                break;
            case 7:
                details += context.getString(R.string.service_bulk_sms)+"\n";
                details += context.getString(R.string.recipients)+" "+mobile;
                details += context.getString(R.string.Price)+" "+AppUtils.formatMoneyWithLabel(context, total, true);
                if(serial.length() > 30)
                    details += context.getString(R.string.smsbody)+" "+serial.substring(0, 30)+"...";
                else
                    details += context.getString(R.string.smsbody)+" "+serial;
                break;
            case 101:
                details += description+"\n";
                details += context.getString(R.string.Price)+" "+ AppUtils.formatMoneyWithLabel(context, total, true);
                details += "\n"+context.getString(R.string.msg_order_serial)+" "+ reference;
                break;
        }
        // Points are appended with Java's default double formatting, so 12 points show as 12.0.
        details += "\n"+context.getString(R.string.points)+" "+points;
        return details;
    }

    /**
     * Joins the type name, the short details and the formatted date on three lines. For a type
     * with no name or details, those lines are empty.
     */
    public String getSummary(Context context){
        String summary = getTypeName(context)+"\n";
        summary += getDetails(context)+"\n";
        summary += AppUtils.formatDateTime(context, date, true);
        return summary;
    }

    public String getExpirationDate(){
        return expirationDate;
    }

    public String getCode(){
        return code;
    }

    public String getSerial(){
        return serial;
    }

    public String getMobile(){
        return mobile;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public String getDescription() {
        return description;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getPoints() {
        return points;
    }

    /**
     * Fills serviceTitle lazily from the type and keeps returning it afterwards, so a later change
     * to type does not update the name. With a null Context, or a type that has no case such as
     * 100, it returns whatever serviceTitle already holds, which may be null.
     */
    public String getServiceName(Context context){
        if(TextUtils.isEmpty(serviceTitle) && context != null){
            switch(getType()){
                case 0:
                    serviceTitle = context.getString(R.string.service_voucher);
                    break;
                case 1:
                    serviceTitle = context.getString(R.string.service_pin_dtu);
                    break;
                case 2:
                    serviceTitle = context.getString(R.string.service_transfer);
                    break;
                case 3:
                    serviceTitle = context.getString(R.string.service_bill_payment);
                    break;
                case 101:
                    serviceTitle = context.getString(R.string.service_online_order);
                    break;
                case 4:
                    serviceTitle = context.getString(R.string.service_money_transfer);
                    break;
                case 5:
                    serviceTitle = context.getString(R.string.service_credit_transfer);
                    break;
                case 6:
                    serviceTitle = context.getString(R.string.service_sms);
                    break;
                case 7:
                    serviceTitle = context.getString(R.string.service_bulk_sms);
                    break;
                case 18:
                    serviceTitle = context.getString(R.string.service_topup);
                    break;
                default:
                    break;
            }
        }
        return serviceTitle;
    }


    public int getType(){
        return type;
    }

    public int getStatus(){
        return status;
    }

    public double getTotal(){
        return total;
    }

    public Date getDate(){
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match readFromParcel exactly, and serviceTitle is not written. The date
     * crosses as the string from AppUtils.formatDateCompact, so it survives only if
     * parseCompactDate reads that string back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeString(description);
        dest.writeInt(quantity);
        dest.writeDouble(unitPrice);
        dest.writeDouble(total);
        dest.writeString(serial);
        dest.writeString(code);
        dest.writeString(expirationDate);
        dest.writeString(mobile);
        dest.writeInt(type);
        dest.writeString(AppUtils.formatDateCompact(date));
        dest.writeDouble(points);
        dest.writeInt(status);
    }

    public String getReference(){
        return reference;
    }

    /**
     * Reads in writeToParcel's order, parsing the date string back with AppUtils.parseCompactDate.
     */
    public void readFromParcel(Parcel in){
        reference = in.readString();
        description = in.readString();
        quantity = in.readInt();
        unitPrice = in.readDouble();
        total = in.readDouble();
        serial = in.readString();
        code = in.readString();
        expirationDate = in.readString();
        mobile = in.readString();
        type = in.readInt();
        date = AppUtils.parseCompactDate(in.readString());
        points = in.readDouble();
        status = in.readInt();
    }

    // The transactions table names for the fields above: the row id (reference), the product
    // name (description), the price (unitPrice), the item serial and pin (serial, code), the
    // expiry date, the service (type), the mobile number, the transaction date and the received
    // points.
    public String getId() {
        return reference;
    }

    public String getProductName() {
        return description;
    }

    public double getPrice() {
        return unitPrice;
    }

    public String getItemSerial() {
        return serial;
    }

    public String getItemPin() {
        return code;
    }

    public String getExpiryDate() {
        return expirationDate;
    }

    public int getService() {
        return type;
    }

    public String getMobileNumber() {
        return mobile;
    }

    public Date getTransactionDate() {
        return date;
    }

    public double getReceivedPoints() {
        return points;
    }

    // The names the ticket screen reads: for top-ups quantity carries the net amount, and code
    // holds the encrypted pin of a voucher.
    public double getTotalPrice() {
        return total;
    }

    public double getNetAmount() {
        return quantity;
    }

    public double getAmount() {
        return quantity;
    }

    public String getRecipient() {
        return mobile;
    }

    public String getExpDate() {
        return expirationDate;
    }

    public String getEncryptedPin() {
        return code;
    }

    public String getTransactionNumber() {
        return reference;
    }

    /**
     * Returns the full description, which for vouchers includes the decrypted pin.
     */
    public String getShareText(Context context) {
        return getFullDescription(context);
    }

    /**
     * Parcelable requires this: createFromParcel rebuilds a record through the Parcel constructor,
     * and newArray creates typed arrays.
     */
    public static final Creator<Transaction2> CREATOR = new Creator<Transaction2>(){
        @Override
        public Transaction2 createFromParcel(Parcel source) {
            return new Transaction2(source);
        }

        @Override
        public Transaction2[] newArray(int size) {
            return new Transaction2[size];
        }
    };
}
