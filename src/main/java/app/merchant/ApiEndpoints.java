package app.merchant;

import com.quadatro.viva.globaltools.GiphyConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base URLs of the merchant (back office) and voucher APIs, and the shared formats of the
 * merchant screens. The default account and the other one each have their own pair of URLs; both
 * can be given as system properties (e.g. -Dviva.merchantApiUrl=https://host:port/), so that a
 * run points the module at the servers of this machine. The merchant API sits at the root of its
 * host, because some of its paths start with "/".
 */
public abstract class ApiEndpoints {

    public static String MERCHANT_API_URL = setting("viva.merchantApiUrl", "https://" + GiphyConfig.DEFAULT_PRIMARY_URL + "/");
    public static String VOUCHER_API_URL = setting("viva.voucherApiUrl", "https://" + GiphyConfig.DEFAULT_PRIMARY_URL + "/voucher/");
    public static String MERCHANT_TEST_API_URL = setting("viva.merchantTestApiUrl", "https://" + GiphyConfig.DEFAULT_SECONDARY_URL + "/");
    public static String VOUCHER_TEST_API_URL = setting("viva.voucherTestApiUrl", "https://" + GiphyConfig.DEFAULT_SECONDARY_URL + "/voucher/");

    /**
     * Joins a masked card number and its expiry in a stored ticket. Readers split on it as a
     * regular expression, so it is no regex metacharacter.
     */
    public static final String separator = ";";

    /**
     * Bounds of a day in the format the report requests send.
     */
    public static final SimpleDateFormat startOfDayFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.US);
    public static final SimpleDateFormat endOfDayFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.US);

    /**
     * Set by SessionPrefs from the device, read by AuthHeaderInterceptor.
     */
    public static String deviceSerial = "";

    public static boolean defaultAccount = true;

    /**
     * The side menu selects the account before the merchant login opens.
     */
    public static void setDefaultAccount(boolean isDefault) {
        defaultAccount = isDefault;
    }

    public static String getMerchantApiUrl() {
        return defaultAccount ? MERCHANT_API_URL : MERCHANT_TEST_API_URL;
    }

    public static String getVoucherApiUrl() {
        return defaultAccount ? VOUCHER_API_URL : VOUCHER_TEST_API_URL;
    }

    private static String setting(String name, String defValue) {
        String value = System.getProperty(name);
        return value == null || value.length() == 0 ? defValue : value;
    }
}
