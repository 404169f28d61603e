/*
 * Holds the data carriers of a money-transfer feature as static nested types under one outer
 * class. They cover reference lists (banks, currencies, countries), several shapes of a transfer
 * submission (SubmissionInfo, Submission, ReturnedSubmission, MyOffer), agreement, receipt and
 * document records, two filters, and callback interfaces. Most members are plain getters and
 * setters. The few with logic do three things: replace nulls with "" or 0, format amounts through
 * AppUtils.formatNumber followed by a space and a currency abbreviation, and turn stored date
 * strings into display text through DateTimeParser with CountryFlags formats. Each Parcelable type
 * writes its fields in a fixed order that its Parcel constructor reads back in the same order.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.objects.DateTimeParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields or methods of its own; every member is a static nested type or interface. Each one
 * can therefore be created without an outer instance, for example new
 * MoneyTransferSolution.Bank().
 */
public class MoneyTransferSolution {

	/**
	 * Pairs each status with a one-letter id and a display name. No method here maps an incoming
	 * id back to a constant, so a lookup has to compare a raw status string against getId(). For
	 * example, "R" matches RESERVED and "X" matches nothing.
	 */
	public enum SubmissionStatus {
		ACTIVE("A", "Active"),
		RESERVED("R", "Reserved"),
		CANCELLED("C", "Cancelled");
		
		/**
		 * The one-letter code, set once by the constructor; no setter exists, so each constant
		 * keeps its code.
		 */
		private String id;
		private String name;
		
		SubmissionStatus(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
		
	}
	
	/**
	 * A bank entry with a name in a default language and two further languages, an id, a country
	 * id and a last-modified string. It can travel inside an Android Parcel. CountryId is a boxed
	 * Integer so a bank with no country can be null rather than 0, while bankId is a primitive
	 * that defaults to 0 when never set.
	 */
	public static class Bank implements Parcelable {
		
		private String bankName;
		private String bankNameLang1;
		private String bankNameLang2;
		/**
		 * Kept as the raw string given to the setter; nothing in this class parses it as a date.
		 */
		private String LastModified;
		private int bankId;
		private Integer CountryId;
		
		public String getBankName() {
			return bankName;
		}
		public String getBankNameLang1() {
			return bankNameLang1;
		}
		public String getBankNameLang2() {
			return bankNameLang2;
		}
		public String getLastModified() {
			return LastModified;
		}
		public int getBankId() {
			return bankId;
		}
		public Integer getCountryId() {
			return CountryId;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
		public void setBankNameLang1(String bankNameLang1) {
			this.bankNameLang1 = bankNameLang1;
		}
		public void setBankNameLang2(String bankNameLang2) {
			this.bankNameLang2 = bankNameLang2;
		}
		public void setLastModified(String lastModified) {
			LastModified = lastModified;
		}
		public void setBankId(int bankId) {
			this.bankId = bankId;
		}
		public void setCountryId(Integer countryId) {
			CountryId = countryId;
		}
		
		@Override
		public String toString() {
			// Returns "" rather than null, so converting a Bank without a name to text never
			// produces the word null.
			return bankName == null ? "" : bankName;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.bankId);
			dest.writeString(this.bankName);
			dest.writeString(this.bankNameLang1);
			dest.writeString(this.bankNameLang2);
			dest.writeValue(this.CountryId);
			dest.writeString(this.LastModified);
		}
		
		/**
		 * Declared explicitly because adding the Parcel constructor removes Java's implicit
		 * no-argument constructor, and plain code still needs to create empty banks.
		 */
		public Bank() {}
		
		/**
		 * Rebuilds a Bank from a Parcel that writeToParcel filled. It reads each field in the same
		 * order it was written, starting with the int bankId.
		 */
		public Bank(Parcel in) {
			this.bankId = in.readInt();
			this.bankName = in.readString();
			this.bankNameLang1 = in.readString();
			this.bankNameLang2 = in.readString();
			// readValue returns whatever writeValue stored, including null, so the cast keeps a
			// missing country as null instead of turning it into 0.
			this.CountryId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.LastModified = in.readString();
		}
		
		/**
		 * Android looks up this public static CREATOR field to rebuild Bank objects from a Parcel.
		 * It delegates to the Parcel constructor, and newArray supplies the typed arrays needed
		 * for Bank arrays.
		 */
		public static final Parcelable.Creator<Bank> CREATOR = new Parcelable.Creator<Bank>() {
			@Override
			public Bank createFromParcel(Parcel source) {
				return new Bank(source);
			}
			@Override
			public Bank[] newArray(int size) {
				return new Bank[size];
			}
		};
	}
	
	/**
	 * A currency reference entry with names and abbreviations in three languages, a symbol, a
	 * rate, a ToMultiply string, a last-modified string and a number scale. Unlike Bank it is not
	 * Parcelable. NumberScale is boxed and may be null, while CurrencyId and CurrencyRate read as
	 * 0 when never set.
	 */
	public static class Currency {
		
		private int CurrencyId;
		private String CurrencyName;
		private String CurrencyNameLang1;
		private String CurrencyNameLang2;
		private String CurrencyAbreviation;
		private String CurrencyAbreviationLang1;
		private String CurrencyAbreviationLang2;
		private String CurrencySymbol;
		/**
		 * A primitive double, so an unset rate reads as 0.0 and cannot be told apart from a rate
		 * explicitly set to zero.
		 */
		private double CurrencyRate;
		private String ToMultiply;
		private String LastModifiedDate;
		/**
		 * Boxed so the absence of a scale stays null; callers that unbox it must check for null
		 * first.
		 */
		private Integer NumberScale;

		public int getCurrencyId() {
			return CurrencyId;
		}

		public String getCurrencyName() {
			return CurrencyName;
		}

		public String getCurrencyNameLang1() {
			return CurrencyNameLang1;
		}

		public String getCurrencyNameLang2() {
			return CurrencyNameLang2;
		}

		public String getCurrencyAbreviation() {
			return CurrencyAbreviation;
		}

		public String getCurrencyAbreviationLang1() {
			return CurrencyAbreviationLang1;
		}

		public String getCurrencyAbreviationLang2() {
			return CurrencyAbreviationLang2;
		}

		public String getCurrencySymbol() {
			return CurrencySymbol;
		}

		public double getCurrencyRate() {
			return CurrencyRate;
		}

		public String getToMultiply() {
			return ToMultiply;
		}

		public String getLastModifiedDate() {
			return LastModifiedDate;
		}

		public Integer getNumberScale() {
			return NumberScale;
		}

		public void setCurrencyId(int currencyId) {
			CurrencyId = currencyId;
		}

		public void setCurrencyName(String currencyName) {
			CurrencyName = currencyName;
		}

		public void setCurrencyNameLang1(String currencyNameLang1) {
			CurrencyNameLang1 = currencyNameLang1;
		}

		public void setCurrencyNameLang2(String currencyNameLang2) {
			CurrencyNameLang2 = currencyNameLang2;
		}

		public void setCurrencyAbreviation(String currencyAbreviation) {
			CurrencyAbreviation = currencyAbreviation;
		}

		public void setCurrencyAbreviationLang1(String currencyAbreviationLang1) {
			CurrencyAbreviationLang1 = currencyAbreviationLang1;
		}

		public void setCurrencyAbreviationLang2(String currencyAbreviationLang2) {
			CurrencyAbreviationLang2 = currencyAbreviationLang2;
		}

		public void setCurrencySymbol(String currencySymbol) {
			CurrencySymbol = currencySymbol;
		}

		public void setCurrencyRate(double currencyRate) {
			CurrencyRate = currencyRate;
		}

		public void setToMultiply(String toMultiply) {
			ToMultiply = toMultiply;
		}

		public void setLastModifiedDate(String lastModifiedDate) {
			LastModifiedDate = lastModifiedDate;
		}

		public void setNumberScale(Integer numberScale) {
			NumberScale = numberScale;
		}
		
	}
	
	/**
	 * A country reference entry with codes, names in three languages, capital, currency data,
	 * coordinates, validation patterns and several yes/no style settings. The flag-like fields
	 * (defaultCountry, isActive, activeCurrency, hasPostCode, hasTowns, hasDistricts, hasCasas)
	 * are stored as raw strings, and no method here turns them into booleans. conversionRate is a
	 * string and currencyRate a double, and neither is derived from the other in this class.
	 */
	public static class Country {
		private int countryId;
		private String countryCode;
		private String countryNameLang1;
		private String countryNameLang2;
		private String countryName;
		private String capital;
		private String defaultCountry;
		private String isoCode2;
		private String isoCode3;
		private String isoCodeUNM49;
		private String currencyCode;
		private String currencyName;
		private String conversionRate;
		/**
		 * Latitude and longitude are boxed Doubles, so a country without coordinates holds null.
		 * Unboxing them without a check fails for such a country.
		 */
		private Double countryLatitude;
		private Double countryLongitude;
		private String isActive;
		private String lastModified;
		private String activeCurrency;
		private String hasPostCode;
		private String hasTowns;
		private String hasDistricts;
		private String hasCasas;
		private String defPostalCode;
		/**
		 * Both pattern strings are stored as given and never compiled or applied inside this
		 * class.
		 */
		private String formatMobileExpression;
		private String regularExpression;
		/**
		 * A primitive double that defaults to 0.0, unlike the string conversionRate above, which
		 * stays null when unset.
		 */
		private double currencyRate;
		
		public int getCountryId() {
			return countryId;
		}
		public String getCountryCode() {
			return countryCode;
		}
		public String getCountryNameLang1() {
			return countryNameLang1;
		}
		public String getCountryNameLang2() {
			return countryNameLang2;
		}
		public String getCountryName() {
			return countryName;
		}
		public String getCapital() {
			return capital;
		}
		public String getDefaultCountry() {
			return defaultCountry;
		}
		public String getIsoCode2() {
			return isoCode2;
		}
		public String getIsoCode3() {
			return isoCode3;
		}
		public String getIsoCodeUNM49() {
			return isoCodeUNM49;
		}
		public String getCurrencyCode() {
			return currencyCode;
		}
		public String getCurrencyName() {
			return currencyName;
		}
		public String getConversionRate() {
			return conversionRate;
		}
		public Double getCountryLatitude() {
			return countryLatitude;
		}
		public Double getCountryLongitude() {
			return countryLongitude;
		}
		public String getIsActive() {
			return isActive;
		}
		public String getLastModified() {
			return lastModified;
		}
		public String getActiveCurrency() {
			return activeCurrency;
		}
		public String getHasPostCode() {
			return hasPostCode;
		}
		public String getHasTowns() {
			return hasTowns;
		}
		public String getHasDistricts() {
			return hasDistricts;
		}
		public String getHasCasas() {
			return hasCasas;
		}
		public String getDefPostalCode() {
			return defPostalCode;
		}
		public String getFormatMobileExpression() {
			return formatMobileExpression;
		}
		public String getRegularExpression() {
			return regularExpression;
		}
		public double getCurrencyRate() {
			return currencyRate;
		}
		public void setCountryId(int countryId) {
			this.countryId = countryId;
		}
		public void setCountryCode(String countryCode) {
			this.countryCode = countryCode;
		}
		public void setCountryNameLang1(String countryNameLang1) {
			this.countryNameLang1 = countryNameLang1;
		}
		public void setCountryNameLang2(String countryNameLang2) {
			this.countryNameLang2 = countryNameLang2;
		}
		public void setCountryName(String countryName) {
			this.countryName = countryName;
		}
		public void setCapital(String capital) {
			this.capital = capital;
		}
		public void setDefaultCountry(String defaultCountry) {
			this.defaultCountry = defaultCountry;
		}
		public void setIsoCode2(String isoCode2) {
			this.isoCode2 = isoCode2;
		}
		public void setIsoCode3(String isoCode3) {
			this.isoCode3 = isoCode3;
		}
		public void setIsoCodeUNM49(String isoCodeUNM49) {
			this.isoCodeUNM49 = isoCodeUNM49;
		}
		public void setCurrencyCode(String currencyCode) {
			this.currencyCode = currencyCode;
		}
		public void setCurrencyName(String currencyName) {
			this.currencyName = currencyName;
		}
		public void setConversionRate(String conversionRate) {
			this.conversionRate = conversionRate;
		}
		public void setCountryLatitude(Double countryLatitude) {
			this.countryLatitude = countryLatitude;
		}
		public void setCountryLongitude(Double countryLongitude) {
			this.countryLongitude = countryLongitude;
		}
		public void setIsActive(String isActive) {
			this.isActive = isActive;
		}
		public void setLastModified(String lastModified) {
			this.lastModified = lastModified;
		}
		public void setActiveCurrency(String activeCurrency) {
			this.activeCurrency = activeCurrency;
		}
		public void setHasPostCode(String hasPostCode) {
			this.hasPostCode = hasPostCode;
		}
		public void setHasTowns(String hasTowns) {
			this.hasTowns = hasTowns;
		}
		public void setHasDistricts(String hasDistricts) {
			this.hasDistricts = hasDistricts;
		}
		public void setHasCasas(String hasCasas) {
			this.hasCasas = hasCasas;
		}
		public void setDefPostalCode(String defPostalCode) {
			this.defPostalCode = defPostalCode;
		}
		public void setFormatMobileExpression(String formatMobileExpression) {
			this.formatMobileExpression = formatMobileExpression;
		}
		public void setRegularExpression(String regularExpression) {
			this.regularExpression = regularExpression;
		}
		public void setCurrencyRate(double currencyRate) {
			this.currencyRate = currencyRate;
		}
		
	}
	
