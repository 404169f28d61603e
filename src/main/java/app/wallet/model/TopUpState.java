package app.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One WelvoVex wallet: the account fields that the Live Account API sends, and the wallet
 * columns of the wallets table. Screens hand it on as the "wallet" extra.
 */
public class TopUpState implements Parcelable {
    /** The wallet id: "id" in the account answers, "walletId" in the wallet details and the wallets table. */
    @SerializedName(value = "id", alternate = {"walletId"})
    public long id;
    /** The wallet name: "name" or "walletName", as the id. */
    @SerializedName(value = "name", alternate = {"walletName"})
    public String name;
    public String currency;
    public String walletType;
    public Double balance;
    public Double points;
    public double availableBalance;
    public double accountBalance;
    public Long amount;
    public String token;
    public String bearer;
    public String clientBearer;
    public String merchantId;
    public String merchantUrl;
    public String paymentCode;

    public String isMaster;
    public long ownerStoreId;
    public int behaviourId;
    public String excludedModules;
    public String activatedAt;
    public String hasRefill;
    public String hasLoyalty;
    public String hasCoupon;
    public String hasTransfer;
    public String walletCustomData;
    public String walletDisplayName;
    public String hasVCoupon;
    public int currencyId;
    public String partnerCode;
    public String hasTransferToCash;
    public String environmentCode;
    public String apiUrl;

    public TopUpState() {
    }

    /**
     * A payment option shown by name only, such as a credit card; it has no amount.
     */
    public TopUpState(String name) {
        this.name = name;
    }

    /** The currency as the wallet screens show it: trimmed, or empty when none is known. */
    public String currencyLabel() {
        return currency == null ? "" : currency.trim();
    }

    public TopUpState(Parcel in) {
        id = in.readLong();
        name = in.readString();
        currency = in.readString();
        walletType = in.readString();
        balance = (Double) in.readValue(Double.class.getClassLoader());
        points = (Double) in.readValue(Double.class.getClassLoader());
        availableBalance = in.readDouble();
        accountBalance = in.readDouble();
        amount = (Long) in.readValue(Long.class.getClassLoader());
        token = in.readString();
        bearer = in.readString();
        clientBearer = in.readString();
        merchantId = in.readString();
        merchantUrl = in.readString();
        paymentCode = in.readString();
        isMaster = in.readString();
        ownerStoreId = in.readLong();
        behaviourId = in.readInt();
        excludedModules = in.readString();
        activatedAt = in.readString();
        hasRefill = in.readString();
        hasLoyalty = in.readString();
        hasCoupon = in.readString();
        hasTransfer = in.readString();
        walletCustomData = in.readString();
        walletDisplayName = in.readString();
        hasVCoupon = in.readString();
        currencyId = in.readInt();
        partnerCode = in.readString();
        hasTransferToCash = in.readString();
        environmentCode = in.readString();
        apiUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(currency);
        dest.writeString(walletType);
        dest.writeValue(balance);
        dest.writeValue(points);
        dest.writeDouble(availableBalance);
        dest.writeDouble(accountBalance);
        dest.writeValue(amount);
        dest.writeString(token);
        dest.writeString(bearer);
        dest.writeString(clientBearer);
        dest.writeString(merchantId);
        dest.writeString(merchantUrl);
        dest.writeString(paymentCode);
        dest.writeString(isMaster);
        dest.writeLong(ownerStoreId);
        dest.writeInt(behaviourId);
        dest.writeString(excludedModules);
        dest.writeString(activatedAt);
        dest.writeString(hasRefill);
        dest.writeString(hasLoyalty);
        dest.writeString(hasCoupon);
        dest.writeString(hasTransfer);
        dest.writeString(walletCustomData);
        dest.writeString(walletDisplayName);
        dest.writeString(hasVCoupon);
        dest.writeInt(currencyId);
        dest.writeString(partnerCode);
        dest.writeString(hasTransferToCash);
        dest.writeString(environmentCode);
        dest.writeString(apiUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopUpState> CREATOR = new Creator<TopUpState>() {
        @Override
        public TopUpState createFromParcel(Parcel in) {
            return new TopUpState(in);
        }

        @Override
        public TopUpState[] newArray(int size) {
            return new TopUpState[size];
        }
    };
}
