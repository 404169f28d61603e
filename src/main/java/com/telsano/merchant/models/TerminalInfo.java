/*
 * Holds the description of a terminal and its store as a plain data object, with one private field
 * per value and a getter and setter for each. Gson fills and writes it through the fields
 * themselves, not through the accessors. The four @SerializedName annotations fix the JSON keys
 * for the store-name and VAT fields, while under Gson's default naming every other field is
 * matched by its exact spelling. The flag fields are Boolean wrappers and the identifiers are
 * primitive long or int, which decides what an object holds when a key is missing.
 */
package com.telsano.merchant.models;

import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so the implicit no-argument one is used. Every field starts as null,
 * or 0 for the long and int fields, until a setter or Gson assigns it.
 */
public class TerminalInfo {
    /**
     * Field names start with a capital letter because, with no annotation, Gson uses the field
     * name itself as the JSON key, so renaming a field silently changes which key it reads and
     * writes.
     */
    private String CompanyName;
    private String ContactMobile;
    private String ContactTelephone;
    private String Currency;
    private String CurrencyAbreviation;
    private String CurrencyId;
    /**
     * The flags from here to IsStoreOwner are Boolean objects, so a key absent from the JSON
     * leaves them null. Using one directly in an if or a && unboxes it and throws
     * NullPointerException, so compare with Boolean.TRUE.equals(...) when a missing flag must
     * count as false.
     */
    private Boolean HasClientDTU;
    private Boolean HasClientTransfer;
    private Boolean HasClientVoucher;
    private Boolean HasStoreDTU;
    private Boolean HasStoreOffline;
    private Boolean HasStoreTransfer;
    private Boolean HasStoreVoucher;
    private Boolean IsDirectCollect;
    private Boolean IsSalesman;
    private Boolean IsSalesmanSupervisor;
    private Boolean IsStoreOwner;
    /**
     * Primitive long, so a missing key reads as 0 rather than null and cannot be told apart from
     * an explicit 0.
     */
    private long ParentStoreID;
    private String PinCodeSpacing;
    private String ReferenceNumber;
    private long StoreID;
    private String StoreName;
    /**
     * The annotation binds this field to the key StoreNameLang1, without the underscore, while the
     * Java name and the accessor names keep the underscore and do not affect the JSON.
     */
    @SerializedName("StoreNameLang1")
    private String StoreName_Lang1;
    @SerializedName("StoreNameLang2")
    private String StoreName_Lang2;
    private String StoreStreet;
    private String StoreTelephone;
    private String SyncStatus;
    private String SyncTime;
    private int TerminalFont;
    private long TerminalID;
    private int TerminalLanguageID;
    private String TerminalLanguageName;
    private String TerminalName;
    private String TerminalReference;
    private int TicketLogoId;
    /**
     * VAT values arrive under keys with an underscore and capitals, VAT_RegistrationNumber and
     * VAT_Value, which these annotations map onto camel-case fields.
     */
    @SerializedName("VAT_RegistrationNumber")
    private String VatRegistrationNumber;
    @SerializedName("VAT_Value")
    private String VatValue;
    private long VendorID;

    public String getCompanyName() {
        return CompanyName;
    }

    public String getContactMobile() {
        return ContactMobile;
    }

