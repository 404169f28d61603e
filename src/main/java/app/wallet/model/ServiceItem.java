package app.wallet.model;

/**
 * One entry of the wallet's service grid: an icon and its title.
 */
public class ServiceItem {
    public int icon;
    public String title;

    public ServiceItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
