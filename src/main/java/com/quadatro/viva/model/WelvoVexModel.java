/*
 * Collects the JSON shapes for wallet, auth, gift, receipt, profile and identity-validation
 * payloads as static nested classes. A field with @SerializedName maps to the quoted key, and a
 * field without it uses its own name as the key, which is why several fields are named in upper or
 * mixed case. Primitive fields read as 0 or false when a key is missing, and boxed ones read as
 * null. The request classes that declare constructors set every field at creation.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.objects.DateTimeParser;

import java.util.List;

/**
 * Holder for static nested request and response types, which are created directly, e.g. new
 * WelvoVexModel.CardNumberRequest().
 */
public class WelvoVexModel {

    /**
     * Sends one string under ScannedCode, while CardNumberResponse below reads one string under
     * CardNumber.
     */
    public static class CardNumberRequest{
        @SerializedName("ScannedCode")
        public String scannedCode;
    }

    public static class CardNumberResponse{
        @SerializedName("CardNumber")
        public String cardNumber;

        public String getCardNumber() {
            return cardNumber;
        }
    }
    public static class AuthResponse {

        @SerializedName("LiveID")
        private long liveID;
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("token_type")
        private String tokenType;
        /**
         * expiresIn is a primitive long, so a response without expires_in reads as 0.
         */
        @SerializedName("expires_in")
        private long expiresIn;
        @SerializedName("VIVAToken")
        private String vivaToken;
        /**
         * issued and expires stay raw strings, and nothing here parses them into dates.
         */
        @SerializedName(".issued")
        private String issued;
        @SerializedName(".expires")
        private String expires;

        public String getAccessToken() {
            return accessToken;
        }

        public long getLiveID() {
            return liveID;
        }

        public String getTokenType() {
            return tokenType;
        }

        public long getExpiresIn() {
            return expiresIn;
        }

        public String getVivaToken() {
            return vivaToken;
        }

        public String getIssued() {
            return issued;
        }

        public String getExpires() {
            return expires;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setLiveID(long liveID) {
            this.liveID = liveID;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }

        public void setExpiresIn(long expiresIn) {
            this.expiresIn = expiresIn;
        }

        public void setVivaToken(String vivaToken) {
            this.vivaToken = vivaToken;
        }

        public void setIssued(String issued) {
            this.issued = issued;
        }

        public void setExpires(String expires) {
            this.expires = expires;
        }
    }

    /**
     * welvoVexID is primitive, so it is always written and is 0 if never set.
     */
    public static class AddWalletRequest{
        @SerializedName("WelvoVexID")
        private long welvoVexID;

        @SerializedName("Token")
        private String token;
        /**
         * This key is lower-case, unlike WelvoVexID and Token, and the JSON must use exactly this
         * spelling.
         */
        @SerializedName("identification")
        private Identification identification;

        public long getWelvoVexID() {
            return welvoVexID;
        }

        public String getToken() {
            return token;
        }

        public void setWelvoVexID(long welvoVexID) {
            this.welvoVexID = welvoVexID;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public Identification getIdentification() {
            return identification;
        }

        public void setIdentification(Identification identification) {
            this.identification = identification;
        }
    }

    public static class GiftDetails {

        @SerializedName("Id")
        private long id;

        @SerializedName("status")
        private char status;

        /**
         * storeId and isValid are boxed, so unlike id and status they read as null when absent.
         */
        @SerializedName("storeId")
        private Long storeId;

        @SerializedName("IsValid")
        private Character isValid;

        @SerializedName("icon")
        private String icon;
        @SerializedName("code")
        private String code;

        @SerializedName("description")
        private String description;

        /**
         * Three parallel text variants (plain, lang1 and lang2) exist for both name and
         * description; the caller chooses one, and nothing here falls back between them.
         */
        @SerializedName("description_lang1")
        private String descriptionLang1;

        @SerializedName("description_lang2")
        private String descriptionLang2;