	/**
	 * The full detail of one transfer submission: amount and currency, source and destination
	 * countries, receiving bank and recipient contact, escrow account, sender bank contact, owner
	 * and partner statuses, documents, and a set of fee percents and amounts. Three getters return
	 * "" instead of null: currency abbreviation, due date and reference number. The ForDisplay and
	 * ToDisplay methods format a single amount with two decimals followed by a space and the
	 * abbreviation.
	 */
	public static class SubmissionInfo {
		private Double amount;
		private Integer currencyId;
		private String currencyName;
		private String currencyAbreviation;
		private String id;
		private Integer fromCountryId;
		private String fromCountryName;
		private String fromIsoCode2;
		private Integer toCountryId;
		private String toCountryName;
		private String toIsoCode2;
		private Integer toBankId;
		private Double toleranceAmount;
		private Integer toleranceDays;
		/**
		 * Holds full Currency objects, whereas Submission and ToleranceFilter keep only Integer
		 * currency ids for the same tolerance idea.
		 */
		private ArrayList<Currency> toleranceCurrencies;
		private String recipientContactName;
		private String recipientContactEmail;
		private String recipientContactMobile;
		private String recipientAddress;
		private String bankName;
		private String bankAddress;
		private String bankAccountNumber;
		private String bankAccountName;
		private String receiverSwift;
		private String receiverIban;
		/**
		 * The escrow account id and the nested EscrowAccount object are set through separate
		 * setters; no code here keeps them consistent with each other.
		 */
		private Integer escrowAccountId;
		private EscrowAccount escrowAccount;
		private String senderBankName;
		/**
		 * This one field is reached through two getter and setter pairs whose names differ only in
		 * the case of "Contact", for example getSenderBankContactName and
		 * getSenderBankcontactName. Both pairs read and write the same field, so a value set
		 * through one spelling is visible through the other.
		 */
		private String senderBankcontactName;
		private String senderBankcontactEmail;
		private String dueDateTime;
		private String approvalDatetime;
		private String status;
		/**
		 * Four separate Status objects record main and agreement status for the owner side and the
		 * partner side. Any of them may be null if never set.
		 */
		private Status ownerMainStatus;
		private Status partnerMainStatus;
		private Status ownerAgreementStatus;
		private Status partnerAgreementStatus;
		private String confirmationStatusId;
		private String confirmationStatusDesc;
		private String confirmationDateTime;
		/**
		 * A primitive int, so an unset progress reads as 0.
		 */
		private int progressIndex;
		private String receiptImage;
		private Long accountId;
		private String referenceNumber;
		private String documentId;
		private String documentType;
		private ArrayList<Document> documents;
		private String parentId;
		private String transferReason;
		/**
		 * The fee figures mix two kinds of field. The primitive doubles (percents,
		 * commissionAmount, bankFeesAmount, incentiveAmount) default to 0.0. The boxed Doubles
		 * (originalAmount, earnedIncentiveAmount, amountToPay, amountToReceive) can be null, which
		 * is why only the display methods for amountToPay and amountToReceive test for null.
		 */
		private Double originalAmount;
		private double bankFeesPercent;
		private double commissionPercent;
		private double incentivePercent;
		private double commissionAmount;
		private double earnedIncentivePercent;
		private Double earnedIncentiveAmount;
		private double bankFeesAmount;
		private double incentiveAmount;
		private Double amountToPay;
		private Double amountToReceive;
		/**
		 * A History object holding a second set of the four fee amounts. History is Cloneable, so
		 * callers can take an independent copy before changing the live values.
		 */
		private History history;
		
		/**
		 * Holds "T" or "F" once setHasFavorites has run, and may be null before that.
		 * hasFavorites() turns it into a boolean.
		 */
		private String has_favorites;
		
		
		public Double getAmount() {
			return amount;
		}
		public Integer getCurrencyId() {
			return currencyId;
		}
		public String getCurrencyName() {
			return currencyName;
		}
		public String getCurrencyAbreviation() {
			// Substitutes "" for a null abbreviation so the display methods that call it append
			// only a trailing space rather than extra text.
			return currencyAbreviation == null ? "" : currencyAbreviation;
		}
		public String getId() {
			return id;
		}
		public Integer getFromCountryId() {
			return fromCountryId;
		}
		public String getFromIsoCode2() {
			return fromIsoCode2;
		}
		public Integer getToCountryId() {
			return toCountryId;
		}
		public String getToCountryName() {
			return toCountryName;
		}
		public String getToIsoCode2() {
			return toIsoCode2;
		}
		public Integer getToBankId() {
			return toBankId;
		}
		public Double getToleranceAmount() {
			return toleranceAmount;
		}
		public Integer getToleranceDays() {
			return toleranceDays;
		}
		public ArrayList<Currency> getToleranceCurrencies() {
			return toleranceCurrencies;
		}
		public String getRecipientContactName() {
			return recipientContactName;
		}
		public String getRecipientContactEmail() {
			return recipientContactEmail;
		}
		public String getRecipientContactMobile() {
			return recipientContactMobile;
		}
		public String getRecipientAddress() {
			return recipientAddress;
		}
		public String getBankName() {
			return bankName;
		}
		public String getBankAddress() {
			return bankAddress;
		}
		public String getBankAccountNumber() {
			return bankAccountNumber;
		}
		public String getBankAccountName() {
			return bankAccountName;
		}
		public String getReceiverSwift() {
			return receiverSwift;
		}
		public String getReceiverIban() {
			return receiverIban;
		}
		public Integer getEscrowAccountId() {
			return escrowAccountId;
		}
		public EscrowAccount getEscrowAccount() {
			return escrowAccount;
		}
		public String getSenderBankName() {
			return senderBankName;
		}
		public String getSenderBankContactName() {
			return senderBankcontactName;
		}
		public String getSenderBankContactEmail() {
			return senderBankcontactEmail;
		}
		public String getSenderBankcontactName() {
			return senderBankcontactName;
		}
		public String getSenderBankcontactEmail() {
			return senderBankcontactEmail;
		}
		public String getDueDateTime() {
			// Returns "" for null but keeps whitespace-only values as they are. getFormalDueDate
			// applies its own trimmed emptiness check to the raw field rather than going through
			// this getter.
			return dueDateTime == null ? "" : dueDateTime;
		}
		public String getApprovalDatetime() {
			return approvalDatetime;
		}
		public String getStatus() {
			return status;
		}
		public Status getOwnerMainStatus() {
			return ownerMainStatus;
		}
		public Status getPartnerMainStatus() {
			return partnerMainStatus;
		}
		public Status getOwnerAgreementStatus() {
			return ownerAgreementStatus;
		}
		public Status getPartnerAgreementStatus() {
			return partnerAgreementStatus;
		}
		public String getConfirmationStatusId() {
			return confirmationStatusId;
		}
		public String getConfirmationStatusDesc() {
			return confirmationStatusDesc;
		}
		public String getConfirmationDateTime() {
			return confirmationDateTime;
		}
		public int getProgressIndex() {
			return progressIndex;
		}
		public String getReceiptImage() {
			return receiptImage;
		}
		public Long getAccountId() {
			return accountId;
		}
		public String getReferenceNumber() {
			// Substitutes "" for a null reference number so callers can concatenate or compare it
			// without a null check.
			return referenceNumber == null ? "" : referenceNumber;
		}
		public String getDocumentId() {
			return documentId;
		}
		public String getDocumentType() {
			return documentType;
		}
		public ArrayList<Document> getDocuments() {
			return documents;
		}
		public String getParentId() {
			return parentId;
		}
		public String getTransferReason() {
			return transferReason;
		}
		
