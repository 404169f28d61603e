/*
 * Describes one catalog product whose fields Gson maps from JSON and which Android can pass
 * between components as a Parcelable. Each field is matched either by its own name or, where
 * annotated, by its @SerializedName key. The Parcel constructor reads all 32 fields in exactly the
 * order writeToParcel writes them, and CREATOR is the hook Android calls to rebuild the object.
 * hasDTU and hasSMS turn two String flags into booleans, and getService resolves ServiceId through
 * Service.get.
 */
package com.telsano.merchant.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Implementing Parcelable requires describeContents, writeToParcel and a public static CREATOR
 * field, and all three are defined below.
 */
public class CatalogProducts implements Parcelable {

    private long ProductId;
    private String ProductName;
    private long ProviderId;
    private String ProductFacePrice;
    /**
     * HasQuantity, HasPrice, HasItems, HasTransfer, TaxIncluded, HasSMS and HasDTU are kept as
     * Strings rather than booleans, and only HasDTU and HasSMS get boolean helpers here.
     */
    private String HasQuantity;
    private String HasPrice;
    private String HasItems;
    private String Status;
    private double SalesPrice;
    /**
     * fees is the only public field, so code can change it without calling setFees; it is still
     * written to and read from the parcel like the others.
     */
    public double fees;
    private String UnitName;
    private String UnitSymbol;
    private int DefaultQuantity;
    private int TicketId;
    private String HasTransfer;
    private String GenCode;
    private String TaxIncluded;
    private int ServiceId;
    private String HasSMS;
    private String HasDTU;
    /**
     * The annotation binds this field to the JSON key VATType, so the Java name can change without
     * affecting parsing.
     */
    @SerializedName("VATType")
    private String VatType;
    private long CategoryId;
    private String Currency;
    /**
     * The _OC keys contain underscores that the Java names drop, and these annotations keep the
     * two spellings linked.
     */
    @SerializedName("SalesPrice_OC")
    private double SalesPriceOC;
    @SerializedName("Currency_OC")
    private String CurrencyOC;
    @SerializedName("CurrencyID_OC")
    private String CurrencyIDOC;

    @SerializedName("Image_Guid")
    private String ImageGuid;
    @SerializedName("Image_Ext")
    private String ImageExt;
    @SerializedName("Product_Owner_Id")
    private long productOwnerId;
    private String LogoLastModified;
    private String LogoUrl;
    private long TicketLogoId;


