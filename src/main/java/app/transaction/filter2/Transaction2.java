/*
 * Holds one transaction's figures, identifiers and items and can render them as receipt text. An
 * instance is filled from an EVTransaction and EVPayment pair, from a ConfirmationFeedback, field
 * by field through setters, or from a Parcel. writeToParcel and the Parcel constructor carry the
 * same fields in the same order. toReceiptText looks up the TransactionType for the stored code
 * and lets its flags decide which sections appear. It uses DateTimeParser for dates, SessionPrefs
 * for store details and CryptoHelper for PINs.
 */
package app.transaction.filter2;

import app.cache.MerchantStrings;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.telsano.merchant.models.ConfirmationFeedback;
import com.telsano.merchant.models.EVPayment;
import com.telsano.merchant.models.EVTransaction;
import com.telsano.merchant.models.Item;
import com.telsano.merchant.models.TerminalInfo;

import app.merchant.ApiEndpoints;
import app.merchant.AppUtils;
import app.merchant.CryptoHelper;
import app.merchant.SessionPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Transaction2 implements Parcelable
{
    /**
     * True only after one of the two data constructors ran or a parcel carried true; the empty
     * constructor and the setters leave it false.
     */
    public boolean ready = false;
    public long id;
    public double amount;
    public double discount;
    public double fees;
    public double points;
    public double totalPoints;
    public double balance;
    /**
     * Epoch milliseconds; toReceiptText formats it through DateTimeParser's timestamp constructor.
     */
    public long transDate;
    /**
     * Code of a TransactionType, mapped back with fromCode; a value outside the enum makes
     * getTransactionType return null.
     */
    public int type;
    /**
     * Code of a TransactionStatus; both data constructors set DONE (0).
     */
    public int status;
    public String transNumber;
    public String productName;
    public String cellNb;
    public String usageInstructions;
    public String currency;
    /**
     * Raw list of Item objects. It is null when the feedback's item list is null, and the receipt
     * skips item lines when it is null or empty.
     */
    public ArrayList items;
    public int receiptCount;
    public int receiptNo;

    /**
     * Standard Parcelable factory. createFromParcel delegates to the Parcel constructor, so fields
     * are rebuilt in writeToParcel's order.
     */
    public static final Parcelable.Creator<Transaction2> CREATOR = new Parcelable.Creator<Transaction2>()
    {
        @Override
        public Transaction2 createFromParcel(Parcel in)
        {
            return new Transaction2( in );
        }

        @Override
        public Transaction2[] newArray(int size)
        {
            return new Transaction2[ size ];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other shifts every later read. ready travels as a byte,
     * nonzero meaning true, and items is read into a fresh list with Item's class loader.
     */
    public Transaction2(Parcel in)
    {
        id = in.readLong();
        transNumber = in.readString();
        amount = in.readDouble();
        discount = in.readDouble();
        fees = in.readDouble();
        transDate = in.readLong();
        type = in.readInt();
        status = in.readInt();
        productName = in.readString();
        cellNb = in.readString();
        points = in.readDouble();
        totalPoints = in.readDouble();
        balance = in.readDouble();
        usageInstructions = in.readString();
        ready = in.readByte() != 0;
        receiptCount = in.readInt();
        receiptNo = in.readInt();
        currency = in.readString();
        items = new ArrayList();
        in.readList( items, Item.class.getClassLoader() );
    }

    public void setReceiptCount( int receiptCount )
    {
        this.receiptCount = receiptCount;
    }

    public void setReceiptNo( int receiptNo )
    {
        this.receiptNo = receiptNo;
    }

    public void setProductName( String productName )
    {
        this.productName = productName;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    public void setStatus( int status )
    {
        this.status = status;
    }

    public void setTransDate( long transDate )
    {
        this.transDate = transDate;
    }

    /**
     * Unboxes into the primitive field, so a null argument throws NullPointerException. The same
     * holds for setFees, setAmount, setId and setPoints.
     */
    public void setDiscount( Double discount )
    {
        this.discount = discount;
    }

    public void setFees( Double fees )
    {
        this.fees = fees;
    }

    public void setTransNumber( String transNumber )
    {
        this.transNumber = transNumber;
    }

    public void setAmount( Double amount )
    {
        this.amount = amount;
    }

    public void setUsageInstructions( String usageInstructions )
    {
        this.usageInstructions = usageInstructions;
    }

    public Transaction2( )
    {

    }

    /**
     * Builds a completed e-voucher transaction. Each null numeric field of the payment becomes 0,
     * currency is set to an empty string, and items holds the one Item made by buildItems. cellNb
     * and balance keep their defaults.
     */
    public Transaction2( String transNumber, int type, EVTransaction evTransaction, EVPayment evPayment )
    {
        ready = true;
        this.transNumber = transNumber;
        this.amount = ( evPayment.getProductPrice() == null ? 0 : evPayment.getProductPrice() );
        this.discount = ( evPayment.getTransDiscount() == null ? 0 : evPayment.getTransDiscount() );
        this.fees = ( evPayment.getTransFees() == null ? 0 : evPayment.getTransFees() );
        this.transDate = AppUtils.parseIsoDateToMillis( evPayment.getTransactionDateTime() );
        this.type = type;
        this.status = TransactionStatus.DONE.getCode();
        this.productName = evPayment.getProductName();
        this.items = buildItems( evTransaction, evPayment );
        this.points = ( evPayment.getPointsAmount() == null ? 0 : evPayment.getPointsAmount() );
        this.totalPoints = ( evPayment.getTotalPointsAmount() == null ? 0 : evPayment.getTotalPointsAmount() );
        currency = "";
        usageInstructions = evPayment.getUsageInstructions();
    }

    /**
     * Builds a completed transaction from confirmation feedback, zeroing null numbers as above.
     * Unlike the payment constructor, it sets cellNb, currency and balance, copies items through
     * copyItems, and leaves usageInstructions null.
     */
    public Transaction2( String transNumber, int type, ConfirmationFeedback feedback )
    {
        ready = true;
        this.transNumber = transNumber;
        this.amount = ( feedback.getTransTotal() == null ? 0 : feedback.getTransTotal() );
        this.discount = ( feedback.getTransDiscount() == null ? 0 : feedback.getTransDiscount() );
        this.fees = ( feedback.getTransFees() == null ? 0 : feedback.getTransFees() );
        this.transDate = AppUtils.parseIsoDateToMillis( feedback.getTransDate() );
        this.type = type;
        this.status = TransactionStatus.DONE.getCode();
        this.productName = feedback.getProductName();
        this.currency = feedback.getCurrency();
        this.items = copyItems( feedback.getItem() );
        this.cellNb = feedback.getCellNbTo();
        this.points = ( feedback.getPointsAmount() == null ? 0 : feedback.getPointsAmount() );
        this.totalPoints = ( feedback.getTotalPointsAmount() == null ? 0 : feedback.getTotalPointsAmount() );
        this.balance = ( feedback.getAccountBalance() == null ? 0 : feedback.getAccountBalance() );
    }

    /**
     * Assembles the receipt in a fixed order: header with type label and date, optional store
     * lines, then transaction number. Next come product details for printable types, or card and
     * amount details for PARTNER_PAY_BILL and VOID_TRANSACTION, the only non-printable types. Item
     * lines and then usage instructions follow.
     */
    public String toReceiptText( Context context )
    {
        String lineSeparator = System.getProperty( "line.separator" );
        TerminalInfo info = SessionPrefs.getInstance( context ).getTerminalInfo();

        // The timestamp constructor's default output pattern gives a date like 05/03/2021 and a
        // time like 02:30 PM, printed two spaces apart.
        DateTimeParser dtp = new DateTimeParser( getTransDate() );
        TransactionType type = getTransactionType();

        StringBuilder txt = new StringBuilder();
        txt
            .append( getTransactionType().getLabel( context ) )
            .append( " " )
            .append( context.getString( MerchantStrings.tlpmerchant_title_ticket ).concat( " " ) )
            .append( lineSeparator ).append( lineSeparator )
            .append( context.getString( MerchantStrings.tlpmerchant_txt_title_transaction_date ).concat( " " ) ).append( dtp.getDate() ).append( "  " ).append( dtp.getTime() ).append( lineSeparator )
        ;
        // Store name and phone are printed only when the session holds terminal info.
        if( info != null )
        {
            txt
                .append( context.getString( MerchantStrings.tlpmerchant_title_store ).concat( " " ) ).append( info.getStoreName() ).append( lineSeparator )
                .append( context.getString( MerchantStrings.tlpmerchant_title_store_tel ).concat( " " ) ).append( info.getStoreTel() ).append( lineSeparator )
                ;
        }
        txt
            .append( context.getString( MerchantStrings.tlpmerchant_title_trans_number ).concat( " " ) ).append( getTransNumber() ).append( lineSeparator )
        ;

        if( type.isPrintable() )
        {
            txt
                .append( context.getString( MerchantStrings.tlpmerchant_title_product ).concat( " " ) ).append( getProductName() ).append( lineSeparator )
            ;
            if( !TextUtils.isEmpty( getCellNb() ) )
            {
                txt
                    .append( context.getString( MerchantStrings.tlpmerchant_title_cell_nb ).concat( " " ) ).append( getCellNb() ).append( lineSeparator )
                ;
            }
        }
        else
        {
            // Every non-printable type is one of the two cases below, so the switch covers all
            // types that reach this branch.
            switch( type )
            {
                case PARTNER_PAY_BILL:
                case VOID_TRANSACTION:
                    // cellNb holds a card number, optionally followed by an expiry after
                    // ApiEndpoints.separator. String.split treats that separator as a regular
                    // expression, and cellNb must be non-null here.
                    String[] parts = getCellNb().split( ApiEndpoints.separator );

                    if( type == TransactionType.VOID_TRANSACTION )
                    {
                        txt
                            .append( context.getString( MerchantStrings.tlpmerchant_title_x_trans_nb ).concat( " " ) ).append( getProductName() ).append( lineSeparator )
                        ;
                    }

                    // With no separator, the whole cellNb is the card number. Otherwise part 0 is
                    // the card number, and a non-empty part 1 is parsed as a date-time whose date
                    // half is printed as the expiry. For example, 2025-12-31T00:00:00 prints
                    // 31/12/2025.
                    if( parts.length < 2 )
                    {
                        txt
                            .append( context.getString( MerchantStrings.tlpmerchant_title_card_nb ).concat( " " ) ).append( getCellNb() ).append( lineSeparator )
                        ;
                    }
                    else
                    {
                        txt
                            .append( context.getString( MerchantStrings.tlpmerchant_title_card_nb ).concat( " " ) ).append( parts[ 0 ] ).append( lineSeparator )
                        ;
                        if( !TextUtils.isEmpty( parts[ 1 ] ) )
                        {
                            DateTimeParser dateTimeParser = new DateTimeParser( parts[ 1 ] );
                            txt
                                .append( context.getString( MerchantStrings.tlpmerchant_title_card_exp ).concat( " " ) ).append( dateTimeParser.getDate() ).append( lineSeparator );
                            ;
                        }
                    }
                    txt
                        .append( context.getString( MerchantStrings.tlpmerchant_title_total_amount ).concat( " " ) ).append( AppUtils.formatAmountWithDecimals( String.valueOf( getAmount() ), 2 ) ).append( lineSeparator )
                    ;
                    // Points are printed only for bill payments with a non-blank productName,
                    // which here acts as a flag. The letter e, in any case and with surrounding
                    // spaces ignored, selects the earned-points title; anything else selects the
                    // used-points title. The value prints as a Double, for example 12.0.
                    if( type == TransactionType.PARTNER_PAY_BILL && !TextUtils.isEmpty(  getProductName().trim() ) )
                    {
                        if( getProductName().trim().equalsIgnoreCase( "e" ) )
                        {
                            txt
                                .append( context.getString( MerchantStrings.tlpmerchant_title_earned_points ).concat( " " ) );
                        }
                        else
                        {
                            txt
                                .append( context.getString( MerchantStrings.tlpmerchant_title_used_points ).concat( " " ) );
                        }

                        txt.append( getPoints() ).append( lineSeparator );
                    }
                    break;
            }
        }

        if( type.isPrintable() )
        {
            if( getItems() != null && getItems().size() > 0 )
            {
                Iterator iterator = getItems().iterator();

                while( iterator.hasNext() )
                {
                    Item item = (Item) iterator.next();

                    String pass = "";

                    // PINs are decrypted for every type except ONLINE_VOUCHER; if decryption
                    // throws, the stored value is printed unchanged.
                    if( getType() != TransactionType.ONLINE_VOUCHER.getCode() )
                    {
                        try
                        {
                            pass = CryptoHelper.getInstance().decrypt( item.getPinCode() );
                        }
                        catch ( Exception ex )
                        {
                            pass = item.getPinCode();
                        }
                    }
                    else
                    {
                        pass = item.getPinCode();
                    }

                    // Each item starts with a blank line before its serial number.
                    txt
                        .append( lineSeparator )
                        .append( context.getString( MerchantStrings.tlpmerchant_title_serial ).concat( " " ) ).append( item.getSerialNb() ).append( lineSeparator )
                    ;

                    // A null result from parseExpiryDate omits the expiry line. Either branch
                    // formats the expiry as day, short month and year, for example 05-Mar-2021 in
                    // an English locale.
                    Long expiryMillis = AppUtils.parseExpiryDate( item.getExpiryDate() );

                    if( expiryMillis != null )
                    {
                        txt
                            .append( context.getString( MerchantStrings.tlpmerchant_title_exp ).concat( " " ) )
                        ;

                        if( getType() != TransactionType.ONLINE_VOUCHER.getCode() )
                        {
                            txt.append( DateFormat.format( "dd-MMM-yyyy", new Date( expiryMillis ) ) );
                        }
                        else
                        {
                            txt.append( DateFormat.format( "dd-MMM-yyyy", new Date( expiryMillis ) ) );
                        }

                        txt.append( lineSeparator );
                    }

                    // The PIN line appears only for types whose requiresPin is false; among
                    // printable types these are E_VOUCHER_VOUCHER, DOLLAR_TRANSFER and
                    // ONLINE_VOUCHER.
                    if( !type.requiresPin() )
                    {
                        txt.append( "Pin: " ).append( pass ).append( lineSeparator );
                    }
                }
            }
        }

        // Instructions are trimmed and printed after a blank line only when something remains.
        String instructions = getUsageInstructions() != null ? getUsageInstructions().trim() : "";

        if( !TextUtils.isEmpty( instructions ) )
        {
            txt
                .append( lineSeparator )
                .append( instructions ).append( lineSeparator )
            ;
        }

        // Drops the final character, the end of the last line separator appended. txt is never
        // empty at this point because the header is always written.
        txt.setLength( txt.length() - 1 );

        return txt.toString();
    }

    /**
     * Returns null for null input and a new list otherwise. Each Item is copied with Item's copy
     * constructor, and its expiry is replaced by the decimal text of parseIsoDateToMillis applied
     * to the original string.
     */
    public final ArrayList copyItems( ArrayList items )
    {
        ArrayList list = null;

        if( items != null )
        {
            list = new ArrayList();

            if( items.size() > 0 )
            {
                Iterator iterator = items.iterator();

                while( iterator.hasNext() )
                {
                    Item itemPojo = new Item( (Item) iterator.next() );
                    itemPojo.setExpiryDate( String.valueOf( AppUtils.parseIsoDateToMillis( itemPojo.getExpiryDate() ) ) );
                    list.add( itemPojo );
                }
            }
        }

        return list;
    }

    /**
     * Wraps the payment's PIN, serial number and expiry, plus the transaction's productId, into a
     * one-element list. Unlike copyItems, it keeps the expiry in the payment's own format.
     */
    public final ArrayList buildItems( EVTransaction transaction, EVPayment payment )
    {
        ArrayList items = new ArrayList();

        com.telsano.merchant.models.Item item = new com.telsano.merchant.models.Item();
        item.setPinCode( payment.getPinCode() );
        item.setSerialNb( payment.getSerialNb() );
        item.setExpiryDate( payment.getExpiryDate() );
        item.setProductId( transaction.productId );

        items.add( item );

        return items;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    /**
     * Only DONE (code 0) exists; both data constructors store its code in status.
     */
    public static enum TransactionStatus
    {
        DONE( 0 );

        public int code;

        TransactionStatus( int code )
        {
            this.code = code;
        }

        public static TransactionStatus[] all()
        {
            return new TransactionStatus[]{
                DONE,
            };
        }

        public int getCode()
        {
            return code;
        }
    }

    /**
     * Codes do not follow declaration order: ONLINE_VOUCHER is 6 but is declared before 4 and 5,
     * so ordinal() differs from code. Use fromCode to map a stored code back.
     */
    public static enum TransactionType
    {
        E_VOUCHER_VOUCHER( 0, MerchantStrings.tlpmerchant_voucher ),
        E_VOUCHER_DTU( 1, MerchantStrings.tlpmerchant_dtu ),
        DOLLAR_TRANSFER( 2, MerchantStrings.tlpmerchant_airtime_transfer),
        TOP_UP_TRANSFER( 3, MerchantStrings.tlpmerchant_direct_top_up ),
        ONLINE_VOUCHER( 6, MerchantStrings.tlpmerchant_online_voucher ),
        PARTNER_PAY_BILL( 4, MerchantStrings.tlpmerchant_partner_pay_bill ),
        VOID_TRANSACTION( 5, MerchantStrings.tlpmerchant_void_transaction );

        public int code;
        public int labelRes;

        TransactionType( int code, int labelRes )
        {
            this.code = code;
            this.labelRes = labelRes;
        }

        /**
         * Returns a new array in declaration order on each call.
         */
        public static TransactionType[] all()
        {
            return new TransactionType[]{
                E_VOUCHER_VOUCHER,
                E_VOUCHER_DTU,
                DOLLAR_TRANSFER,
                TOP_UP_TRANSFER,
                ONLINE_VOUCHER,
                PARTNER_PAY_BILL,
                VOID_TRANSACTION,
            };
        }

        /**
         * supportsTopUp is false for every type, so this returns an empty array; getDollarTypes
         * likewise returns an empty array through supportsRefund.
         */
        public static Integer[] getTopUpTypes()
        {
            return typesFor( 3 );
        }

        public static Integer[] getDollarTypes()
        {
            return typesFor( 4 );
        }

        /**
         * Code 0 selects isPartnerOnly, giving [4, 5]; getOnlineTypes passes the same code and
         * gets the same result.
         */
        public static Integer[] getPartnerTypes()
        {
            return typesFor( 0 );
        }

        public static Integer[] getOnlineTypes()
        {
            return typesFor( 0 );
        }

        /**
         * Code 1 selects isPrintable, giving [0, 1, 2, 3, 6] in declaration order.
         */
        public static Integer[] getVoucherTypes()
        {
            return typesFor( 1 );
        }

        /**
         * Collects the codes of types that pass the predicate chosen by serviceCode, in values()
         * order: 0 is partner-only, 1 printable, 3 top-up and 4 refund. Any other serviceCode,
         * such as 2, matches nothing and yields an empty array.
         */
        public static Integer[] typesFor( int serviceCode )
        {
            List<Integer> list = new ArrayList<>();
            for( TransactionType transactionType : values() )
            {
                boolean add = false;
                switch( serviceCode )
                {
                    case 0:
                        add = transactionType.isPartnerOnly();
                        break;
                    case 1:
                        add = transactionType.isPrintable();
                        break;
                    case 3:
                        add = transactionType.supportsTopUp();
                        break;
                    case 4:
                        add = transactionType.supportsRefund();
                        break;
                }

                if( add )
                {
                    list.add( transactionType.getCode() );
                }
            }

            return list.isEmpty() ? new Integer[ 0 ] : list.toArray( new Integer[ list.size() ] );
        }

        /**
         * Scans in declaration order and returns null for a code no type carries, for example 7.
         */
        public static TransactionType fromCode( int code )
        {
            for( TransactionType type : values() )
            {
                if( type.getCode() == code )
                {
                    return type;
                }
            }
            return null;
        }

        public int getCode()
        {
            return code;
        }

        public String getLabel(Context context )
        {
            return context.getString( labelRes );
        }

        public boolean isPartnerOnly()
        {
            switch( this )
            {
                case PARTNER_PAY_BILL:
                case VOID_TRANSACTION:
                    return true;
            }
            return false;
        }

        /**
         * Printable types get product and item sections on the receipt; the other two get the card
         * section.
         */
        public boolean isPrintable()
        {
            switch( this )
            {
                case E_VOUCHER_VOUCHER:
                case E_VOUCHER_DTU:
                case DOLLAR_TRANSFER:
                case TOP_UP_TRANSFER:
                case ONLINE_VOUCHER:
                    return true;
            }
            return false;
        }

        /**
         * True for E_VOUCHER_DTU and TOP_UP_TRANSFER; the receipt prints the PIN only when this is
         * false.
         */
        public boolean requiresPin()
        {
            switch( this )
            {
                case E_VOUCHER_DTU:
                case TOP_UP_TRANSFER:
                    return true;
            }
            return false;
        }

        public boolean supportsTopUp()
        {
            return false;
        }

        public boolean supportsRefund()
        {
            return false;
        }
    }

    /**
     * Boxes the primitive field, so this and the other Double getters never return null.
     */
    public Double getBalance()
    {
        return balance;
    }

    public String getCellNb()
    {
        return cellNb;
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getCurrency()
    {
        return currency;
    }

    public ArrayList getItems()
    {
        return items;
    }

    public Double getPoints()
    {
        return points;
    }

    public String getProductName()
    {
        return productName;
    }

    /**
     * May return null when type was set to a code no TransactionType has.
     */
    public TransactionType getTransactionType()
    {
        return TransactionType.fromCode( type );
    }

    public int getType()
    {
        return type;
    }

    public int getStatus()
    {
        return status;
    }

    public Double getTotalPoints()
    {
        return totalPoints;
    }

    public long getTransDate()
    {
        return transDate;
    }

    public Double getDiscount()
    {
        return discount;
    }

    public Double getFees()
    {
        return fees;
    }

    public String getTransNumber()
    {
        return transNumber;
    }

    public Double getAmount()
    {
        return amount;
    }

    public String getUsageInstructions()
    {
        return usageInstructions;
    }

    public boolean getReady()
    {
        return ready;
    }

    public void setCellNb( String cellNb )
    {
        this.cellNb = cellNb;
    }

    public void setCurrency( String currency )
    {
        this.currency = currency;
    }

    /**
     * Writes in the same order the Parcel constructor reads. items goes through writeList, so each
     * element must be a type Parcel.writeList accepts.
     */
    @Override
    public void writeToParcel( Parcel dest, int flags )
    {
        dest.writeLong( id );
        dest.writeString( transNumber );
        dest.writeDouble( amount );
        dest.writeDouble( discount );
        dest.writeDouble( fees );
        dest.writeLong( transDate );
        dest.writeInt( type );
        dest.writeInt( status );
        dest.writeString( productName );
        dest.writeString( cellNb );
        dest.writeDouble( points );
        dest.writeDouble( totalPoints );
        dest.writeDouble( balance );
        dest.writeString( usageInstructions );
        dest.writeByte( (byte) ( ready ? 1 : 0 ) );
        dest.writeInt( receiptCount );
        dest.writeInt( receiptNo );
        dest.writeString( currency );
        dest.writeList( items );
    }

    /**
     * Stores the given list reference without copying, so later changes to that list show through
     * getItems.
     */
    public void setItems( ArrayList items )
    {
        this.items = items;
    }

    public void setPoints( Double points )
    {
        this.points = points;
    }
}
