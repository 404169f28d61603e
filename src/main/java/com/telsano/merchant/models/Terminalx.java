/*
 * Holds a second, smaller view of the same terminal and store details as a plain data object of
 * private fields with one getter and setter each. It carries no Gson annotations, so under default
 * naming each JSON key must match a field name exactly, and several of those spellings differ from
 * the matching fields in TerminalInfo. Values are only stored and returned, with nothing validated
 * or converted.
 */
package com.telsano.merchant.models;

/**
 * No constructor is declared, so String fields start as null and the long and int fields as 0
 * until set.
 */
public class Terminalx {
    private String CompanyName;
    private String Currency;
    private String CurrencyId;
    /**
     * Unlike the Boolean flags of TerminalInfo, these capability flags are strings, so callers
     * must interpret the text themselves, and null means the key was absent or never set.
     */
    private String HasClientDTU;
    private String HasClientTransfer;
    private String HasClientVoucher;
    private String HasStoreDTU;
    private String HasStoreOffline;
    private String HasStoreTransfer;
    private String HasStoreVoucher;
    /**
     * ParentStoreID keeps the capital ID suffix while StoreId and TerminalId below use Id, and
     * under default naming each spelling is its own JSON key, so the casings cannot be unified
     * without changing the wire format.
     */
    private long ParentStoreID;
    private String PinCodeSpacing;
    private long StoreId;
    private String StoreName;
    private String StoreStreet;
    /**
     * The store telephone is held as StoreTel here, where TerminalInfo uses StoreTelephone, so the
     * same data is read from a different JSON key.
     */
    private String StoreTel;
    private String SyncStatus;
    private String SyncTime;
    /**
     * TerminalFont, TerminalLanguageId and TicketLogoId are primitive int, so an absent key gives
     * 0, which callers cannot distinguish from a real 0.
     */
    private int TerminalFont;
    private long TerminalId;
    private int TerminalLanguageId;
    /**
     * TerminalLanguageName travels next to TerminalLanguageId, and nothing here checks that the
     * two agree.
     */
    private String TerminalLanguageName;
    private String TerminalName;
    private int TicketLogoId;

    public String getCompanyName() {
        return CompanyName;
    }

    public String getCurrency() {
        return Currency;
    }

    public String getCurrencyId() {
        return CurrencyId;
    }

    public String getHasClientDTU() {
        return HasClientDTU;
    }

    public String getHasClientTransfer() {
        return HasClientTransfer;
    }

    public String getHasClientVoucher() {
        return HasClientVoucher;
    }

    public String getHasStoreDTU() {
        return HasStoreDTU;
    }

    public String getHasStoreOffline() {
        return HasStoreOffline;
    }

    public String getHasStoreTransfer() {
        return HasStoreTransfer;
    }

    public String getHasStoreVoucher() {
        return HasStoreVoucher;
    }

    public long getParentStoreID() {
        return ParentStoreID;
    }

    public String getPinCodeSpacing() {
        return PinCodeSpacing;
    }

    public long getStoreId() {
        return StoreId;
    }

    public String getStoreName() {
        return StoreName;
    }

    public String getStoreStreet() {
        return StoreStreet;
    }

    public String getStoreTel() {
        return StoreTel;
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

    public long getTerminalId() {
        return TerminalId;
    }

    public int getTerminalLanguageId() {
        return TerminalLanguageId;
    }

    public String getTerminalLanguageName() {
        return TerminalLanguageName;
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public int getTicketLogoId() {
        return TicketLogoId;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setCurrencyId(String currencyId) {
        CurrencyId = currencyId;
    }

    public void setHasClientDTU(String hasClientDTU) {
        HasClientDTU = hasClientDTU;
    }

    public void setHasClientTransfer(String hasClientTransfer) {
        HasClientTransfer = hasClientTransfer;
    }

    public void setHasClientVoucher(String hasClientVoucher) {
        HasClientVoucher = hasClientVoucher;
    }

    public void setHasStoreDTU(String hasStoreDTU) {
        HasStoreDTU = hasStoreDTU;
    }

    public void setHasStoreOffline(String hasStoreOffline) {
        HasStoreOffline = hasStoreOffline;
    }

    public void setHasStoreTransfer(String hasStoreTransfer) {
        HasStoreTransfer = hasStoreTransfer;
    }

    public void setHasStoreVoucher(String hasStoreVoucher) {
        HasStoreVoucher = hasStoreVoucher;
    }

    public void setParentStoreID(long parentStoreID) {
        ParentStoreID = parentStoreID;
    }

    public void setPinCodeSpacing(String pinCodeSpacing) {
        PinCodeSpacing = pinCodeSpacing;
    }

    public void setStoreId(long storeId) {
        StoreId = storeId;
    }

    public void setStoreName(String storeName) {
        StoreName = storeName;
    }

    public void setStoreStreet(String storeStreet) {
        StoreStreet = storeStreet;
    }

    public void setStoreTel(String storeTel) {
        StoreTel = storeTel;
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
        TerminalId = terminalId;
    }

    public void setTerminalLanguageId(int terminalLanguageId) {
        TerminalLanguageId = terminalLanguageId;
    }

    public void setTerminalLanguageName(String terminalLanguageName) {
        TerminalLanguageName = terminalLanguageName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }

    public void setTicketLogoId(int ticketLogoId) {
        TicketLogoId = ticketLogoId;
    }
}
