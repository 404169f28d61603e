/*
 * Plain public-field holder for a product's detail data, covering pricing, quantity limits,
 * shipping, coupon, stock and display-currency values. It has no methods and no @SerializedName
 * annotations, so Gson with default settings matches JSON keys to these exact names, including
 * case. Unlike Product it does not implement Parcelable, so it cannot go into an Intent or Bundle
 * as a Parcelable.
 */
package com.quadatro.viva.model;

public class ProductDetails {

    public long STORE ;

    public long PRODUCT_ID ;

    public String STORE_NAME ;

    public String PRODUCT_NAME ;

    public long CATEGORY_ID ;

    public double SALES_PRICE ;

    public int EST_PACK_HRS;

    public int EST_SHIP_HRS;

    /**
     * FACE_PRICE is a String while the other price fields are doubles, so callers must parse it
     * before any arithmetic.
     */
    public String FACE_PRICE ;

    public double ACCOUNT_PRICE ;

    public String PRODUCT_DESCRIPTION;

    public int DISCOUNT ;

    public long PRODUCT_STOCK_ID ;

    public String PROD_ADDITIONAL_OBJECT_GUID ;

    public double BULK_MIN_QTY ;

    public double BULK_MAX_QTY ;

    /**
     * MAX_Q and MIN_Q are doubles, like QUANTITY and STEP_Q, so quantities here may be fractional.
     */
    public double MAX_Q ;

    public double MIN_Q ;

    public String PRODUCT_OVERVIEW;

    public double ADDITIONAL_PRICE;

    public String ROUTE_NAME;

    public String CATEGORY;

    public int POINT;

    public int SERVICE_ID ;

    public String PRODUCT_SPECS;

    public String PRODUCT_SPECS_ID;

    public int SPEC_SET_INDEX ;

    public String ADDED_DATE;

    public String OFFER_START_DATE;

    public String OFFER_END_DATE ;

    public int FEEDBACK_REQ_NB ;

    public double FEEDBACK_RATE ;

    public int ERROR_ID ;

    public long SHIPPING_TYPE_ID ;

    public long COUPON_ACCOUNT_ID ;

    public String COUPON_CAPTION;

    public double COUPON_AMOUNT ;

    /**
     * HAS_CRAZY_OFFER and COUPONS are plain Strings rather than a boolean and a list, so any flag
     * or list structure is left to the caller to parse.
     */
    public String HAS_CRAZY_OFFER;

    public String COUPONS;

    public double PRODUCT_VAT ;

    public double QUANTITY ;

    public double STEP_Q ;

    public double FEES ;

    public double WEIGHT ;

    public double SHIP_COST ;

    public double TOTAL_PRICE ;

    public double VAT_VALUE ;

    public double TTC ;

    public String UNIT_NAME ;

    public int PRECISION ;

    public double AVAILABLE_STOCK_PERCENTAGE ;

    public int AVAILABLE_STOCK ;

    public String CURRENCY_ABBREVIATION;

    public int HighlightedCategoryId;

    public String LogoUrl;

    public String LogoModifiedAt;

    public long DefaultBranchId;
    

    /**
     * Nothing in this class converts TTC or ACCOUNT_PRICE into these display-currency values, so
     * both forms have to be supplied.
     */
    public double TTC_DisplayCurrency ;

    public double ACCOUNT_PRICE_DisplayCurrency ;
    
}