        @SerializedName("name")
        private String name;
        @SerializedName("name_lang1")
        private String nameLang1;
        @SerializedName("name_lang2")
        private String nameLang2;
        /**
         * pointsAmount and price are primitive doubles that read as 0.0 when absent, so a missing
         * price looks the same as a price of zero.
         */
        @SerializedName("points_amount")
        private double pointsAmount;
        @SerializedName("price")
        private double price;

        public String getName() {
            return name;
        }

        public String getNameLang1() {
            return nameLang1;
        }

        public String getNameLang2() {
            return nameLang2;
        }

        public double getPointsAmount() {
            return pointsAmount;
        }

        public double getPrice() {
            return price;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setStatus(char status) {
            this.status = status;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNameLang1(String nameLang1) {
            this.nameLang1 = nameLang1;
        }

        public void setNameLang2(String nameLang2) {
            this.nameLang2 = nameLang2;
        }

        public void setPointsAmount(double pointsAmount) {
            this.pointsAmount = pointsAmount;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public String getDescription() {
            return description;
        }

        public String getDescriptionLang1() {
            return descriptionLang1;
        }

        public String getDescriptionLang2() {
            return descriptionLang2;
        }

        public String getIcon() {
            return icon;
        }

        public String getCode() {
            return code;
        }

        public long getId() {
            return id;
        }

        public char getStatus() {
            return status;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDescriptionLang1(String descriptionLang1) {
            this.descriptionLang1 = descriptionLang1;
        }

        public void setDescriptionLang2(String descriptionLang2) {
            this.descriptionLang2 = descriptionLang2;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Long getStoreId() {
            return storeId;
        }

        public void setStoreId(Long storeId) {
            this.storeId = storeId;
        }

        public Character getIsValid() {
            return isValid;
        }

        public void setIsValid(Character isValid) {
            this.isValid = isValid;
        }
    }

    /**
     * With getters but no setters, instances are filled by deserialization and callers can only
     * read them; TRANS_DATETIME stays a string.
     */
    public static class WalletTransactionsReport{
        @SerializedName("TRANS_DATETIME")
        private String transDateTime;
        @SerializedName("TYPE")
        private String type;
        @SerializedName("AMOUNT")
        private double amount;
        @SerializedName("SERVICE")
        private String service;

        public String getTransDateTime() {
            return transDateTime;
        }

        public String getType() {
            return type;
        }

        public double getAmount() {
            return amount;
        }

        public String getService() {
            return service;
        }
    }

    public static class WalletStatement{
        @SerializedName("TRANS_DATETIME")
        private String transDateTime;
        /**
         * IN_OUT is read as a boolean, and amount and balance are primitive doubles that read as
         * 0.0 when absent.
         */
        @SerializedName("IN_OUT")
        private boolean inOut;
        @SerializedName("AMOUNT")
        private double amount;
        @SerializedName("BALANCE")
        private double balance;
        @SerializedName("SERVICE")
        private String service;

        public String getTransDateTime() {
            return transDateTime;
        }

        public boolean isInOut() {
            return inOut;
        }

        public double getAmount() {
            return amount;
        }

        public double getBalance() {
            return balance;
        }

        public String getService() {
            return service;
        }
    }

    /**
     * Wraps a single invoice under the key invoice, which is the field name because the field has
     * no annotation.
     */
    public static class ReceiptResponse{
        private Invoice invoice;

        public Invoice getInvoice() {
            return invoice;
        }
    }
    /**
     * Field names differ from their keys: id reads ref, and total reads total_ttc. Amounts arrive
     * as strings, so callers must parse total before any arithmetic.
     */
    public static class Invoice{
        @SerializedName("ref")
        private String id;

        @SerializedName("total_ttc")
        private String total;

        @SerializedName("multicurrency_code")
        private String currencyCode;

        @SerializedName("lines")
        private List<Line> lines;

        public String getId() {
            return id;
        }

        public String getTotal() {
            return total;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    /**
     * Every line value, including qty and the tva_tx rate, is a String; Gson turns a JSON number 2
     * into "2", so callers must parse it before doing arithmetic.
     */
    public static class Line{
        @SerializedName("total_ttc")
        private String total;

        @SerializedName("qty")
        private String quantity;

        @SerializedName("product_label")
        private String product;

        @SerializedName("tva_tx")
        private String tva;

        public String getTotal() {
            return total;
        }

        public String getQuantity() {
            return quantity;
        }

        public String getProduct() {
            return product;
        }

        public String getTva() {
            return tva;
        }
    }

    /**
     * primaryWalletID is a primitive long that is always present and defaults to 0, while
     * secondaryWalletID and typeID are boxed and stay null unless assigned.
     */
    public static class WalletTransferRequest {

        @SerializedName("PrimaryWalletID")
        public long primaryWalletID;

        @SerializedName("SecondaryWalletID")
        public Long secondaryWalletID;

        @SerializedName("Amount")
        public double amount;

        @SerializedName("TypeID")
        public Integer typeID;
    }

    public static class ProfileDetails {

        @SerializedName("FIRST_NAME")
        public String firstName;

        @SerializedName("LAST_NAME")
        public String lastName;

        @SerializedName("COUNTRY")
        public String country;

        @SerializedName("DISTRICT")
        public String district;

        @SerializedName("DETAILED_ADDRESS")
        public String detailedAddress;

        @SerializedName("CITY")
        public String city;

        /**
         * birthdate uses DateTimeParser rather than a String, unlike
         * WalletOwnerDetails.dateOfBirth, so the two date fields are not interchangeable.
         */
        @SerializedName("BIRTHDATE")
        public DateTimeParser birthdate;

        /**
         * gender is a short here but a Character in AccountDetails, so values cannot be copied
         * between the two without conversion.
         */
        @SerializedName("GENDER")
        public short gender;

        @SerializedName("PROFESSION")
        public String profession;

        @SerializedName("MARITAL_STATUS")
        public String maritalStatus;

        @SerializedName("MOBILE_NUMBER")
        public String mobileNumber;

        @SerializedName("CAR_MODEL")
        public String carModel;

        /**
         * CAR_YEAR is a String, so nothing here range-checks a year or compares it numerically.
         */
        @SerializedName("CAR_YEAR")
        public String carYear;

        @SerializedName("CASA")
        public String casa;
    }

    public static class AccountBalanceResponse {

        @SerializedName("ClientName")
        public String clientName;

        @SerializedName("AccountName")
        public String accountName;

        /**
         * Balances are boxed Doubles that are null when the key is absent, and unboxing one
         * without a check throws NullPointerException.
         */
        @SerializedName("Balance")
        public Double balance;

        @SerializedName("AvailableBalance")
        public Double availableBalance;

        /**
         * Holds one AccountBalanceDetails entry per points account, each with its own balance, id
         * and name.
         */
        @SerializedName("AccountBalance")
        public List<AccountBalanceDetails> accountBalance;
    }

    public static class AccountBalanceDetails {

        @SerializedName("BALANCE")
        public Double balance;

        @SerializedName("POINTS_ACCOUNT_ID")
        public Long pointsAccountId;

        @SerializedName("POINTS_ACCOUNT_NAME")
        public String pointsAccountName;
    }

    public static class WalletDetailsRequest {

        @SerializedName("OWNER_STORE_ID")
        public long ownerStoreId;

        @SerializedName("WALLET_ID")
        public long walletId;
    }

    /**
     * walletId and ownerStoreId are int here but long in WalletDetailsRequest; copying them into
     * that request widens them implicitly, while the reverse needs a cast and can truncate.
     */
    public static class AccountWallet {

        @SerializedName("WALLET_ID")
        public int walletId;

        @SerializedName("ENVIRONMENT_CODE")
        public String environmentCode;

        @SerializedName("OWNER_STORE_ID")
        public int ownerStoreId;
    }

    public static class GetPointsByScannedTransRequest
    {
        @SerializedName("WalletID")
        public long walletID;

        @SerializedName("TransactionNumber")
        public String transactionNumber;

        @SerializedName("Amount")
        public double amount;

        @SerializedName("WalletToken")
        public String walletToken;

        /**
         * Declaring this constructor removes the no-argument one, so every instance must supply
         * all four values, in the order wallet id, transaction number, amount, token.
         */
        public GetPointsByScannedTransRequest(long walletID, String transactionNumber, double amount, String walletToken)
        {
            this.walletID = walletID;
            this.transactionNumber = transactionNumber;
            this.amount = amount;
            this.walletToken = walletToken;
        }
    }

    public static class CreateWalletRequest {

        @SerializedName("OwnerDetails")
        public WalletOwnerDetails ownerDetails;

        @SerializedName("EnvironmentCode")
        public String environmentCode;

        /**
         * Takes environmentCode first and ownerDetails second, which is the reverse of the field
         * order.
         */
        public CreateWalletRequest(String environmentCode, WalletOwnerDetails ownerDetails) {

            this.environmentCode = environmentCode;
            this.ownerDetails = ownerDetails;
        }
    }

    public static class WalletOwnerDetails {

        @SerializedName("FirstName")
        public String firstName;

        @SerializedName("LastName")
        public String lastName;

        /**
         * dateOfBirth is a plain String sent as given, and no format is applied or checked here.
         */
        @SerializedName("DateOfBirth")
        public String dateOfBirth;

        @SerializedName("Email")
        public String email;

        @SerializedName("MobileNumber")
        public String mobileNumber;

        /**
         * All five parameters are Strings, in the order first name, last name, date of birth,
         * email, mobile number, so swapped arguments still compile.
         */
        public WalletOwnerDetails(String firstName, String lastName, String dateOfBirth, String email, String mobileNumber) {

            this.firstName = firstName;
            this.lastName = lastName;
            this.dateOfBirth = dateOfBirth;
            this.email = email;
            this.mobileNumber = mobileNumber;
        }
    }

    /**
     * With no annotations, the keys are the field names as written, e.g. grant_type and
     * MessengerID.
     */
    public static class MessengerAccount {

        public String Email;

        public String Password;

        public String grant_type;

        public long MessengerID;
    }

    /**
     * Plain public fields keyed by their own names; accountID is primitive and reads as 0 when
     * absent.
     */
    public static class ReferenceWelvoVexRequest {

        public String email;

        public String password;

        public AccountDetails accountDetails;

        public long accountID;
    }

    public static class AccountDetails {

        /**
         * Because there are no annotations, these upper-case field names serve as the JSON keys.
         */
        public String FIRST_NAME;

        public String LAST_NAME;

        public DateTimeParser BIRTHDATE;

        public Character GENDER;
    }

    public static class ReferenceWelvoVexResponse {

        /**
         * Reads the key GUID, whereas ValidationFeedback.guid has no annotation and uses the
         * lower-case key guid.
         */
        @SerializedName("GUID")
        public String guid;
    }

    public static class ValidationFeedback
    {
        public String guid;

        /**
         * WindowLimit is a primitive int and reads as 0 when absent.
         */
        public int WindowLimit;

        public Identity Destination;
    }

    public static class Identity {

        /**
         * Pairs a numeric type id with a string value, and both ValidationFeedback.Destination and
         * IdentityValidation.Identity use this type.
         */
        public int TypeId;
        public String Value;

    }

    public static class IdentityValidation {

        /**
         * The field shares its type's name, so inside this class an unqualified Identity in an
         * expression refers to the field, not the type.
         */
        public Identity Identity;

        public int ValidationTypeId;

        public String Property1;

        public String Property2;

    }
}