		public Double getOriginalAmount() {
			return originalAmount;
		}
		public double getBankFeesPercent() {
			return bankFeesPercent;
		}
		public double getCommissionPercent() {
			return commissionPercent;
		}
		public double getIncentivePercent() {
			return incentivePercent;
		}
		public double getCommissionAmount() {
			return commissionAmount;
		}
		public double getBankFeesAmount() {
			return bankFeesAmount;
		}
		public double getIncentiveAmount() {
			return incentiveAmount;
		}
		
		
		public void setAmount(Double amount) {
			this.amount = amount;
		}
		public void setCurrencyId(Integer currencyId) {
			this.currencyId = currencyId;
		}
		public void setCurrencyName(String currencyName) {
			this.currencyName = currencyName;
		}
		public void setCurrencyAbreviation(String currencyAbreviation) {
			this.currencyAbreviation = currencyAbreviation;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setFromCountryId(Integer fromCountryId) {
			this.fromCountryId = fromCountryId;
		}
		public void setFromIsoCode2(String fromIsoCode2) {
			this.fromIsoCode2 = fromIsoCode2;
		}
		public void setToCountryId(Integer toCountryId) {
			this.toCountryId = toCountryId;
		}
		public void setToCountryName(String toCountryName) {
			this.toCountryName = toCountryName;
		}
		public void setToIsoCode2(String toIsoCode2) {
			this.toIsoCode2 = toIsoCode2;
		}
		public void setToBankId(Integer toBankId) {
			this.toBankId = toBankId;
		}
		public void setToleranceAmount(Double toleranceAmount) {
			this.toleranceAmount = toleranceAmount;
		}
		public void setToleranceDays(Integer toleranceDays) {
			this.toleranceDays = toleranceDays;
		}
		public void setToleranceCurrencies(ArrayList<Currency> toleranceCurrencies) {
			this.toleranceCurrencies = toleranceCurrencies;
		}
		public void setRecipientContactName(String recipientContactName) {
			this.recipientContactName = recipientContactName;
		}
		public void setRecipientContactEmail(String recipientContactEmail) {
			this.recipientContactEmail = recipientContactEmail;
		}
		public void setRecipientContactMobile(String recipientContactMobile) {
			this.recipientContactMobile = recipientContactMobile;
		}
		public void setRecipientAddress(String recipientAddress) {
			this.recipientAddress = recipientAddress;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
		public void setBankAddress(String bankAddress) {
			this.bankAddress = bankAddress;
		}
		public void setBankAccountNumber(String bankAccountNumber) {
			this.bankAccountNumber = bankAccountNumber;
		}
		public void setBankAccountName(String bankAccountName) {
			this.bankAccountName = bankAccountName;
		}
		public void setReceiverSwift(String receiverSwift) {
			this.receiverSwift = receiverSwift;
		}
		public void setReceiverIban(String receiverIban) {
			this.receiverIban = receiverIban;
		}
		public void setEscrowAccountId(Integer escrowAccountId) {
			this.escrowAccountId = escrowAccountId;
		}
		public void setEscrowAccount(EscrowAccount escrowAccount) {
			this.escrowAccount = escrowAccount;
		}
		public void setSenderBankName(String senderBankName) {
			this.senderBankName = senderBankName;
		}
		public void setSenderBankContactName(String senderBankcontactName) {
			this.senderBankcontactName = senderBankcontactName;
		}
		public void setSenderBankContactEmail(String senderBankcontactEmail) {
			this.senderBankcontactEmail = senderBankcontactEmail;
		}
		public void setSenderBankcontactName(String senderBankcontactName) {
			this.senderBankcontactName = senderBankcontactName;
		}
		public void setSenderBankcontactEmail(String senderBankcontactEmail) {
			this.senderBankcontactEmail = senderBankcontactEmail;
		}
		public void setDueDateTime(String dueDateTime) {
			this.dueDateTime = dueDateTime;
		}
		public void setApprovalDatetime(String approvalDatetime) {
			this.approvalDatetime = approvalDatetime;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public void setOwnerMainStatus(Status ownerMainStatus) {
			this.ownerMainStatus = ownerMainStatus;
		}
		public void setPartnerMainStatus(Status partnerMainStatus) {
			this.partnerMainStatus = partnerMainStatus;
		}
		public void setOwnerAgreementStatus(Status ownerAgreementStatus) {
			this.ownerAgreementStatus = ownerAgreementStatus;
		}
		public void setPartnerAgreementStatus(Status partnerAgreementStatus) {
			this.partnerAgreementStatus = partnerAgreementStatus;
		}
		public void setConfirmationStatusId(String confirmationStatusId) {
			this.confirmationStatusId = confirmationStatusId;
		}
		public void setConfirmationStatusDesc(String confirmationStatusDesc) {
			this.confirmationStatusDesc = confirmationStatusDesc;
		}
		public void setConfirmationDateTime(String confirmationDateTime) {
			this.confirmationDateTime = confirmationDateTime;
		}
		public void setProgressIndex(int progressIndex) {
			this.progressIndex = progressIndex;
		}
		public void setReceiptImage(String receiptImage) {
			this.receiptImage = receiptImage;
		}
		public void setAccountId(Long accountId) {
			this.accountId = accountId;
		}
		public void setReferenceNumber(String referenceNumber) {
			this.referenceNumber = referenceNumber;
		}
		public void setDocumentId(String documentId) {
			this.documentId = documentId;
		}
		public void setDocumentType(String documentType) {
			this.documentType = documentType;
		}
		public void setDocuments(ArrayList<Document> documents) {
			this.documents = documents;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public void setTransferReason(String transferReason) {
			this.transferReason = transferReason;
		}
		
		public void setOriginalAmount(Double originalAmount) {
			this.originalAmount = originalAmount;
		}
		public void setBankFeesPercent(double bankFeesPercent) {
			this.bankFeesPercent = bankFeesPercent;
		}
		public void setCommissionPercent(double commissionPercent) {
			this.commissionPercent = commissionPercent;
		}
		public void setIncentivePercent(double incentivePercent) {
			this.incentivePercent = incentivePercent;
		}
		public void setCommissionAmount(double commissionAmount) {
			this.commissionAmount = commissionAmount;
		}
		public void setBankFeesAmount(double bankFeesAmount) {
			this.bankFeesAmount = bankFeesAmount;
		}
		public void setIncentiveAmount(double incentiveAmount) {
			this.incentiveAmount = incentiveAmount;
		}
		
		/**
		 * Returns "" straight away, without creating a DateTimeParser, when the raw due date is
		 * null, empty, or only whitespace such as "   ". Otherwise it passes the untrimmed stored
		 * string with both formats to DateTimeParser and returns that parser's getDate() result
		 * unchanged. What a string that does not match dateInFormat yields is decided by
		 * DateTimeParser, not here.
		 */
		public String getFormalDueDate(SimpleDateFormat dateInFormat, SimpleDateFormat dateOutFormat) {
			if (dueDateTime == null || TextUtils.isEmpty(dueDateTime.trim())) {
				return "";
			}
			DateTimeParser parser = new DateTimeParser(dueDateTime, dateInFormat, dateOutFormat);
			return parser.getDate();
		}
		
		/**
		 * Uses CountryFlags.slashDateFormat as the output format, so callers only choose how the
		 * stored date is written.
		 */
		public String getFormalDueDate(SimpleDateFormat dateInFormat) {
			return getFormalDueDate(dateInFormat, CountryFlags.slashDateFormat);
		}
		
		/**
		 * Uses CountryFlags.isoDateFormat for reading and CountryFlags.slashDateFormat for output;
		 * it is the form to use when the stored date follows the iso format.
		 */
		public String getFormalDueDate() {
			return getFormalDueDate(CountryFlags.isoDateFormat, CountryFlags.slashDateFormat);
		}

		public Double getAmountToPay() {
			return amountToPay;
		}

		public void setAmountToPay(Double amountToPay) {
			this.amountToPay = amountToPay;
		}

		public Double getAmountToReceive() {
			return amountToReceive;
		}

		public void setAmountToReceive(Double amountToReceive) {
			this.amountToReceive = amountToReceive;
		}

		public Double getEarnedIncentiveAmount() {
			return earnedIncentiveAmount;
		}

		public void setEarnedIncentiveAmount(Double earnedIncentiveAmount) {
			this.earnedIncentiveAmount = earnedIncentiveAmount;
		}

		public double getEarnedIncentivePercent() {
			return earnedIncentivePercent;
		}

		public void setEarnedIncentivePercent(double earnedIncentivePercent) {
			this.earnedIncentivePercent = earnedIncentivePercent;
		}
		
		public String getAmountForDisplay() {
			// Turns the boxed amount into text with String.valueOf, so 1500.0 becomes "1500.0". It
			// hands that text to AppUtils.formatNumber with 2 and two true flags, then appends a
			// space and getCurrencyAbreviation(). For example, with USD the result is
			// formatNumber's text, a space, then USD.
			return AppUtils.formatNumber(String.valueOf(amount), 2, true, true) + " " + getCurrencyAbreviation();
		}
		
		public String getEarnedIncentiveAmountToDisplay() {
			// Follows the same formatting path as getAmountForDisplay, but for
			// earnedIncentiveAmount and with the abbreviation field appended directly after the
			// space.
			return AppUtils.formatNumber(String.valueOf(earnedIncentiveAmount), 2, true, true) + " " + currencyAbreviation;
		}
		
		public String getAmountToReceiveForDisplay() {
			// Checking null first returns "" for a missing amount, so formatNumber never receives
			// the text produced by String.valueOf(null).
			if (amountToReceive == null) return "";
			return AppUtils.formatNumber(String.valueOf(amountToReceive), 2, true, true) + " " + getCurrencyAbreviation();
		}
		
		public String getAmountToPayForDisplay() {
			// Same early empty result as getAmountToReceiveForDisplay: a null amountToPay gives
			// "", and any other value goes through the shared two-decimal formatting.
			if (amountToPay == null) return "";
			return AppUtils.formatNumber(String.valueOf(amountToPay), 2, true, true) + " " + getCurrencyAbreviation();
		}
		
		public String getBankFeesAmountToDisplay() {
			// bankFeesAmount is a primitive double, so no null check is needed; an unset fee is
			// formatted from "0.0".
			return AppUtils.formatNumber(String.valueOf(bankFeesAmount), 2, true, true) + " " + currencyAbreviation; 

		}

		public String getMteFeesAmountToDisplay() {
			// The Mte display method formats commissionAmount, the primitive commission field, in
			// the same two-decimal style as the other fee methods.
			return AppUtils.formatNumber(String.valueOf(commissionAmount), 2, true, true) + " " + currencyAbreviation; 
		}
		
		public String getIncentiveFeesAmountToDisplay() {
			// Formats incentiveAmount, not earnedIncentiveAmount; the earned figure has its own
			// method above.
			return AppUtils.formatNumber(String.valueOf(incentiveAmount), 2, true, true) + " " + currencyAbreviation;
		}

		public String getFromCountryName() {
			return fromCountryName;
		}

		public void setFromCountryName(String fromCountryName) {
			this.fromCountryName = fromCountryName;
		}

		public boolean hasFavorites() {
			// True only when the stored text is "T" in any case, so "t" also counts. Null, "F" or
			// any other text gives false, which means a value never set reads as false.
			return has_favorites != null && has_favorites.equalsIgnoreCase("T");
		}

		public void setHasFavorites(boolean hasFavorites) {
			// Always stores "T" or "F". After any call the field is non-null, and hasFavorites()
			// returns exactly the boolean passed in.
			has_favorites = hasFavorites ? "T" : "F";
		}

		public History getHistory() {
			return history;
		}

		public void setHistory(History history) {
			this.history = history;
		}
		
	}
	
	/**
	 * A snapshot of four fee amounts matching the like-named fields of SubmissionInfo. It
	 * implements Cloneable so a copy can be made through clone().
	 */
	public static class History implements Cloneable {

		private double bankFeesAmount;
		private double commissionAmount;
		private double incentiveAmount;
		/**
		 * The only boxed field here, so unlike the three primitive amounts it can be null.
		 */
		private Double earnedIncentiveAmount;

		public double getBankFeesAmount() {
			return bankFeesAmount;
		}

		public double getCommissionAmount() {
			return commissionAmount;
		}

		public double getIncentiveAmount() {
			return incentiveAmount;
		}

		public Double getEarnedIncentiveAmount() {
			return earnedIncentiveAmount;
		}

		public void setBankFeesAmount(double bankFeesAmount) {
			this.bankFeesAmount = bankFeesAmount;
		}

		public void setCommissionAmount(double commissionAmount) {
			this.commissionAmount = commissionAmount;
		}

		public void setIncentiveAmount(double incentiveAmount) {
			this.incentiveAmount = incentiveAmount;
		}

		public void setEarnedIncentiveAmount(Double earnedIncentiveAmount) {
			this.earnedIncentiveAmount = earnedIncentiveAmount;
		}
		
		@Override
		public History clone() {
			History object = null;
			try {
				object = (History) super.clone();
			} catch (CloneNotSupportedException e) {}
			return object;
		}
				
	}
	
	
	/**
	 * Four boxed percent values plus a text description. Every percent getter returns 0.0 instead
	 * of null, while the setters accept and store null unchanged.
	 */
	public static class FeesPolicy {
		private Double fromLebMTEFeesPercent;		
		private Double toLebMTEFeesPercent;		
		private Double fromLebInsentivePercent;
		private Double toLebInsentivePercent;
		private String policyDesc;
		
		public Double getFromLebMTEFeesPercent() {
			// The conditional mixes the int 0 with a Double, so Java evaluates it as a double: 0
			// when the field is null, otherwise the unboxed value. The result is boxed again on
			// return. The getter therefore never returns null, and a missing percent reads as 0.0.
			return fromLebMTEFeesPercent == null ? 0 : fromLebMTEFeesPercent;
		}

		public void setFromLebMTEFeesPercent(Double fromLebMTEFeesPercent) {
			this.fromLebMTEFeesPercent = fromLebMTEFeesPercent;
		}

		public Double getToLebMTEFeesPercent() {
			// Same null-to-0.0 rule as getFromLebMTEFeesPercent, applied to toLebMTEFeesPercent.
			return toLebMTEFeesPercent == null ? 0 : toLebMTEFeesPercent;
		}

		public void setToLebMTEFeesPercent(Double toLebMTEFeesPercent) {
			this.toLebMTEFeesPercent = toLebMTEFeesPercent;
		}

		public Double getFromLebInsentivePercent() {
			// Same null-to-0.0 rule, applied to the incentive percent that
			// getFormalFromLebInsentivePercent also formats.
			return fromLebInsentivePercent == null ? 0 : fromLebInsentivePercent;
		}

		public void setFromLebInsentivePercent(Double fromLebInsentivePercent) {
			this.fromLebInsentivePercent = fromLebInsentivePercent;
		}

		public Double getToLebInsentivePercent() {
			// Same null-to-0.0 rule, applied to toLebInsentivePercent.
			return toLebInsentivePercent == null ? 0 : toLebInsentivePercent;
		}

		public void setToLebInsentivePercent(Double toLebInsentivePercent) {
			this.toLebInsentivePercent = toLebInsentivePercent;
		}

		public String getPolicyDesc() {
			return policyDesc;
		}

		public void setPolicyDesc(String policyDesc) {
			this.policyDesc = policyDesc;
		}

		public String getFormalFromLebInsentivePercent() {
			// Unlike the numeric getter, a null percent gives "" rather than "0.0%". Otherwise the
			// Double is turned into text and "%" is appended, so 2.5 becomes "2.5%" and 3.0
			// becomes "3.0%", because Double-to-string keeps the ".0".
			return fromLebInsentivePercent == null ? "" : (fromLebInsentivePercent + "%");
		}
	}
	
	/**
	 * The escrow account details a submission points to: address, SWIFT and IBAN codes, bank name,
	 * account name and number, bank id, a bank fee percent, and an optional FeesPolicy.
	 */
	public static class EscrowAccount {
		private Integer accountId;
		private String escrowAccountAddress;
		private String escrowSwift;
		private String escrowIban;
		private String bankName;
		private String bankAccountName;
		private String bankAccountNumber;
		private Double bankFeesPercent;
		private int bankId;
		/**
		 * May be null; getFeesPolicy returns it unchanged, so callers reading its percents must
		 * check it first.
		 */
		private FeesPolicy feesPolicy;
		
		public Integer getAccountId() {
			return accountId;
		}
		public String getEscrowAccountAddress() {
			return escrowAccountAddress;
		}
		public String getEscrowSwift() {
			return escrowSwift;
		}
		public String getEscrowIban() {
			return escrowIban;
		}
		public String getBankName() {
			return bankName;
		}
		public String getBankAccountName() {
			return bankAccountName;
		}
		public String getBankAccountNumber() {
			return bankAccountNumber;
		}
		public Double getBankFeesPercent() {
			// Uses the same int-and-Double conditional as FeesPolicy, so a null fee percent is
			// returned as 0.0 and the getter never yields null.
			return bankFeesPercent == null ? 0 : bankFeesPercent;
		}
		public int getBankId() {
			return bankId;
		}
		public FeesPolicy getFeesPolicy() {
			return feesPolicy;
		}
		public void setAccountId(Integer accountId) {
			this.accountId = accountId;
		}
		public void setEscrowAccountAddress(String escrowAccountAddress) {
			this.escrowAccountAddress = escrowAccountAddress;
		}
		public void setEscrowSwift(String escrowSwift) {
			this.escrowSwift = escrowSwift;
		}
		public void setEscrowIban(String escrowIban) {
			this.escrowIban = escrowIban;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
		public void setBankAccountName(String bankAccountName) {
			this.bankAccountName = bankAccountName;
		}
		public void setBankAccountNumber(String bankAccountNumber) {
			this.bankAccountNumber = bankAccountNumber;
		}
		public void setBankFeesPercent(Double bankFeesPercent) {
			this.bankFeesPercent = bankFeesPercent;
		}
		public void setBankId(int bankId) {
			this.bankId = bankId;
		}
		public void setFeesPolicy(FeesPolicy feesPolicy) {
			this.feesPolicy = feesPolicy;
		}
		
	}
	
	
	/**
	 * A flat submission record that refers to accounts, countries, bank, escrow account and
	 * currencies only by id, and to documents by a list of id strings. Its fields mirror the
	 * like-named ones in SubmissionInfo. Unlike SubmissionInfo, none of its getters replace null:
	 * getDueDateTime, for example, returns null when unset.
	 */
	public static class Submission {
		private Long accountId;
		private Integer fromCountryId;
		private Integer toCountryId;
		private Integer toBankId;
		private Integer escrowAccountId;
		private String id;
		/**
		 * A list of document id strings, as opposed to SubmissionInfo, which holds full Document
		 * objects.
		 */
		private List<String> documentsIds;
		private Double amount;
		private Integer toleranceDays;
		private Double toleranceAmount;
		/**
		 * Currency ids only, in contrast with the Currency objects in
		 * SubmissionInfo.toleranceCurrencies.
		 */
		private ArrayList<Integer> toleranceCurrencies;
		private String bankAddress;
		private String receiverSwift;
		private String receiverIban;
		private String bankAccountNumber;
		private String bankAccountName;
		private String recipientContactName;
		private String recipientContactEmail;
		private String recipientContactMobile;
		private String recipientAddress;
		private String senderBankName;
		/**
		 * Only one accessor spelling exists here (getSenderBankContactName and
		 * setSenderBankContactName), even though the field name keeps a lowercase c.
		 */
		private String senderBankcontactName;
		private String senderBankcontactEmail;
		private String dueDateTime;
		private Integer currencyId;
		private String parentId;
		private String transferReason;
		
		public Long getAccountId() {
			return accountId;
		}
		public Integer getFromCountryId() {
			return fromCountryId;
		}
		public Integer getToCountryId() {
			return toCountryId;
		}
		public Integer getToBankId() {
			return toBankId;
		}
		public Integer getEscrowAccountId() {
			return escrowAccountId;
		}
		public String getId() {
			return id;
		}
		public List<String> getDocumentsIds() {
			return documentsIds;
		}
		public Double getAmount() {
			return amount;
		}
		public Integer getToleranceDays() {
			return toleranceDays;
		}
		public Double getToleranceAmount() {
			return toleranceAmount;
		}
		public ArrayList<Integer> getToleranceCurrencies() {
			return toleranceCurrencies;
		}
		public String getBankAddress() {
			return bankAddress;
		}
		public String getReceiverSwift() {
			return receiverSwift;
		}
		public String getReceiverIban() {
			return receiverIban;
		}
		public String getBankAccountNumber() {
			return bankAccountNumber;
		}
		public String getBankAccountName() {
			return bankAccountName;
		}
		public String getRecipientContactName() {
			return recipientContactName;
		}
		public String getRecipientContactEmail() {
			return recipientContactEmail;
		}
		public String getRecipientContactMobile() {
			return recipientContactMobile;
		}
		public String getRecipientAddress() {
			return recipientAddress;
		}
		public String getSenderBankName() {
			return senderBankName;
		}
		public String getSenderBankContactName() {
			return senderBankcontactName;
		}
		public String getSenderBankContactEmail() {
			return senderBankcontactEmail;
		}
		public String getDueDateTime() {
			return dueDateTime;
		}
		
		public void setAccountId(Long accountId) {
			this.accountId = accountId;
		}
		public void setFromCountryId(Integer fromCountryId) {
			this.fromCountryId = fromCountryId;
		}
		public void setToCountryId(Integer toCountryId) {
			this.toCountryId = toCountryId;
		}
		public void setToBankId(Integer toBankId) {
			this.toBankId = toBankId;
		}
		public void setEscrowAccountId(Integer escrowAccountId) {
			this.escrowAccountId = escrowAccountId;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setDocumentsIds(List<String> documentsIds) {
			this.documentsIds = documentsIds;
		}
		public void setAmount(Double amount) {
			this.amount = amount;
		}
		public void setToleranceDays(Integer toleranceDays) {
			this.toleranceDays = toleranceDays;
		}
		public void setToleranceAmount(Double toleranceAmount) {
			this.toleranceAmount = toleranceAmount;
		}
		public void setToleranceCurrencies(ArrayList<Integer> toleranceCurrencies) {
			this.toleranceCurrencies = toleranceCurrencies;
		}
		public void setBankAddress(String bankAddress) {
			this.bankAddress = bankAddress;
		}
		public void setReceiverSwift(String receiverSwift) {
			this.receiverSwift = receiverSwift;
		}
		public void setReceiverIban(String receiverIban) {
			this.receiverIban = receiverIban;
		}
		public void setBankAccountNumber(String bankAccountNumber) {
			this.bankAccountNumber = bankAccountNumber;
		}
		public void setBankAccountName(String bankAccountName) {
			this.bankAccountName = bankAccountName;
		}
		public void setRecipientContactName(String recipientContactName) {
			this.recipientContactName = recipientContactName;
		}
		public void setRecipientContactEmail(String recipientContactEmail) {
			this.recipientContactEmail = recipientContactEmail;
		}
		public void setRecipientContactMobile(String recipientContactMobile) {
			this.recipientContactMobile = recipientContactMobile;
		}
		public void setRecipientAddress(String recipientAddress) {
			this.recipientAddress = recipientAddress;
		}
		public void setSenderBankName(String senderBankName) {
			this.senderBankName = senderBankName;
		}
		public void setSenderBankContactName(String senderBankcontactName) {
			this.senderBankcontactName = senderBankcontactName;
		}
		public void setSenderBankContactEmail(String senderBankcontactEmail) {
			this.senderBankcontactEmail = senderBankcontactEmail;
		}
		public void setDueDateTime(String dueDateTime) {
			this.dueDateTime = dueDateTime;
		}
		public Integer getCurrencyId() {
			return currencyId;
		}
		public void setCurrencyId(Integer currencyId) {
			this.currencyId = currencyId;
		}
		public String getParentId() {
			return parentId;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public String getTransferReason() {
			return transferReason;
		}
		public void setTransferReason(String transferReason) {
			this.transferReason = transferReason;
		}
		
	}
	
	/**
	 * An id and description pair used for owner and partner statuses in SubmissionInfo. It is
	 * Parcelable, written and read as exactly two strings.
	 */
	public static class Status implements Parcelable {
		
		private String id;
		private String description;
		public String getId() {
			return id;
		}
		public String getDescription() {
			return description;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The id is written before the description, and the Parcel constructor reads them in
			// that same order. Swapping either side would swap the two values.
			dest.writeString(this.id);
			dest.writeString(this.description);
		}
		
		/**
		 * Needed explicitly because the Parcel constructor removes the implicit no-argument one.
		 */
		public Status() {}
		
		public Status(Parcel in) {
			this.id = in.readString();
			this.description = in.readString();
		}
		
		public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
			@Override
			public Status createFromParcel(Parcel source) {
				return new Status(source);
			}
			@Override
			public Status[] newArray(int size) {
				return new Status[size];
			}
		};
		
	}
	
	/**
	 * Groups an owner SubmissionInfo and a partner SubmissionInfo with two ReceiptInfo records,
	 * one labelled delivering and one labelled receiving. It holds references only and derives
	 * nothing from them.
	 */
	public static class AgreementInfo {
		
		private SubmissionInfo partnerInfo;
		private ReceiptInfo bankDelivering;
		private ReceiptInfo bankReceiving;
		private SubmissionInfo ownerInfo;
		
		public SubmissionInfo getPartnerInfo() {
			return partnerInfo;
		}

		public ReceiptInfo getBankDelivering() {
			return bankDelivering;
		}

		public ReceiptInfo getBankReceiving() {
			return bankReceiving;
		}

		public SubmissionInfo getOwnerInfo() {
			return ownerInfo;
		}

		public void setPartnerInfo(SubmissionInfo partnerInfo) {
			this.partnerInfo = partnerInfo;
		}

		public void setBankDelivering(ReceiptInfo bankDelivering) {
			this.bankDelivering = bankDelivering;
		}

		public void setBankReceiving(ReceiptInfo bankReceiving) {
			this.bankReceiving = bankReceiving;
		}

		public void setOwnerInfo(SubmissionInfo ownerInfo) {
			this.ownerInfo = ownerInfo;
		}
		
	}
	
	/**
	 * One receipt record: an image string, status and status description, date-time, receipt
	 * number, and document id and type. It can be parcelled, and it can turn its stored date into
	 * display text.
	 */
	public static class ReceiptInfo implements Parcelable {
		
		private String receiptImage;
		private String status;
		private String dateTime;
		private String receiptNumber;
		private String statusDescription;
		private String documentId;
		private String documentType;
		
		public String getReceiptImage() {
			return receiptImage;
		}
		public String getStatus() {
			return status;
		}
		public String getDateTime() {
			return dateTime;
		}
		public String getReceiptNumber() {
			return receiptNumber;
		}
		public String getStatusDescription() {
			return statusDescription;
		}
		public String getDocumentId() {
			return documentId;
		}
		public String getDocumentType() {
			return documentType;
		}
		public void setReceiptImage(String receiptImage) {
			this.receiptImage = receiptImage;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}
		public void setReceiptNumber(String receiptNumber) {
			this.receiptNumber = receiptNumber;
		}
		public void setStatusDescription(String statusDescription) {
			this.statusDescription = statusDescription;
		}
		public void setDocumentId(String documentId) {
			this.documentId = documentId;
		}
		public void setDocumentType(String documentType) {
			this.documentType = documentType;
		}
		
		public String getFormalDateTime(SimpleDateFormat dateInFormat, SimpleDateFormat dateOutFormat) {
			// Returns "" without parsing when dateTime is null, empty or whitespace only.
			// Otherwise it passes the untrimmed stored string to DateTimeParser and returns
			// getDate(), using the same steps as SubmissionInfo.getFormalDueDate.
			if (dateTime == null || TextUtils.isEmpty(dateTime.trim())) {
				return "";
			}
			DateTimeParser parser = new DateTimeParser(dateTime, dateInFormat, dateOutFormat);
			return parser.getDate();
		}
		
		public String getFormalDateTime(SimpleDateFormat dateInFormat) {
			// Uses CountryFlags.slashDateFormat for output, and the caller's format for input.
			return getFormalDateTime(dateInFormat, CountryFlags.slashDateFormat);
		}
		
		public String getFormalDateTime() {
			// Reads with CountryFlags.isoDateFormat and writes with CountryFlags.slashDateFormat.
			return getFormalDateTime(CountryFlags.isoDateFormat, CountryFlags.slashDateFormat);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes seven strings in declaration order. The Parcel constructor reads them back in
			// the same order, so the two lists must stay aligned whenever a field changes.
			dest.writeString(this.receiptImage);
			dest.writeString(this.status);
			dest.writeString(this.dateTime);
			dest.writeString(this.receiptNumber);
			dest.writeString(this.statusDescription);
			dest.writeString(this.documentId);
			dest.writeString(this.documentType);
		}
		
		public ReceiptInfo() {}
		
		/**
		 * Mirrors writeToParcel field by field. Because every value is a string, a misalignment
		 * would not fail loudly; values would land silently in the wrong fields.
		 */
		public ReceiptInfo(Parcel in) {
			this.receiptImage = in.readString();
			this.status = in.readString();
			this.dateTime = in.readString();
			this.receiptNumber = in.readString();
			this.statusDescription = in.readString();
			this.documentId = in.readString();
			this.documentType = in.readString();
		}
		
		public static final Parcelable.Creator<ReceiptInfo> CREATOR = new Parcelable.Creator<ReceiptInfo>() {
			@Override
			public ReceiptInfo createFromParcel(Parcel source) {
				return new ReceiptInfo(source);
			}
			@Override
			public ReceiptInfo[] newArray(int size) {
				return new ReceiptInfo[size];
			}
		};
		
	}
	
	/**
	 * A document with id, type, data string, name and an int status. The getters for type and name
	 * give "" for null, and getFormalName builds a file name from the name and type.
	 */
	public static class Document implements Parcelable {
		
		private String docId;
		private String docType;
		private String docData;
		private String docName;
		/**
		 * A primitive int that reads as 0 when never set.
		 */
		private int docStatus;

		public String getDocId() {
			return docId;
		}
		public String getDocType() {
			// Returns "" for a null type so callers can compare or display it directly.
			return docType == null ? "" : docType;
		}
		public String getDocData() {
			return docData;
		}
		public String getDocName() {
			// Returns "" for a null name, unlike getDocData and getDocId, which return null as
			// stored.
			return docName == null ? "" : docName;
		}
		public void setDocId(String docId) {
			this.docId = docId;
		}
		public void setDocType(String docType) {
			this.docType = docType;
		}
		public void setDocData(String docData) {
			this.docData = docData;
		}
		public void setDocName(String docName) {
			this.docName = docName;
		}
		public int getDocStatus() {
			return docStatus;
		}
		public void setDocStatus(int docStatus) {
			this.docStatus = docStatus;
		}
		
		public String getFormalName() {
			// Builds the name from the raw docName and docType fields rather than the defaulting
			// getters. If the extension that AppUtils.getFileExtension reports for docName equals
			// docType, ignoring case, the name is kept as is. Otherwise docType is appended after
			// a dot. For example, a name scan with type pdf becomes scan.pdf whenever the reported
			// extension is not pdf.
			String extension = AppUtils.getFileExtension(docName);
			String formal = "";
			
			if (extension.equalsIgnoreCase(docType))
				formal = docName;
			else {
				formal = docName + "." + docType;
			}
			
			return formal;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Parcel layout: four strings (id, type, data, name) followed by the int status. The
			// Parcel constructor reads them in the same order.
			dest.writeString(this.docId);
			dest.writeString(this.docType);
			dest.writeString(this.docData);
			dest.writeString(this.docName);
			dest.writeInt(this.docStatus);
		}
		
		public Document() {}
		
		public Document(Parcel in) {
			this.docId = in.readString();
			this.docType = in.readString();
			this.docData = in.readString();
			this.docName = in.readString();
			this.docStatus = in.readInt();
		}
		
		public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
			@Override
			public Document createFromParcel(Parcel source) {
				return new Document(source);
			}
			@Override
			public Document[] newArray(int size) {
				return new Document[size];
			}
		};
	}
	
	/**
	 * The ids of a submission and its partner submission, together with four receipt image strings
	 * for delivering bank, receiving bank, owner and partner. It is a plain holder with no logic.
	 */
	public static class ConfirmationData {
		
		private String submissionId;
		private String partnerSubmissionId;
		private String bankDeliveringReceiptImage;
		private String bankReceivingReceiptImage;
		private String ownerReceiptImage;
		private String partnerReceiptImage;
		
		public String getSubmissionId() {
			return submissionId;
		}
		public String getPartnerSubmissionId() {
			return partnerSubmissionId;
		}
		public String getBankDeliveringReceiptImage() {
			return bankDeliveringReceiptImage;
		}
		public String getBankReceivingReceiptImage() {
			return bankReceivingReceiptImage;
		}
		public String getOwnerReceiptImage() {
			return ownerReceiptImage;
		}
		public String getPartnerReceiptImage() {
			return partnerReceiptImage;
		}
		public void setSubmissionId(String submissionId) {
			this.submissionId = submissionId;
		}
		public void setPartnerSubmissionId(String partnerSubmissionId) {
			this.partnerSubmissionId = partnerSubmissionId;
		}
		public void setBankDeliveringReceiptImage(String bankDeliveringReceiptImage) {
			this.bankDeliveringReceiptImage = bankDeliveringReceiptImage;
		}
		public void setBankReceivingReceiptImage(String bankReceivingReceiptImage) {
			this.bankReceivingReceiptImage = bankReceivingReceiptImage;
		}
		public void setOwnerReceiptImage(String ownerReceiptImage) {
			this.ownerReceiptImage = ownerReceiptImage;
		}
		public void setPartnerReceiptImage(String partnerReceiptImage) {
			this.partnerReceiptImage = partnerReceiptImage;
		}
		
	}
	
	/**
	 * The same four receipt image strings as ConfirmationData, without the two submission ids.
	 */
	public static class ConfirmationReceipts {
		private String bankDeliveringReceiptImage;
		private String bankReceivingReceiptImage;
		private String ownerReceiptImage;
		private String partnerReceiptImage;

		public String getBankDeliveringReceiptImage() {
			return bankDeliveringReceiptImage;
		}

		public String getBankReceivingReceiptImage() {
			return bankReceivingReceiptImage;
		}

		public String getOwnerReceiptImage() {
			return ownerReceiptImage;
		}

		public String getPartnerReceiptImage() {
			return partnerReceiptImage;
		}

		public void setBankDeliveringReceiptImage(String bankDeliveringReceiptImage) {
			this.bankDeliveringReceiptImage = bankDeliveringReceiptImage;
		}

		public void setBankReceivingReceiptImage(String bankReceivingReceiptImage) {
			this.bankReceivingReceiptImage = bankReceivingReceiptImage;
		}

		public void setOwnerReceiptImage(String ownerReceiptImage) {
			this.ownerReceiptImage = ownerReceiptImage;
		}

		public void setPartnerReceiptImage(String partnerReceiptImage) {
			this.partnerReceiptImage = partnerReceiptImage;
		}
	}
	
	/**
	 * A list of document id strings together with the ids of a submission and its partner
	 * submission. It is a plain holder with no logic.
	 */
	public static class DocumentData {
		
		private List<String> docIds;
		private String submissionId;
		private String partnerSubmissionId;
		
		public List<String> getDocIds() {
			return docIds;
		}
		public String getSubmissionId() {
			return submissionId;
		}
		public String getPartnerSubmissionId() {
			return partnerSubmissionId;
		}
		public void setDocIds(List<String> docIds) {
			this.docIds = docIds;
		}
		public void setSubmissionId(String submissionId) {
			this.submissionId = submissionId;
		}
		public void setPartnerSubmissionId(String partnerSubmissionId) {
			this.partnerSubmissionId = partnerSubmissionId;
		}
		
	}
	
	/**
	 * A submission id together with a list of strings named submissionsXml, stored as given and
	 * not parsed here.
	 */
	public static class InterestedSubmissions {
		private String submissionId;
		private List<String> submissionsXml;
		public String getSubmissionId() {
			return submissionId;
		}
		public List<String> getSubmissionsXml() {
			return submissionsXml;
		}
		public void setSubmissionId(String submissionId) {
			this.submissionId = submissionId;
		}
		public void setSubmissionsXml(List<String> submissionsXml) {
			this.submissionsXml = submissionsXml;
		}
		
	}
	
	/**
	 * A compact offer summary: amount, abbreviation, due date, country ids, names and ISO codes,
	 * owner and partner status ids, status name, chat group id, parent and child links, and a
	 * checked flag. It can travel inside a Parcel. formalDueDate is a cached display string filled
	 * only by refreshFormalDueDate. getFormalDueDate therefore returns null on a new object until
	 * a refresh runs, and keeps returning the old text after setDueDate until the next refresh.
	 */
	public static class MyOffer implements Parcelable {
		
		private String id;
		/**
		 * A primitive double, unlike the boxed amounts elsewhere in this file, so it is never null
		 * and defaults to 0.0.
		 */
		private double amount;
		private String currencyAbbreviation;
		private String dueDate;
		private String formalDueDate;
		private Integer fromCountryId;
		private String fromCountryName;
		private String toCountryName;
		private boolean isChecked;
		private Integer favorisedSubmissionNb;
		private boolean hasFavorites;
		private Double appConvertedAmount;
		private String ownerStatusId;
		private String partnerStatusId;
		private String statusName;
		private Long chatGroupId;
		private String parentId;
		private boolean hasChildren;
		private String fromCountryIso2;
		private String toCountryIso2;
		private String agreedSubmissionId;
		
		/**
		 * Sets only amount, abbreviation, due date and source country name. Every other field
		 * keeps its default: null for objects, false for booleans. formalDueDate stays null until
		 * refreshFormalDueDate is called.
		 */
		public MyOffer(double amount, String currencyAbbreviation, String dueDate, String fromCountryName) {
			this.amount = amount;
			this.currencyAbbreviation = currencyAbbreviation;
			this.dueDate = dueDate;
			this.fromCountryName = fromCountryName;
		}
		
		public MyOffer() {}
		
		/**
		 * Same as the four-argument constructor, but also sets the destination country name.
		 */
		public MyOffer(double amount, String currencyAbbreviation, String dueDate, String fromCountryName, String toCountryName) {
			this.amount = amount;
			this.currencyAbbreviation = currencyAbbreviation;
			this.dueDate = dueDate;
			this.fromCountryName = fromCountryName;
			this.toCountryName = toCountryName;
		}
		
		public String getId() {
			return id;
		}
		public double getAmount() {
			return amount;
		}
		public String getCurrencyAbbreviation() {
			// Returns "" for a null abbreviation, so getAmountForDisplay never appends the word
			// null.
			return currencyAbbreviation == null ? "" : currencyAbbreviation;
		}
		public String getDueDate() {
			// Returns "" for a null due date. refreshFormalDueDate does its own null and
			// whitespace check on the raw field.
			return dueDate == null ? "" : dueDate;
		}
		
		public String getFormalDueDate() {
			return formalDueDate;
		}
		
		public Integer getFromCountryId() {
			return fromCountryId;
		}
		
		public String getFromCountryName() {
			return fromCountryName;
		}
		
		public String getToCountryName() {
			return toCountryName;
		}
		public boolean isChecked() {
			return isChecked;
		}
		public Integer getFavorisedSubmissionNb() {
			return favorisedSubmissionNb;
		}
		public boolean hasFavorites() {
			return hasFavorites;
		}
		
		public Double getAppConvertedAmount() {
			// Uses the same int-and-Double conditional as FeesPolicy, so a missing converted
			// amount reads as 0.0 and the method never returns null.
			return appConvertedAmount == null ? 0 : appConvertedAmount;
		}
		
		public String getOwnerStatusId() {
			return ownerStatusId;
		}
		public String getPartnerStatusId() {
			return partnerStatusId;
		}
		
		public String getStatusName() {
			return statusName;
		}
		
		public Long getChatGroupId() {
			return chatGroupId;
		}

		public String getParentId() {
			return parentId;
		}

		public boolean hasChildren() {
			return hasChildren;
		}

		public String getFromCountryIso2() {
			return fromCountryIso2;
		}

		public String getToCountryIso2() {
			return toCountryIso2;
		}
		
		public String getAgreedSubmissionId() {
			return agreedSubmissionId;
		}

		public void setId(String id) {
			this.id = id;
		}
		public void setAmount(double amount) {
			this.amount = amount;
		}
		public void setCurrencyAbbreviation(String currencyAbbreviation) {
			this.currencyAbbreviation = currencyAbbreviation;
		}
		public void setDueDate(String dueDate) {
			this.dueDate = dueDate;
		}
		
		public void setFromCountryId(Integer fromCountryId) {
			this.fromCountryId = fromCountryId;
		}
		
		public void setFromCountryName(String fromCountryName) {
			this.fromCountryName = fromCountryName;
		}
		
		public void setToCountryName(String toCountryName) {
			this.toCountryName = toCountryName;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		public void setFavorisedSubmissionNb(Integer favorisedSubmissionNb) {
			this.favorisedSubmissionNb = favorisedSubmissionNb;
		}
		public void setHasFavorites(boolean hasFavorites) {
			this.hasFavorites = hasFavorites;
		}
		
		public void setAppConvertedAmount(Double appConvertedAmount) {
			this.appConvertedAmount = appConvertedAmount;
		}
		
		public void setOwnerStatusId(String ownerStatusId) {
			this.ownerStatusId = ownerStatusId;
		}
		
		public void setPartnerStatusId(String partnerStatusId) {
			this.partnerStatusId = partnerStatusId;
		}
		
		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}

		public void setChatGroupId(Long chatGroupId) {
			this.chatGroupId = chatGroupId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public void setHasChildren(boolean hasChildren) {
			this.hasChildren = hasChildren;
		}
		
		public void setFromCountryIso2(String fromCountryIso2) {
			this.fromCountryIso2 = fromCountryIso2;
		}
		public void setToCountryIso2(String toCountryIso2) {
			this.toCountryIso2 = toCountryIso2;
		}
		public void setAgreedSubmissionId(String agreedSubmissionId) {
			this.agreedSubmissionId = agreedSubmissionId;
		}

		public String getAmountForDisplay() {
			// Because amount is a primitive, String.valueOf always yields a number such as
			// "250.0". That text goes to AppUtils.formatNumber, followed by a space and the
			// null-safe abbreviation.
			return AppUtils.formatNumber(String.valueOf(amount), 2, true, true) + " " + getCurrencyAbbreviation();
		}
		
		/**
		 * Stores "" in the cache when dueDate is null, empty or whitespace only. Otherwise it
		 * stores DateTimeParser's getDate() result for the untrimmed dueDate. It must be called
		 * again after setDueDate, because the cache is not updated anywhere else.
		 */
		public void refreshFormalDueDate(SimpleDateFormat dateInFormat, SimpleDateFormat dateOutFormat) {
			if (dueDate == null || TextUtils.isEmpty(dueDate.trim())) {
				formalDueDate = "";
				return;
			}
			DateTimeParser parser = new DateTimeParser(dueDate, dateInFormat, dateOutFormat);
			formalDueDate = parser.getDate();
		}
		
		public void refreshFormalDueDate(SimpleDateFormat dateInFormat) {
			// Refreshes the cache using CountryFlags.slashDateFormat as the output format.
			refreshFormalDueDate(dateInFormat, CountryFlags.slashDateFormat);
		}
		
		public void refreshFormalDueDate() {
			// Refreshes the cache reading with CountryFlags.isoDateFormat and writing with
			// CountryFlags.slashDateFormat.
			refreshFormalDueDate(CountryFlags.isoDateFormat, CountryFlags.slashDateFormat);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order here is the Parcel layout, and it deliberately includes formalDueDate so a
			// rebuilt offer keeps its cached date without another refresh. Booleans are written as
			// the bytes 1 or 0. Nullable boxed values use writeValue so null survives. The order
			// does not follow the field declarations (fromCountryName comes before fromCountryId),
			// so match the read order rather than the declaration order.
			dest.writeString(this.id);
			dest.writeDouble(this.amount);
			dest.writeString(this.currencyAbbreviation);
			dest.writeString(this.dueDate);
			dest.writeString(this.formalDueDate);
			dest.writeString(this.fromCountryName);
			dest.writeValue(this.fromCountryId);
			dest.writeString(this.toCountryName);
			dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
			dest.writeValue(this.favorisedSubmissionNb);
			dest.writeByte(this.hasFavorites ? (byte) 1 : (byte) 0);
			dest.writeValue(this.appConvertedAmount);
			dest.writeString(this.ownerStatusId);
			dest.writeString(this.partnerStatusId);
			dest.writeString(this.statusName);
			dest.writeValue(this.chatGroupId);
			dest.writeString(this.parentId);
			dest.writeByte(this.hasChildren ? (byte) 1 : (byte) 0);
			dest.writeString(this.fromCountryIso2);
			dest.writeString(this.toCountryIso2);
			dest.writeString(this.agreedSubmissionId);
		}
		
		/**
		 * Reads every value in the order writeToParcel wrote it. Each boolean is restored by
		 * testing its byte against 0, so any non-zero byte reads as true.
		 */
		public MyOffer(Parcel in) {
			this.id = in.readString();
			this.amount = in.readDouble();
			this.currencyAbbreviation = in.readString();
			this.dueDate = in.readString();
			this.formalDueDate = in.readString();
			this.fromCountryName = in.readString();
			this.fromCountryId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.toCountryName = in.readString();
			this.isChecked = in.readByte() != 0;
			this.favorisedSubmissionNb = (Integer) in.readValue(Integer.class.getClassLoader());
			this.hasFavorites = in.readByte() != 0;
			this.appConvertedAmount = (Double) in.readValue(Double.class.getClassLoader());
			this.ownerStatusId = in.readString();
			this.partnerStatusId = in.readString();
			this.statusName = in.readString();
			this.chatGroupId = (Long) in.readValue(Long.class.getClassLoader());
			this.parentId = in.readString();
			this.hasChildren = in.readByte() != 0;
			this.fromCountryIso2 = in.readString();
			this.toCountryIso2 = in.readString();
			this.agreedSubmissionId = in.readString();
		}
		
		public static final Parcelable.Creator<MyOffer> CREATOR = new Parcelable.Creator<MyOffer>() {
			@Override
			public MyOffer createFromParcel(Parcel source) {
				return new MyOffer(source);
			}
			
			@Override
			public MyOffer[] newArray(int size) {
				return new MyOffer[size];
			}
		};
		
	}
	
	/**
	 * The ids of a submission and its partner submission, plus a boxed amount and currency id. It
	 * is a plain holder with no logic.
	 */
	public static class SplittedSubmissions {
		
		private String submissionId;
		private String partnerSubmissionId;
		private Double amount;
		private Integer currencyId;
		
		public String getSubmissionId() {
			return submissionId;
		}
		public String getPartnerSubmissionId() {
			return partnerSubmissionId;
		}
		public Double getAmount() {
			return amount;
		}
		public Integer getCurrencyId() {
			return currencyId;
		}
		
		public void setSubmissionId(String submissionId) {
			this.submissionId = submissionId;
		}
		public void setPartnerSubmissionId(String partnerSubmissionId) {
			this.partnerSubmissionId = partnerSubmissionId;
		}
		public void setAmount(Double amount) {
			this.amount = amount;
		}
		public void setCurrencyId(Integer currencyId) {
			this.currencyId = currencyId;
		}
		
	}
	
	/**
	 * Optional search criteria for country, currency, a date range and an amount range, where null
	 * means not set. It implements IFilter so callers can test whether any criterion is present,
	 * and it can travel inside a Parcel.
	 */
	public static class Filter implements Parcelable, IFilter {
		
		private Integer countryId;
		private String fromDate;
		private String toDate;
		private Double fromAmount;
		private Double toAmount;
		private Integer currencyId;
		
		public Filter() {}
		
		public Integer getCountryId() {
			return countryId;
		}
		public String getFromDate() {
			return fromDate;
		}
		public String getToDate() {
			return toDate;
		}
		public Double getFromAmount() {
			return fromAmount;
		}
		public Double getToAmount() {
			return toAmount;
		}
		public Integer getCurrencyId() {
			return currencyId;
		}
		
		public void setCountryId(Integer countryId) {
			this.countryId = countryId;
		}
		public void setFromDate(String fromDate) {
			this.fromDate = fromDate;
		}
		public void setToDate(String toDate) {
			this.toDate = toDate;
		}
		public void setFromAmount(Double fromAmount) {
			this.fromAmount = fromAmount;
		}
		public void setToAmount(Double toAmount) {
			this.toAmount = toAmount;
		}
		public void setCurrencyId(Integer currencyId) {
			this.currencyId = currencyId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public boolean isEmpty() {
			// True only when all six criteria are null. A filter with fromAmount set to 0.0 or
			// fromDate set to "" counts as non-empty, because only null is treated as unset.
			return ( countryId == null && currencyId == null && fromDate == null && toDate == null &&
					 fromAmount == null && toAmount == null);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The Parcel layout is countryId, currencyId, fromDate, toDate, fromAmount, toAmount,
			// which differs from the field declaration order. The Parcel constructor follows this
			// write order, so it must be the reference when fields change.
			dest.writeValue(this.countryId);
			dest.writeValue(this.currencyId);
			dest.writeString(this.fromDate);
			dest.writeString(this.toDate);
			dest.writeValue(this.fromAmount);
			dest.writeValue(this.toAmount);
		}

		/**
		 * Reads back in the write order above. The boxed values come through readValue, so
		 * criteria that were null stay null and isEmpty gives the same answer after the round
		 * trip.
		 */
		public Filter(Parcel in) {
			this.countryId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.currencyId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.fromDate = in.readString();
			this.toDate = in.readString();
			this.fromAmount = (Double) in.readValue(Double.class.getClassLoader());
			this.toAmount = (Double) in.readValue(Double.class.getClassLoader());
		}

		public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
			@Override
			public Filter createFromParcel(Parcel source) {
				return new Filter(source);
			}

			@Override
			public Filter[] newArray(int size) {
				return new Filter[size];
			}
		};
	}
	
	/**
	 * Tolerance criteria: a number of days, an amount and a list of currency ids. It implements
	 * IFilter and can travel inside a Parcel.
	 */
	public static class ToleranceFilter implements Parcelable, IFilter {
		
		/**
		 * SerializedName makes Gson use the keys tolerance_Days, tolerance_Amount and
		 * tolerance_Currency instead of the Java field names. Renaming these fields therefore does
		 * not change the JSON, but changing an annotation value does.
		 */
		@SerializedName("tolerance_Days")
		private Integer toleranceDays;
		@SerializedName("tolerance_Amount")
		private Double toleranceAmount;
		@SerializedName("tolerance_Currency")
		private List<Integer> toleranceCurrencies;
		
		public ToleranceFilter() {}
		
		public Integer getToleranceDays() {
			return toleranceDays;
		}

		public Double getToleranceAmount() {
			return toleranceAmount;
		}

		public List<Integer> getToleranceCurrencies() {
			return toleranceCurrencies;
		}

		public void setToleranceDays(Integer toleranceDays) {
			this.toleranceDays = toleranceDays;
		}

		public void setToleranceAmount(Double toleranceAmount) {
			this.toleranceAmount = toleranceAmount;
		}

		public void setToleranceCurrencies(List<Integer> toleranceCurrencies) {
			this.toleranceCurrencies = toleranceCurrencies;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public boolean isEmpty() {
			// Empty only when days and amount are null and AppUtils.isEmptyList reports the
			// currency list as empty. Zero days or a zero amount count as set.
			return ( toleranceDays == null && 
					 toleranceAmount == null &&
					 AppUtils.isEmptyList(toleranceCurrencies));
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Days and amount use writeValue to keep null, and the currency list is written with
			// writeList. The Parcel constructor reads them in this same order.
			dest.writeValue(this.toleranceDays);
			dest.writeValue(this.toleranceAmount);
			dest.writeList(this.toleranceCurrencies);
		}

		public ToleranceFilter(Parcel in) {
			this.toleranceDays = (Integer) in.readValue(Integer.class.getClassLoader());
			this.toleranceAmount = (Double) in.readValue(Double.class.getClassLoader());
			// The constructor always creates a new ArrayList and lets readList fill it. After a
			// round trip the list is therefore a fresh list owned by the new object, not the one
			// that was written.
			this.toleranceCurrencies = new ArrayList<Integer>();
			in.readList(this.toleranceCurrencies, Integer.class.getClassLoader());
		}

		public static final Parcelable.Creator<ToleranceFilter> CREATOR = new Parcelable.Creator<ToleranceFilter>() {
			@Override
			public ToleranceFilter createFromParcel(Parcel source) {
				return new ToleranceFilter(source);
			}

			@Override
			public ToleranceFilter[] newArray(int size) {
				return new ToleranceFilter[size];
			}
		};
	}
	
	/**
	 * Holds an app id, a username and password, and three d-prefixed fields whose accessors keep
	 * the lowercase d, as in getdSerial and setdModel. It is a plain holder with no logic.
	 */
	public static class TerminalInfo {
		
		private Long appId;
		private String username;
		private String password;
		private String dSerial;
		private Integer dModel;
		private Integer dType;
		
		public Long getAppId() {
			return appId;
		}
		public String getPassword() {
			return password;
		}
		public String getUsername() {
			return username;
		}
		public String getdSerial() {
			return dSerial;
		}
		public Integer getdModel() {
			return dModel;
		}
		public Integer getdType() {
			return dType;
		}
		
		public void setAppId(Long appId) {
			this.appId = appId;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public void setdSerial(String dSerial) {
			this.dSerial = dSerial;
		}
		public void setdModel(Integer dModel) {
			this.dModel = dModel;
		}
		public void setdType(Integer dType) {
			this.dType = dType;
		}
		
	}
	
	/**
	 * An int id and a message. It can be created empty or filled through the two-argument
	 * constructor; the int id reads as 0 when never set.
	 */
	public static class ErrorInfo {
		private int Id;
		private String Message;
		
		public ErrorInfo() {}

		public int getId() {
			return Id;
		}

		public String getMessage() {
			return Message;
		}

		public void setId(int id) {
			Id = id;
		}

		public void setMessage(String message) {
			Message = message;
		}
		
		public ErrorInfo(int Id, String Message) {
			this.Id = Id;
			this.Message = Message;
		}

	}
	
	/**
	 * A submission summary carrying ids, countries, amount and currency, due and added dates,
	 * overall, owner and partner statuses, favourite data, split and parent links, fee figures,
	 * and two nested ReceiptInfo records. It can travel inside a Parcel. Unlike SubmissionInfo,
	 * getCurrencyAbreviation here returns the field unchanged.
	 */
	public static class ReturnedSubmission implements Parcelable {
		
		private String id;
		private Integer fromCountryId;
		private String fromCountryName;
		private String fromIsoCode2;
		private Integer toCountryId;
		private String toCountryName;
		private String toIsoCode2;
		private Double amount;
		private String currencyAbreviation;
		private Integer currencyId;
		private String currencyName;
		private String dueDateTime;
		private Long accountId;
		private String addedDateTime;
		private String statusId;
		private String statusName;
		private String ownerStatusId;
		private String ownerStatusDesc;
		private String partnerStatusId;
		private String partnerStatusDesc;
		private Integer favorisedSubmissionNb;
		private Double appConvertedAmount;
		private Integer myCurrencyId;
		/**
		 * Stored as "T", "F" or null. It is parcelled as a raw string so all three states survive,
		 * while hasFavorites() reduces null to false.
		 */
		private String has_favorites;
		private String agreedSubmissionId;
		private String parentId;
		/**
		 * Kept as the raw string given to setIsSplitted; no method here turns it into a boolean.
		 */
		private String isSplitted;
		private Long chatGroupId;
		private String senderBankName;
		private Double originalAmount;
		private double bankFeesAmount;
		private double commissionAmount;
		private double incentiveAmount;
		private Double earnedIncentiveAmount;
		private Double amountToPay;
		private Double amountToReceive;
		private ReceiptInfo bankDelivering;
		private ReceiptInfo bankReceiving;
		private Integer escrowAccountId;
		/**
		 * The field and its accessors all use the name escrowBankAccountkName exactly as written,
		 * so calls and serialized names must match that spelling.
		 */
		private String escrowBankAccountkName;
		
		public ReturnedSubmission() {}

		public String getId() {
			return id;
		}

		public Integer getFromCountryId() {
			return fromCountryId;
		}

		public String getFromCountryName() {
			return fromCountryName;
		}

		public String getFromIsoCode2() {
			return fromIsoCode2;
		}

		public Integer getToCountryId() {
			return toCountryId;
		}

		public String getToCountryName() {
			return toCountryName;
		}

		public String getToIsoCode2() {
			return toIsoCode2;
		}

		public Double getAmount() {
			return amount;
		}

		public String getAmountForDisplay() {
			// Formats the boxed amount through String.valueOf and AppUtils.formatNumber with two
			// decimals, then appends a space and getCurrencyAbreviation(), which here passes the
			// stored value through without replacing null.
			return AppUtils.formatNumber(String.valueOf(amount), 2, true, true) + " " + getCurrencyAbreviation();
		}

		public String getCurrencyAbreviation() {
			return currencyAbreviation;
		}

		public Integer getCurrencyId() {
			return currencyId;
		}

		public String getCurrencyName() {
			return currencyName;
		}

		public String getDueDateTime() {
			return dueDateTime;
		}
		
		public String getFormalDueDate(SimpleDateFormat dateInFormat, SimpleDateFormat dateOutFormat) {
			// Returns "" without parsing when dueDateTime is null, empty or whitespace only.
			// Otherwise it passes the untrimmed stored string to DateTimeParser and returns
			// getDate(), exactly as SubmissionInfo.getFormalDueDate does.
			if (dueDateTime == null || TextUtils.isEmpty(dueDateTime.trim())) {
				return "";
			}
			DateTimeParser parser = new DateTimeParser(dueDateTime, dateInFormat, dateOutFormat);
			return parser.getDate();
		}
		
		public String getFormalDueDate(SimpleDateFormat dateInFormat) {
			// Uses CountryFlags.slashDateFormat for output, and the caller's format for input.
			return getFormalDueDate(dateInFormat, CountryFlags.slashDateFormat);
		}
		
		public String getFormalDueDate() {
			// Reads with CountryFlags.isoDateFormat and writes with CountryFlags.slashDateFormat.
			return getFormalDueDate(CountryFlags.isoDateFormat, CountryFlags.slashDateFormat);
		}

		public Long getAccountId() {
			return accountId;
		}

		public String getAddedDateTime() {
			return addedDateTime;
		}

		public String getStatusId() {
			return statusId;
		}
		
		public String getStatusName() {
			return statusName;
		}

		public String getOwnerStatusId() {
			return ownerStatusId;
		}

		public String getOwnerStatusDesc() {
			return ownerStatusDesc;
		}

		public String getPartnerStatusId() {
			return partnerStatusId;
		}

		public String getPartnerStatusDesc() {
			return partnerStatusDesc;
		}

		public Integer getFavorisedSubmissionNb() {
			return favorisedSubmissionNb;
		}

		public Double getAppConvertedAmount() {
			return appConvertedAmount;
		}

		public Integer getMyCurrencyId() {
			return myCurrencyId;
		}

		public boolean hasFavorites() {
			// True only for "T" in any case; null, "F" or any other text gives false.
			return has_favorites != null && has_favorites.equalsIgnoreCase("T");
		}

		public void setHasFavorites(boolean hasFavorites) {
			// Always stores "T" or "F", so after any call the null state is gone and writeToParcel
			// carries the new letter.
			has_favorites = hasFavorites ? "T" : "F";
		}

		public String getAgreedSubmissionId() {
			return agreedSubmissionId;
		}

		public String getParentId() {
			return parentId;
		}

		public String getIsSplitted() {
			return isSplitted;
		}

		public Long getChatGroupId() {
			return chatGroupId;
		}
		
		public String getSenderBankName() {
			return senderBankName;
		}

		public Double getOriginalAmount() {
			return originalAmount;
		}

		public double getBankFeesAmount() {
			return bankFeesAmount;
		}

		public double getCommissionAmount() {
			return commissionAmount;
		}

		public double getIncentiveAmount() {
			return incentiveAmount;
		}

		public Double getEarnedIncentiveAmount() {
			return earnedIncentiveAmount;
		}

		public Double getAmountToPay() {
			return amountToPay;
		}

		public Double getAmountToReceive() {
			return amountToReceive;
		}

		public ReceiptInfo getBankDelivering() {
			return bankDelivering;
		}

		public ReceiptInfo getBankReceiving() {
			return bankReceiving;
		}

		public Integer getEscrowAccountId() {
			return escrowAccountId;
		}

		public String getEscrowBankAccountkName() {
			return escrowBankAccountkName;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setFromCountryId(Integer fromCountryId) {
			this.fromCountryId = fromCountryId;
		}

		public void setFromCountryName(String fromCountryName) {
			this.fromCountryName = fromCountryName;
		}

		public void setFromIsoCode2(String fromIsoCode2) {
			this.fromIsoCode2 = fromIsoCode2;
		}

		public void setToCountryId(Integer toCountryId) {
			this.toCountryId = toCountryId;
		}

		public void setToCountryName(String toCountryName) {
			this.toCountryName = toCountryName;
		}

		public void setToIsoCode2(String toIsoCode2) {
			this.toIsoCode2 = toIsoCode2;
		}

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public void setCurrencyAbreviation(String currencyAbreviation) {
			this.currencyAbreviation = currencyAbreviation;
		}

		public void setCurrencyId(Integer currencyId) {
			this.currencyId = currencyId;
		}

		public void setCurrencyName(String currencyName) {
			this.currencyName = currencyName;
		}

		public void setDueDateTime(String dueDate) {
			this.dueDateTime = dueDate;
		}

		public void setAccountId(Long accountId) {
			this.accountId = accountId;
		}

		public void setAddedDateTime(String addedDateTime) {
			this.addedDateTime = addedDateTime;
		}

		public void setStatusId(String statusId) {
			this.statusId = statusId;
		}
		
		public void setStatusName(String statusName) {
			this.statusName = statusName;
		}

		public void setOwnerStatusId(String ownerStatusId) {
			this.ownerStatusId = ownerStatusId;
		}

		public void setOwnerStatusDesc(String ownerStatusDesc) {
			this.ownerStatusDesc = ownerStatusDesc;
		}

		public void setPartnerStatusId(String partnerStatusId) {
			this.partnerStatusId = partnerStatusId;
		}

		public void setPartnerStatusDesc(String partnerStatusDesc) {
			this.partnerStatusDesc = partnerStatusDesc;
		}

		public void setFavorisedSubmissionNb(Integer favorisedSubmissionNb) {
			this.favorisedSubmissionNb = favorisedSubmissionNb;
		}

		public void setAppConvertedAmount(Double appConvertedAmount) {
			this.appConvertedAmount = appConvertedAmount;
		}

		public void setMyCurrencyId(Integer myCurrencyId) {
			this.myCurrencyId = myCurrencyId;
		}

		public void setAgreedSubmissionId(String agreedSubmissionId) {
			this.agreedSubmissionId = agreedSubmissionId;
		}

		public void setParentId(String parentId) {
			this.parentId = parentId;
		}

		public void setIsSplitted(String isSplitted) {
			this.isSplitted = isSplitted;
		}

		public void setChatGroupId(Long chatGroupId) {
			this.chatGroupId = chatGroupId;
		}

		public void setSenderBankName(String senderBankName) {
			this.senderBankName = senderBankName;
		}

		public void setOriginalAmount(Double originalAmount) {
			this.originalAmount = originalAmount;
		}

		public void setBankFeesAmount(double bankFeesAmount) {
			this.bankFeesAmount = bankFeesAmount;
		}

		public void setCommissionAmount(double commissionAmount) {
			this.commissionAmount = commissionAmount;
		}

		public void setIncentiveAmount(double incentiveAmount) {
			this.incentiveAmount = incentiveAmount;
		}

		public void setEarnedIncentiveAmount(Double earnedIncentiveAmount) {
			this.earnedIncentiveAmount = earnedIncentiveAmount;
		}

		public void setAmountToPay(Double amountToPay) {
			this.amountToPay = amountToPay;
		}

		public void setAmountToReceive(Double amountToReceive) {
			this.amountToReceive = amountToReceive;
		}

		public void setBankDelivering(ReceiptInfo bankDelivering) {
			this.bankDelivering = bankDelivering;
		}

		public void setBankReceiving(ReceiptInfo bankReceiving) {
			this.bankReceiving = bankReceiving;
		}

		public void setEscrowAccountId(Integer escrowAccountId) {
			this.escrowAccountId = escrowAccountId;
		}

		public void setEscrowBankAccountkName(String escrowBankAccountkName) {
			this.escrowBankAccountkName = escrowBankAccountkName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This is the Parcel layout for all forty fields, and the Parcel constructor reads
			// them in exactly this order. Nullable boxed values use writeValue, the three
			// primitive fee doubles use writeDouble, and strings use writeString. Inserting a
			// field in one method but not the other shifts every later read, for example turning a
			// status string into the wrong field.
			dest.writeString(this.id);
			dest.writeValue(this.fromCountryId);
			dest.writeString(this.fromCountryName);
			dest.writeString(this.fromIsoCode2);
			dest.writeValue(this.toCountryId);
			dest.writeString(this.toCountryName);
			dest.writeString(this.toIsoCode2);
			dest.writeValue(this.amount);
			dest.writeString(this.currencyAbreviation);
			dest.writeValue(this.currencyId);
			dest.writeString(this.currencyName);
			dest.writeString(this.dueDateTime);
			dest.writeValue(this.accountId);
			dest.writeString(this.addedDateTime);
			dest.writeString(this.statusId);
			dest.writeString(this.statusName);
			dest.writeString(this.ownerStatusId);
			dest.writeString(this.ownerStatusDesc);
			dest.writeString(this.partnerStatusId);
			dest.writeString(this.partnerStatusDesc);
			dest.writeValue(this.favorisedSubmissionNb);
			dest.writeValue(this.appConvertedAmount);
			dest.writeValue(this.myCurrencyId);
			dest.writeString(this.has_favorites);
			dest.writeString(this.agreedSubmissionId);
			dest.writeString(this.parentId);
			dest.writeString(this.isSplitted);
			dest.writeValue(this.chatGroupId);
			dest.writeString(this.senderBankName);
			dest.writeValue(this.originalAmount);
			dest.writeDouble(this.bankFeesAmount);
			dest.writeDouble(this.commissionAmount);
			dest.writeDouble(this.incentiveAmount);
			dest.writeValue(this.earnedIncentiveAmount);
			dest.writeValue(this.amountToPay);
			dest.writeValue(this.amountToReceive);
			// The two nested receipts are written with writeParcelable, which records each one's
			// class name before its contents. A null receipt is therefore written as null and read
			// back as null.
			dest.writeParcelable(this.bankDelivering, flags);
			dest.writeParcelable(this.bankReceiving, flags);
			dest.writeValue(this.escrowAccountId);
			dest.writeString(this.escrowBankAccountkName);
		}

		/**
		 * Mirrors writeToParcel field by field. The three fee amounts come back through readDouble
		 * because they were written as primitives, while the boxed amounts come through readValue
		 * so null is preserved.
		 */
		public ReturnedSubmission(Parcel in) {
			this.id = in.readString();
			this.fromCountryId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.fromCountryName = in.readString();
			this.fromIsoCode2 = in.readString();
			this.toCountryId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.toCountryName = in.readString();
			this.toIsoCode2 = in.readString();
			this.amount = (Double) in.readValue(Double.class.getClassLoader());
			this.currencyAbreviation = in.readString();
			this.currencyId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.currencyName = in.readString();
			this.dueDateTime = in.readString();
			this.accountId = (Long) in.readValue(Long.class.getClassLoader());
			this.addedDateTime = in.readString();
			this.statusId = in.readString();
			this.statusName = in.readString();
			this.ownerStatusId = in.readString();
			this.ownerStatusDesc = in.readString();
			this.partnerStatusId = in.readString();
			this.partnerStatusDesc = in.readString();
			this.favorisedSubmissionNb = (Integer) in.readValue(Integer.class.getClassLoader());
			this.appConvertedAmount = (Double) in.readValue(Double.class.getClassLoader());
			this.myCurrencyId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.has_favorites = in.readString();
			this.agreedSubmissionId = in.readString();
			this.parentId = in.readString();
			this.isSplitted = in.readString();
			this.chatGroupId = (Long) in.readValue(Long.class.getClassLoader());
			this.senderBankName = in.readString();
			this.originalAmount = (Double) in.readValue(Double.class.getClassLoader());
			this.bankFeesAmount = in.readDouble();
			this.commissionAmount = in.readDouble();
			this.incentiveAmount = in.readDouble();
			this.earnedIncentiveAmount = (Double) in.readValue(Double.class.getClassLoader());
			this.amountToPay = (Double) in.readValue(Double.class.getClassLoader());
			this.amountToReceive = (Double) in.readValue(Double.class.getClassLoader());
			// readParcelable is given ReceiptInfo's class loader so it can find ReceiptInfo from
			// the class name stored in the Parcel and rebuild it through ReceiptInfo's CREATOR.
			this.bankDelivering = in.readParcelable(ReceiptInfo.class.getClassLoader());
			this.bankReceiving = in.readParcelable(ReceiptInfo.class.getClassLoader());
			this.escrowAccountId = (Integer) in.readValue(Integer.class.getClassLoader());
			this.escrowBankAccountkName = in.readString();
		}

		public static final Parcelable.Creator<ReturnedSubmission> CREATOR = new Parcelable.Creator<ReturnedSubmission>() {
			@Override
			public ReturnedSubmission createFromParcel(Parcel source) {
				return new ReturnedSubmission(source);
			}

			@Override
			public ReturnedSubmission[] newArray(int size) {
				return new ReturnedSubmission[size];
			}
		};
	}
	
	/**
	 * Links an owner submission id and an interested submission id to an image string, receipt
	 * number, type and document name. It is parcelled as six strings.
	 */
	public static class Receipt implements Parcelable {
		
		private String ownerSubmissionId;
		private String InterestedSubmissionId;
		private String image;
		private String receiptNumber;
		private String type;
		private String documentName;
		
		public Receipt() {}
		
		public String getOwnerSubmissionId() {
			return ownerSubmissionId;
		}

		public String getInterestedSubmissionId() {
			return InterestedSubmissionId;
		}

		public String getImage() {
			return image;
		}

		public String getReceiptNumber() {
			return receiptNumber;
		}

		public String getType() {
			return type;
		}
		
		public String getDocumentName() {
			return documentName;
		}

		public void setOwnerSubmissionId(String ownerSubmissionId) {
			this.ownerSubmissionId = ownerSubmissionId;
		}

		public void setInterestedSubmissionId(String interestedSubmissionId) {
			this.InterestedSubmissionId = interestedSubmissionId;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public void setReceiptNumber(String receiptNumber) {
			this.receiptNumber = receiptNumber;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		public void setDocumentName(String documentName) {
			this.documentName = documentName;
		}

		/**
		 * Declared before describeContents and writeToParcel. Android finds it by its public
		 * static name, not by its position, so where it sits in the class does not matter.
		 */
		public static final Creator<Receipt> CREATOR = new Creator<Receipt>() {
			@Override
			public Receipt createFromParcel(Parcel source) {
				return new Receipt(source);
			}

			@Override
			public Receipt[] newArray(int size) {
				return new Receipt[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Writes the six strings in declaration order. The Parcel constructor reads them in
			// the same order, so changes must be made to both together.
			dest.writeString(this.ownerSubmissionId);
			dest.writeString(this.InterestedSubmissionId);
			dest.writeString(this.image);
			dest.writeString(this.receiptNumber);
			dest.writeString(this.type);
			dest.writeString(this.documentName);
		}

		public Receipt(Parcel in) {
			this.ownerSubmissionId = in.readString();
			this.InterestedSubmissionId = in.readString();
			this.image = in.readString();
			this.receiptNumber = in.readString();
			this.type = in.readString();
			this.documentName = in.readString();
		}
	}
	
	/**
	 * Wraps one boxed chat group id so it can be parcelled on its own. writeValue and readValue
	 * keep a null id as null.
	 */
	public static class ChatGroupId implements Parcelable {
		private Long chatGroupId;

		public Long getChatGroupId() {
			return chatGroupId;
		}

		public void setChatGroupId(Long chatGroupId) {
			this.chatGroupId = chatGroupId;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeValue(this.chatGroupId);
		}

		public ChatGroupId() {}

		public ChatGroupId(Parcel in) {
			this.chatGroupId = (Long) in.readValue(Long.class.getClassLoader());
		}

		public static final Parcelable.Creator<ChatGroupId> CREATOR = new Parcelable.Creator<ChatGroupId>() {
			@Override
			public ChatGroupId createFromParcel(Parcel source) {
				return new ChatGroupId(source);
			}

			@Override
			public ChatGroupId[] newArray(int size) {
				return new ChatGroupId[size];
			}
		};
	}
	
	/**
	 * A callback pair that reports either a loaded Document or the exception raised while trying
	 * to get one.
	 */
	public static interface OnGetDocumentData {
		public void onSuccess(Document document);
		public void onFail(Exception exc);
	}
	
	/**
	 * A callback pair that reports either the Document that was saved or the exception from a
	 * failed save.
	 */
	public static interface OnSaveDocument {
		public void onSaveDone(Document document);
		public void onSaveFail(Exception exc);
	}
	
	/**
	 * Implemented by Filter and ToleranceFilter, whose isEmpty methods report whether any
	 * criterion is set, each treating null fields as unset.
	 */
	public interface IFilter {
		public boolean isEmpty();
	}
	
}
