/*
 * Carries store and terminal settings, plus a response code and message, as a mutable bean whose
 * getters and setters copy values in and out unchanged. Three fields each have two accessor names:
 * CONTACT_MOBILE through getCONTACT_MOBILE and getContact_mobile, STORE_ID through getSTORE_ID and
 * getStoreId, and STORE_NAME through getSTORE_NAME and getStoreName. A write through either name
 * is therefore seen through both. Nothing is computed or validated, so numeric fields read 0 and
 * String fields read null until they are set.
 */
package com.telsano.merchant.models;

public class StoreInfo {
    private String COMPANY_NAME;
    private String CONTACT_MOBILE;
    private String CURRENCY_ABREVIATION;
    /**
     * The HAS_* feature flags are Strings rather than booleans, and this class never parses them,
     * so each caller decides which stored text counts as enabled.
     */
    private String HAS_CLIENT_DTU;
    private String HAS_CLIENT_TRANSFER;
    private String HAS_CLIENT_VOUCHER;
    private String HAS_STORE_DTU;
    private String HAS_STORE_OFFLINE;
    private String HAS_STORE_TRANSFER;
    private String HAS_STORE_VOUCHER;
    /**
     * PARENT_STORE_ID is a primitive long, so an unset value reads as 0 rather than null and
     * cannot be told apart from an explicit 0.
     */
    private long PARENT_STORE_ID;
    private String REFERENCE_NUMBER;
    /**
     * responseCode and responseMessage sit beside the store data in the same object; nothing here
     * links them to it or clears the store fields when a code is set.
     */
    private int responseCode;
    private String responseMessage;
    private long STORE_ID;
    private String STORE_NAME;
    private String STORE_NAME_LANG1;
    private String STORE_NAME_LANG2;
    private String STORE_STREET;
    private String STORE_TEL;
    private String SYNC_STATUS;
    private String SYNC_TIME;
    /**
     * TERMINAL_FONT is an int and TERMINAL_LANGUAGE_ID a long; neither is range-checked, so any
     * value set is returned as is.
     */
    private int TERMINAL_FONT;
    private long TERMINAL_ID;
    private long TERMINAL_LANGUAGE_ID;
    private String TERMINAL_LANGUAGE_NAME;
    private String TERMINAL_NAME;
    private String TERMINAL_REFERENCE;
    /**
     * A long holds no leading zeros, so a registration number written as 00123 can only be stored
     * and returned as 123.
     */
    private long VAT_REGISTRATION_NB;
    /**
     * VAT_VALUE is a plain double with no rounding and no unit enforced, so whatever value the
     * setter receives is what the getter returns.
     */
    private double VAT_VALUE;

    public String getCOMPANY_NAME() {
        return this.COMPANY_NAME;
    }

    public String getCONTACT_MOBILE() {
        return this.CONTACT_MOBILE;
    }

    public String getCURRENCY_ABREVIATION() {
        return this.CURRENCY_ABREVIATION;
    }

    /**
     * Second getter for CONTACT_MOBILE; it returns the same field as getCONTACT_MOBILE, so the two
     * can never disagree.
     */
    public String getContact_mobile() {
        return this.CONTACT_MOBILE;
    }

    public String getHAS_CLIENT_DTU() {
        return this.HAS_CLIENT_DTU;
    }

    public String getHAS_CLIENT_TRANSFER() {
        return this.HAS_CLIENT_TRANSFER;
    }

    public String getHAS_CLIENT_VOUCHER() {
        return this.HAS_CLIENT_VOUCHER;
    }

    public String getHAS_STORE_DTU() {
        return this.HAS_STORE_DTU;
    }

    public String getHAS_STORE_OFFLINE() {
        return this.HAS_STORE_OFFLINE;
    }

    public String getHAS_STORE_TRANSFER() {
        return this.HAS_STORE_TRANSFER;
    }

    public String getHAS_STORE_VOUCHER() {
        return this.HAS_STORE_VOUCHER;
    }

    public long getPARENT_STORE_ID() {
        return this.PARENT_STORE_ID;
    }

