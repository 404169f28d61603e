package app.wallet.model;

/**
 * One coupon of a WelvoVex wallet, a row of the coupons table.
 */
public class Coupon2 {
    public int id;
    public String type;
    public String name;
    public long amount;
    public String currency;

    public Coupon2(String type, String name, long amount, String currency) {
        this.type = type;
        this.name = name;
        this.amount = amount;
        this.currency = currency;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
