package app.wallet.model;

/**
 * One bill of a WelvoVex wallet, a row of the bills table.
 */
public class Bill {
    public int id;
    public String type;
    public String reference;
    public boolean isAutoPayment;

    public Bill(String type, String reference, boolean isAutoPayment) {
        this.type = type;
        this.reference = reference;
        this.isAutoPayment = isAutoPayment;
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

    public String getReference() {
        return reference;
    }

    public boolean isAutoPayment() {
        return isAutoPayment;
    }
}