    public String getREFERENCE_NUMBER() {
        return this.REFERENCE_NUMBER;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getResponseMessage() {
        return this.responseMessage;
    }

    public long getSTORE_ID() {
        return this.STORE_ID;
    }

    public String getSTORE_NAME() {
        return this.STORE_NAME;
    }

    public String getSTORE_NAME_LANG1() {
        return this.STORE_NAME_LANG1;
    }

    public String getSTORE_NAME_LANG2() {
        return this.STORE_NAME_LANG2;
    }

    public String getSTORE_STREET() {
        return this.STORE_STREET;
    }

    public String getSTORE_TEL() {
        return this.STORE_TEL;
    }

    public String getSYNC_STATUS() {
        return this.SYNC_STATUS;
    }

    public String getSYNC_TIME() {
        return this.SYNC_TIME;
    }

    /**
     * Reads the same STORE_ID field as getSTORE_ID, so both setStoreId and setSTORE_ID change what
     * it returns.
     */
    public long getStoreId() {
        return this.STORE_ID;
    }

    /**
     * Reads the same field as getSTORE_NAME; setStoreName and setSTORE_NAME both write it, and the
     * last write wins.
     */
    public String getStoreName() {
        return this.STORE_NAME;
    }

    public int getTERMINAL_FONT() {
        return this.TERMINAL_FONT;
    }

    public long getTERMINAL_ID() {
        return this.TERMINAL_ID;
    }

    public long getTERMINAL_LANGUAGE_ID() {
        return this.TERMINAL_LANGUAGE_ID;
    }

    public String getTERMINAL_LANGUAGE_NAME() {
        return this.TERMINAL_LANGUAGE_NAME;
    }

    public String getTERMINAL_NAME() {
        return this.TERMINAL_NAME;
    }

    public String getTERMINAL_REFERENCE() {
        return this.TERMINAL_REFERENCE;
    }

    public long getVAT_REGISTRATION_NB() {
        return this.VAT_REGISTRATION_NB;
    }

    public double getVAT_VALUE() {
        return this.VAT_VALUE;
    }

    public void setCOMPANY_NAME(String companyName) {
        this.COMPANY_NAME = companyName;
    }

    public void setCONTACT_MOBILE(String contactMobile) {
        this.CONTACT_MOBILE = contactMobile;
    }

    public void setCURRENCY_ABREVIATION(String currencyAbbreviation) {
        this.CURRENCY_ABREVIATION = currencyAbbreviation;
    }

    /**
     * Writes the same CONTACT_MOBILE field as setCONTACT_MOBILE, so whichever of the two runs last
     * decides the value both getters return.
     */
    public void setContact_mobile(String contactMobile) {
        this.CONTACT_MOBILE = contactMobile;
    }

    public void setHAS_CLIENT_DTU(String hasClientDtu) {
        this.HAS_CLIENT_DTU = hasClientDtu;
    }

    public void setHAS_CLIENT_TRANSFER(String hasClientTransfer) {
        this.HAS_CLIENT_TRANSFER = hasClientTransfer;
    }

    public void setHAS_CLIENT_VOUCHER(String hasClientVoucher) {
        this.HAS_CLIENT_VOUCHER = hasClientVoucher;
    }

    public void setHAS_STORE_DTU(String hasStoreDtu) {
        this.HAS_STORE_DTU = hasStoreDtu;
    }

    public void setHAS_STORE_OFFLINE(String hasStoreOffline) {
        this.HAS_STORE_OFFLINE = hasStoreOffline;
    }

    public void setHAS_STORE_TRANSFER(String hasStoreTransfer) {
        this.HAS_STORE_TRANSFER = hasStoreTransfer;
    }

    public void setHAS_STORE_VOUCHER(String hasStoreVoucher) {
        this.HAS_STORE_VOUCHER = hasStoreVoucher;
    }

    public void setPARENT_STORE_ID(long parentStoreId) {
        this.PARENT_STORE_ID = parentStoreId;
    }

    public void setREFERENCE_NUMBER(String referenceNumber) {
        this.REFERENCE_NUMBER = referenceNumber;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setSTORE_ID(long storeId) {
        this.STORE_ID = storeId;
    }

    public void setSTORE_NAME(String storeName) {
        this.STORE_NAME = storeName;
    }

    public void setSTORE_NAME_LANG1(String storeNameLang1) {
        this.STORE_NAME_LANG1 = storeNameLang1;
    }

    public void setSTORE_NAME_LANG2(String storeNameLang2) {
        this.STORE_NAME_LANG2 = storeNameLang2;
    }

    public void setSTORE_STREET(String storeStreet) {
        this.STORE_STREET = storeStreet;
    }

    public void setSTORE_TEL(String storeTel) {
        this.STORE_TEL = storeTel;
    }

    public void setSYNC_STATUS(String syncStatus) {
        this.SYNC_STATUS = syncStatus;
    }

    public void setSYNC_TIME(String syncTime) {
        this.SYNC_TIME = syncTime;
    }

    /**
     * Does the same as setSTORE_ID: both write STORE_ID, so calling both leaves the later value in
     * place.
     */
    public void setStoreId(long storeId) {
        this.STORE_ID = storeId;
    }

    /**
     * Does the same as setSTORE_NAME, overwriting the shared STORE_NAME field.
     */
    public void setStoreName(String storeName) {
        this.STORE_NAME = storeName;
    }

    public void setTERMINAL_FONT(int terminalFont) {
        this.TERMINAL_FONT = terminalFont;
    }

    public void setTERMINAL_ID(long terminalId) {
        this.TERMINAL_ID = terminalId;
    }

    public void setTERMINAL_LANGUAGE_ID(long terminalLanguageId) {
        this.TERMINAL_LANGUAGE_ID = terminalLanguageId;
    }

    public void setTERMINAL_LANGUAGE_NAME(String terminalLanguageName) {
        this.TERMINAL_LANGUAGE_NAME = terminalLanguageName;
    }

    public void setTERMINAL_NAME(String terminalName) {
        this.TERMINAL_NAME = terminalName;
    }

    public void setTERMINAL_REFERENCE(String terminalReference) {
        this.TERMINAL_REFERENCE = terminalReference;
    }

    public void setVAT_REGISTRATION_NB(long vatRegistrationNb) {
        this.VAT_REGISTRATION_NB = vatRegistrationNb;
    }

    public void setVAT_VALUE(double vatValue) {
        this.VAT_VALUE = vatValue;
    }
}
