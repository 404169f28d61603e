package app.wallet.model;

/**
 * One wallet environment (a provider where a WelvoVex wallet can be held), a row of the
 * wallet_environment table.
 */
public class CardItem {
    public int id;
    public String environmentCode;
    public String apiUrl;
    public String environmentName;
    public String hasWallet;
    public String code;
    public String environment;
    public String title;
    public String label;
}
