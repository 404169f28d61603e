/*
 * Describes a product as private fields with matching getters and setters, most of them plain
 * reads and writes. Several yes/no attributes are kept as raw strings; hasDTU and hasSMS turn two
 * of them into booleans, and getService turns the numeric ServiceId into a Service constant
 * through Service.get. Two fields carry Gson SerializedName annotations, which fix their JSON keys
 * whatever the Java field names are.
 */
package com.telsano.merchant.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Product {

	private long ProductId;

	private String ProductName;

	private long ProviderId;

	/**
	 * SalesPrice is a double while ProductFacePrice below is a string, so only SalesPrice can be
	 * used in arithmetic without parsing.
	 */
	private double SalesPrice;

	private String Status;

	private String LogoLastModified;

	private String LogoUrl;

	private String ProductFacePrice;

	/**
	 * Like the other Has... fields this is a raw string; only HasDTU and HasSMS get boolean
	 * helpers below, so callers interpret the rest themselves.
	 */
	private String HasQuantity;

	private String HasPrice;

	private String Currency;

	private String HasTransfer;

	private String TaxIncluded;

	private int DefaultQuantity;

	private int ServiceId;

	private String HasSMS;

	private int TicketId;

	private long TicketLogoId;

	private String HasItems;

	private String UnitSymbol;

	private String UnitName;

	private String HasDTU;

	private String GenCode;
	
	/**
	 * Gson reads and writes this field under the key "VATType" because of the annotation, not
	 * under the field name.
	 */
	@SerializedName("VATType")
	private String vatType;

	/**
	 * Filled from the JSON key "Product_Owner_Id"; being a primitive long, it stays 0 when that
	 * key is absent.
	 */
	@SerializedName("Product_Owner_Id")
	private long productOwnerId;

	/**
	 * Empty no-argument constructor, which Gson can call when building products from JSON, leaving
	 * absent keys at their Java defaults of 0 or null.
	 */
	public Product(){

	}

	/*
	 *   GETTER
	 *
	 */

	public String getCurrency() {
		return Currency;
	}

	public int getDefaultQuantity() {
		return DefaultQuantity;
	}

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

	/**
	 * Looks the stored ServiceId up through Service.get, so an id with no matching constant yields
	 * null and callers must check for it; for example, a product whose ServiceId was never set
	 * keeps 0, which matches none of 1, 3, 12, 18 or 42.
	 */
	public Service getService() {
		return Service.get(this.ServiceId);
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
		return vatType;
	}

	/**
	 * @return TRUE if this product has a DTU, FALSE otherwise.
	 */
	public boolean hasDTU() {
		// True only when HasDTU is non-empty and equals "T" ignoring case, so "t" also counts,
		// while null, "" or any other text give false; TextUtils.isEmpty runs first and treats
		// null as empty, so a null field never reaches equalsIgnoreCase.
		return !TextUtils.isEmpty(HasDTU) && HasDTU.equalsIgnoreCase("T");
	}

	/**
	 * @return TRUE if this product has SMS, FALSE otherwise.
	 */
	public boolean hasSMS() {
		// Same rule as hasDTU applied to HasSMS: "T" or "t" give true, and anything else, null
		// included, gives false.
		return !TextUtils.isEmpty(HasSMS) && HasSMS.equalsIgnoreCase("T");
	}

	/*
	 *   SETTER
	 *
	 */

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public void setDefaultQuantity(int defaultQuantity) {
		DefaultQuantity = defaultQuantity;
	}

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

	public void setProductOwnerId(long productOwnerID) {
		productOwnerId = productOwnerID;
	}

	public void setProviderId(long providerId) {
		ProviderId = providerId;
	}

	public void setSalesPrice(double salesPrice) {
		SalesPrice = salesPrice;
	}

	/**
	 * Only the id is stored; getService resolves it again on every call, so there is no cached
	 * Service to keep in step with it.
	 */
	public void setServiceId(int serviceId) {
		this.ServiceId = serviceId;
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
		this.vatType = vatType;
	}


}
