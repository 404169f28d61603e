/*
 * Holds one terminal's store details, feature flags, language, font and ticket-logo settings as a
 * mutable bean whose getters and setters copy values unchanged. No field is validated or derived
 * from another, so int and long fields read 0 and String fields read null until they are set.
 */
package com.telsano.merchant.models;

public class Terminal {

    private String CompanyName;
    /**
     * CurrencyId is held as text even though it is an id, so it is stored and passed on as a
     * String and never parsed here.
     */
    private String CurrencyId;
    /**
     * Each Has* flag is a String, not a boolean; this class does no parsing, so the meaning of the
     * stored text is left to callers.
     */
    private String HasClientDTU;
    private String HasClientTransfer;
    private String HasClientVoucher;
    private String HasStoreDTU;
    private String HasStoreOffline;
    private String HasStoreTransfer;
    private String HasStoreVoucher;
    /**
     * PinCodeSpacing is also text, and no format is imposed on it here.
     */
    private String PinCodeSpacing;
    /**
     * StoreId and TerminalId are primitive longs, so a missing id reads as 0 rather than null.
     */
    private long StoreId;
    private String StoreName;
    private String StoreStreet;
    private String StoreTel;
    /**
     * SyncStatus and SyncTime are both plain Strings; the time is not parsed, so ordering or
     * comparing sync times is left to callers.
     */
    private String SyncStatus;
    private String SyncTime;
    /**
     * TerminalFont is an int passed through unchanged, with no allowed range enforced.
     */
    private int TerminalFont;
    private long TerminalId;
    /**
     * TerminalLanguageId is an int here, while StoreInfo keeps TERMINAL_LANGUAGE_ID as a long.
     * Copying from StoreInfo needs a narrowing cast, and ids above 2147483647 would not fit.
     */
    private int TerminalLanguageId;
    private String TerminalLanguageName;
    private String TerminalName;
    /**
     * TicketLogoId is an int with no check; a terminal whose logo id was never set reports 0.
     */
    private int TicketLogoId;


    public String getCompanyName() {
        return this.CompanyName;
    }

    public String getCurrencyId() {
        return this.CurrencyId;
    }

    public String getHasClientDTU() {
        return this.HasClientDTU;
    }

    public String getHasClientTransfer() {
        return this.HasClientTransfer;
    }

    public String getHasClientVoucher() {
        return this.HasClientVoucher;
    }

    public String getHasStoreDTU() {
        return this.HasStoreDTU;
    }

    public String getHasStoreOffline() {
        return this.HasStoreOffline;
    }

    public String getHasStoreTransfer() {
        return this.HasStoreTransfer;
    }

    public String getHasStoreVoucher() {
        return this.HasStoreVoucher;
    }

    public String getPinCodeSpacing() {
        return this.PinCodeSpacing;
    }

    public long getStoreId() {
        return this.StoreId;
    }

    public String getStoreName() {
        return this.StoreName;
    }

    public String getStoreStreet() {
        return this.StoreStreet;
    }

    public String getStoreTel() {
        return this.StoreTel;
    }

    public String getSyncStatus() {
        return this.SyncStatus;
    }

    public String getSyncTime() {
        return this.SyncTime;
    }

    public int getTerminalFont() {
        return this.TerminalFont;
    }

    public long getTerminalId() {
        return this.TerminalId;
    }

    public int getTerminalLanguageId() {
        return this.TerminalLanguageId;
    }

    public String getTerminalLanguageName() {
        return this.TerminalLanguageName;
    }

    public String getTerminalName() {
        return this.TerminalName;
    }

    public int getTicketLogoId() {
        return this.TicketLogoId;
    }

    public void setCompanyName(String companyName) {
        this.CompanyName = companyName;
    }

    public void setCurrencyId(String currencyId) {
        this.CurrencyId = currencyId;
    }

    public void setHasClientDTU(String hasClientDtu) {
        this.HasClientDTU = hasClientDtu;
    }

    public void setHasClientTransfer(String hasClientTransfer) {
        this.HasClientTransfer = hasClientTransfer;
    }

    public void setHasClientVoucher(String hasClientVoucher) {
        this.HasClientVoucher = hasClientVoucher;
    }

    public void setHasStoreDTU(String hasStoreDtu) {
        this.HasStoreDTU = hasStoreDtu;
    }

    public void setHasStoreOffline(String hasStoreOffline) {
        this.HasStoreOffline = hasStoreOffline;
    }

    public void setHasStoreTransfer(String hasStoreTransfer) {
        this.HasStoreTransfer = hasStoreTransfer;
    }

    public void setHasStoreVoucher(String hasStoreVoucher) {
        this.HasStoreVoucher = hasStoreVoucher;
    }

    public void setPinCodeSpacing(String pinCodeSpacing) {
        this.PinCodeSpacing = pinCodeSpacing;
    }

    public void setStoreId(long storeId) {
        this.StoreId = storeId;
    }

    public void setStoreName(String storeName) {
        this.StoreName = storeName;
    }

    public void setStoreStreet(String storeStreet) {
        this.StoreStreet = storeStreet;
    }

    public void setStoreTel(String storeTel) {
        this.StoreTel = storeTel;
    }

    public void setSyncStatus(String syncStatus) {
        this.SyncStatus = syncStatus;
    }

    public void setSyncTime(String syncTime) {
        this.SyncTime = syncTime;
    }

    public void setTerminalFont(int terminalFont) {
        this.TerminalFont = terminalFont;
    }

    public void setTerminalId(long terminalId) {
        this.TerminalId = terminalId;
    }

    /**
     * Takes an int, so a long language id must be cast before it is passed in.
     */
    public void setTerminalLanguageId(int terminalLanguageId) {
        this.TerminalLanguageId = terminalLanguageId;
    }

    public void setTerminalLanguageName(String terminalLanguageName) {
        this.TerminalLanguageName = terminalLanguageName;
    }

    public void setTerminalName(String terminalName) {
        this.TerminalName = terminalName;
    }

    public void setTicketLogoId(int ticketLogoId) {
        this.TicketLogoId = ticketLogoId;
    }
}