    public String getContactTelephone() {
        return ContactTelephone;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getCurrencyAbreviation() {
        return CurrencyAbreviation;
    }

    public String getCurrencyId() {
        return CurrencyId;
    }

    /**
     * The accessor name drops the Is prefix of the field IsDirectCollect, but the JSON key still
     * follows the field name.
     */
    public Boolean getDirectCollect() {
        return IsDirectCollect;
    }

    public Boolean getHasClientDTU() {
        return HasClientDTU;
    }

    public Boolean getHasClientTransfer() {
        return HasClientTransfer;
    }

    public Boolean getHasClientVoucher() {
        return HasClientVoucher;
    }

    public Boolean getHasStoreDTU() {
        return HasStoreDTU;
    }

    public Boolean getHasStoreOffline() {
        return HasStoreOffline;
    }

    public Boolean getHasStoreTransfer() {
        return HasStoreTransfer;
    }

    public Boolean getHasStoreVoucher() {
        return HasStoreVoucher;
    }

    public Boolean getIsSalesman() {
        return IsSalesman;
    }

    public Boolean getIsSalesmanSupervisor() {
        return IsSalesmanSupervisor;
    }

    public Boolean getIsStoreOwner() {
        return IsStoreOwner;
    }

    public long getParentStoreID() {
        return ParentStoreID;
    }

    public String getPinCodeSpacing() {
        return PinCodeSpacing;
    }

    public String getReferenceNumber() {
        return ReferenceNumber;
    }

    /**
     * Returns the field StoreID, whose suffix the accessor spells Id while the field and its JSON
     * key spell it ID.
     */
    public long getStoreId() {
        return StoreID;
    }

    public String getStoreName() {
        return StoreName;
    }

    public String getStoreName_Lang1() {
        return StoreName_Lang1;
    }

    public String getStoreName_Lang2() {
        return StoreName_Lang2;
    }

    public String getStoreStreet() {
        return StoreStreet;
    }

    /**
     * Returns StoreTelephone under the shorter accessor name StoreTel, which is also the field
     * name used by Terminalx.
     */
    public String getStoreTel() {
        return StoreTelephone;
    }

    public String getSyncStatus() {
        return SyncStatus;
    }

    public String getSyncTime() {
        return SyncTime;
    }

    public int getTerminalFont() {
        return TerminalFont;
    }

    /**
     * Returns TerminalID, and under default Gson naming the JSON key is TerminalID, not
     * TerminalId.
     */
    public long getTerminalId() {
        return TerminalID;
    }

    public int getTerminalLanguageId() {
        return TerminalLanguageID;
    }

    public String getTerminalLanguageName() {
        return TerminalLanguageName;
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public String getTerminalReference() {
        return TerminalReference;
    }

    public int getTicketLogoId() {
        return TicketLogoId;
    }

    public String getVatRegistrationNumber() {
        return VatRegistrationNumber;
    }

    public String getVatValue() {
        return VatValue;
    }

    public long getVendorID() {
        return VendorID;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setContactMobile(String contactMobile) {
        ContactMobile = contactMobile;
    }

    public void setContactTelephone(String contactTelephone) {
        ContactTelephone = contactTelephone;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setCurrencyAbreviation(String currencyAbreviation) {
        CurrencyAbreviation = currencyAbreviation;
    }

    public void setCurrencyId(String currencyId) {
        CurrencyId = currencyId;
    }

    public void setDirectCollect(Boolean directCollect) {
        IsDirectCollect = directCollect;
    }

    public void setHasClientDTU(Boolean hasClientDTU) {
        HasClientDTU = hasClientDTU;
    }

    public void setHasClientTransfer(Boolean hasClientTransfer) {
        HasClientTransfer = hasClientTransfer;
    }

    public void setHasClientVoucher(Boolean hasClientVoucher) {
        HasClientVoucher = hasClientVoucher;
    }

    public void setHasStoreDTU(Boolean hasStoreDTU) {
        HasStoreDTU = hasStoreDTU;
    }

    public void setHasStoreOffline(Boolean hasStoreOffline) {
        HasStoreOffline = hasStoreOffline;
    }

    public void setHasStoreTransfer(Boolean hasStoreTransfer) {
        HasStoreTransfer = hasStoreTransfer;
    }

    public void setHasStoreVoucher(Boolean hasStoreVoucher) {
        HasStoreVoucher = hasStoreVoucher;
    }

    public void setIsSalesman(Boolean isSalesman) {
        IsSalesman = isSalesman;
    }

    public void setIsSalesmanSupervisor(Boolean isSalesmanSupervisor) {
        IsSalesmanSupervisor = isSalesmanSupervisor;
    }

    public void setIsStoreOwner(Boolean isStoreOwner) {
        IsStoreOwner = isStoreOwner;
    }

    public void setParentStoreID(long parentStoreID) {
        ParentStoreID = parentStoreID;
    }

    public void setPinCodeSpacing(String pinCodeSpacing) {
        PinCodeSpacing = pinCodeSpacing;
    }

    public void setReferenceNumber(String referenceNumber) {
        ReferenceNumber = referenceNumber;
    }

    public void setStoreId(long storeId) {
        StoreID = storeId;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public void setStoreName_Lang1(String storeName_Lang1) {
        StoreName_Lang1 = storeName_Lang1;
    }

    public void setStoreName_Lang2(String storeName_Lang2) {
        StoreName_Lang2 = storeName_Lang2;
    }

    public void setStoreStreet(String storeStreet) {
        StoreStreet = storeStreet;
    }

    public void setStoreTel(String storeTel) {
        StoreTelephone = storeTel;
    }

    public void setSyncStatus(String syncStatus) {
        SyncStatus = syncStatus;
    }

    public void setSyncTime(String syncTime) {
        SyncTime = syncTime;
    }

    public void setTerminalFont(int terminalFont) {
        TerminalFont = terminalFont;
    }

    public void setTerminalId(long terminalId) {
        TerminalID = terminalId;
    }

    public void setTerminalLanguageId(int terminalLanguageId) {
        TerminalLanguageID = terminalLanguageId;
    }

    public void setTerminalLanguageName(String terminalLanguageName) {
        TerminalLanguageName = terminalLanguageName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }

    public void setTerminalReference(String terminalReference) {
        TerminalReference = terminalReference;
    }

    public void setTicketLogoId(int ticketLogoId) {
        TicketLogoId = ticketLogoId;
    }

    public void setVatRegistrationNumber(String vatRegistrationNumber) {
        VatRegistrationNumber = vatRegistrationNumber;
    }

    public void setVatValue(String vatValue) {
        VatValue = vatValue;
    }

    public void setVendorID(long vendorID) {
        VendorID = vendorID;
    }

}