    public long getCategoryId() {
        return CategoryId;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getCurrencyIdOc() {
        return CurrencyIDOC;
    }

    public String getCurrencyOc() {
        return CurrencyOC;
    }

    public int getDefaultQuantity() {
        return DefaultQuantity;
    }

    public double getFees() { return fees; }

    public String getGenCode() {
        return GenCode;
    }

    public String getHasDTU() {
        return HasDTU;
    }

    public String getHasItems() {
        return HasItems;
    }

    public String getHasPrice() {
        return HasPrice;
    }

    public String getHasQuantity() {
        return HasQuantity;
    }

    public String getHasSMS() {
        return HasSMS;
    }

    public String getHasTransfer() {
        return HasTransfer;
    }

    public String getImageExt() {
        return ImageExt;
    }

    public String getImageGuid() {
        return ImageGuid;
    }

    public String getLogoLastModified() {
        return LogoLastModified;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public String getProductFacePrice() {
        return ProductFacePrice;
    }

    public long getProductId() {
        return ProductId;
    }

    public String getProductName() {
        return ProductName;
    }

    public long getProductOwnerId() {
        return productOwnerId;
    }

    public long getProviderId() {
        return ProviderId;
    }

    public double getSalesPrice() {
        return SalesPrice;
    }

    public double getSalesPriceOc() {
        return SalesPriceOC;
    }

    /**
     * Looks up the Service through Service.get on every call, with nothing cached, and passes back
     * whatever that lookup returns, including for an unknown id.
     */
    public Service getService() {
        return Service.get(ServiceId);
    }

    public int getServiceId() {
        return ServiceId;
    }

    public String getStatus() {
        return Status;
    }

    public String getTaxIncluded() {
        return TaxIncluded;
    }

    public int getTicketId() {
        return TicketId;
    }

    public long getTicketLogoId() {
        return TicketLogoId;
    }

    public String getUnitName() {
        return UnitName;
    }

    public String getUnitSymbol() {
        return UnitSymbol;
    }

    public String getVatType() {
        return VatType;
    }

    /**
     * True only when HasDTU is non-empty and equals S in either case: "s" or "S" give true, while
     * null, "" or "N" give false. TextUtils.isEmpty catches null before equalsIgnoreCase runs.
     */
    public boolean hasDTU() {
        return !TextUtils.isEmpty(HasDTU) && HasDTU.equalsIgnoreCase("S");
    }

    /**
     * Same test as hasDTU but it matches T instead of S, so "t" gives true and "S" gives false.
     */
    public boolean hasSMS() {
        return !TextUtils.isEmpty(HasSMS) && HasSMS.equalsIgnoreCase("T");
    }

    public void setCategoryId(long categoryId) {
        CategoryId = categoryId;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setCurrencyIdOc(String currencyIdOc) {
        CurrencyIDOC = currencyIdOc;
    }

    public void setCurrencyOc(String currencyOc) {
        CurrencyOC = currencyOc;
    }

    public void setDefaultQuantity(int defaultQuantity) {
        DefaultQuantity = defaultQuantity;
    }

    public void setFees(double fees) { this.fees = fees; }

    public void setGenCode(String genCode) {
        GenCode = genCode;
    }

    public void setHasDTU(String hasDTU) {
        HasDTU = hasDTU;
    }

    public void setHasItems(String hasItems) {
        HasItems = hasItems;
    }

    public void setHasPrice(String hasPrice) {
        HasPrice = hasPrice;
    }

    public void setHasQuantity(String hasQuantity) {
        HasQuantity = hasQuantity;
    }

    public void setHasSMS(String hasSMS) {
        HasSMS = hasSMS;
    }

    public void setHasTransfer(String hasTransfer) {
        HasTransfer = hasTransfer;
    }

    public void setImageExt(String imageExt) {
        ImageExt = imageExt;
    }

    public void setImageGuid(String imageGuid) {
        ImageGuid = imageGuid;
    }

    public void setLogoLastModified(String logoLastModified) {
        LogoLastModified = logoLastModified;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    public void setProductFacePrice(String productFacePrice) {
        ProductFacePrice = productFacePrice;
    }

    public void setProductId(long productId) {
        ProductId = productId;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setProductOwnerId(long productOwnerId) {
        this.productOwnerId = productOwnerId;
    }

    public void setProviderId(long providerId) {
        ProviderId = providerId;
    }

    public void setSalesPrice(double salesPrice) {
        SalesPrice = salesPrice;
    }

    public void setSalesPriceOc(double salesPriceOc) {
        SalesPriceOC = salesPriceOc;
    }

    public void setServiceId(int serviceId) {
        ServiceId = serviceId;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTaxIncluded(String taxIncluded) {
        TaxIncluded = taxIncluded;
    }

    public void setTicketId(int ticketId) {
        TicketId = ticketId;
    }

    public void setTicketLogoId(long ticketLogoId) {
        TicketLogoId = ticketLogoId;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }

    public void setUnitSymbol(String unitSymbol) {
        UnitSymbol = unitSymbol;
    }

    public void setVatType(String vatType) {
        VatType = vatType;
    }

    /**
     * Android finds this public static field by name to rebuild the object. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Creator<CatalogProducts> CREATOR = new Creator<CatalogProducts>() {
        @Override
        public CatalogProducts createFromParcel(Parcel parcel) {
            return new CatalogProducts(parcel);
        }

        @Override
        public CatalogProducts[] newArray(int size) {
            return new CatalogProducts[size];
        }
    };

    /**
     * A Parcel holds no field names, only positions, so the values must be read in the exact
     * sequence writeToParcel writes them. If ProductId 42 is written first as a long, the first
     * readLong returns 42. Swapping two readString lines such as CurrencyIDOC and CurrencyOC would
     * silently exchange their values, and moving a readLong past a readString would shift every
     * later read. Because this is the only constructor, the class has no implicit no-arg
     * constructor.
     */
    public CatalogProducts(Parcel parcel) {
        ProductId = parcel.readLong();
        ProductName = parcel.readString();
        ProviderId = parcel.readLong();
        ProductFacePrice = parcel.readString();
        HasQuantity = parcel.readString();
        HasPrice = parcel.readString();
        HasItems = parcel.readString();
        Status = parcel.readString();
        SalesPrice = parcel.readDouble();
        // fees is read right after SalesPrice to match writeToParcel, so a new field must go at
        // the same position in both methods.
        fees= parcel.readDouble();
        UnitName = parcel.readString();
        UnitSymbol = parcel.readString();
        DefaultQuantity = parcel.readInt();
        TicketId = parcel.readInt();
        HasTransfer = parcel.readString();
        GenCode = parcel.readString();
        TaxIncluded = parcel.readString();
        ServiceId = parcel.readInt();
        HasSMS = parcel.readString();
        HasDTU = parcel.readString();
        VatType = parcel.readString();
        Currency = parcel.readString();
        LogoLastModified = parcel.readString();
        LogoUrl = parcel.readString();
        TicketLogoId = parcel.readLong();
        // From here on the order differs from the field declarations: CategoryId is declared early
        // but read last, and only the parcel order has to match.
        productOwnerId=parcel.readLong();
        SalesPriceOC=parcel.readDouble();
        CurrencyIDOC=parcel.readString();
        CurrencyOC=parcel.readString();
        ImageGuid=parcel.readString();
        ImageExt=parcel.readString();
        CategoryId=parcel.readLong();
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors or
     * other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not consulted. Each field is written with the writer for its type, and this order
     * defines the format the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(ProductId);
        parcel.writeString(ProductName);
        parcel.writeLong(ProviderId);
        parcel.writeString(ProductFacePrice);
        parcel.writeString(HasQuantity);
        parcel.writeString(HasPrice);
        parcel.writeString(HasItems);
        parcel.writeString(Status);
        parcel.writeDouble(SalesPrice);
        parcel.writeDouble(fees);
        parcel.writeString(UnitName);
        parcel.writeString(UnitSymbol);
        parcel.writeInt(DefaultQuantity);
        parcel.writeInt(TicketId);
        parcel.writeString(HasTransfer);
        parcel.writeString(GenCode);
        parcel.writeString(TaxIncluded);
        parcel.writeInt(ServiceId);
        parcel.writeString(HasSMS);
        parcel.writeString(HasDTU);
        parcel.writeString(VatType);
        parcel.writeString(Currency);
        parcel.writeString(LogoLastModified);
        parcel.writeString(LogoUrl);
        parcel.writeLong(TicketLogoId);
        parcel.writeLong(productOwnerId);
        parcel.writeDouble(SalesPriceOC);
        parcel.writeString(CurrencyIDOC);
        parcel.writeString(CurrencyOC);
        parcel.writeString(ImageGuid);
        parcel.writeString(ImageExt);
        parcel.writeLong(CategoryId);
    }
}
