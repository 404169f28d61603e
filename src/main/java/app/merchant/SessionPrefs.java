package app.merchant;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import app.database.TicketDao;
import app.transaction.filter2.Transaction2;

import com.google.gson.Gson;
import com.telsano.merchant.models.TerminalInfo;

/**
 * The merchant session: credentials, the OAuth token, the device state flags and the terminal
 * info, kept in the "merchant_session" preferences. One instance per process, holding the
 * application context.
 */
public class SessionPrefs {

    private static SessionPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;
    private TerminalInfo terminalInfo;

    private SessionPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("merchant_session", Context.MODE_PRIVATE);
        ApiEndpoints.deviceSerial = getDeviceSerial(context);
        refresh(context);
    }

    public static synchronized SessionPrefs getInstance(Context context) {
        if (instance == null) instance = new SessionPrefs(context.getApplicationContext());
        return instance;
    }

    /**
     * Reads the stored terminal info again.
     */
    public void refresh(Context context) {
        String json = prefs.getString("terminalInfo", null);
        terminalInfo = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, TerminalInfo.class);
    }

    public String getUser() {
        return prefs.getString("user", "");
    }

    public void setUser(String user) {
        prefs.edit().putString("user", user).apply();
    }

    public String getEncryptedPassword() {
        return prefs.getString("encryptedPassword", "");
    }

    public void setEncryptedPassword(String password) {
        prefs.edit().putString("encryptedPassword", password).apply();
    }

    public String getPasswordDoubleEncrypted() {
        return prefs.getString("passwordDoubleEncrypted", "");
    }

    public void setPasswordDoubleEncrypted(String password) {
        prefs.edit().putString("passwordDoubleEncrypted", password).apply();
    }

    public String getDeviceSerial(Context context) {
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return serial != null ? serial : "";
    }

    public void setAuthToken(String token) {
        prefs.edit().putString("authToken", token).apply();
    }

    /**
     * The value of the Authorization header: the bearer token, or "" before the first login.
     */
    public String getAuthHeader() {
        String token = prefs.getString("authToken", "");
        return TextUtils.isEmpty(token) ? "" : "Bearer " + token;
    }

    public void setTokenIssuedAt(long issuedAt) {
        prefs.edit().putLong("tokenIssuedAt", issuedAt).apply();
    }

    /**
     * expiresIn counts seconds, as the token response gives it.
     */
    public void setTokenExpiresIn(int expiresIn) {
        prefs.edit().putInt("tokenExpiresIn", expiresIn).apply();
    }

    public boolean isSessionExpired() {
        long issuedAt = prefs.getLong("tokenIssuedAt", 0L);
        long expiresIn = prefs.getInt("tokenExpiresIn", 0);
        return System.currentTimeMillis() >= issuedAt + expiresIn * 1000L;
    }

    public boolean isValidated() {
        return prefs.getBoolean("validated", false);
    }

    public void setValidated(boolean validated) {
        prefs.edit().putBoolean("validated", validated).apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public boolean isDataSynced() {
        return prefs.getBoolean("dataSynced", false);
    }

    public void setDataSynced(boolean dataSynced) {
        prefs.edit().putBoolean("dataSynced", dataSynced).apply();
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
        prefs.edit().putString("terminalInfo", terminalInfo == null ? null : new Gson().toJson(terminalInfo)).apply();
    }

    /**
     * The keys of the VRT payload encryption.
     */
    public String getPublicKey() {
        return prefs.getString("publicKey", "");
    }

    public String getPublicIv() {
        return prefs.getString("publicIv", "");
    }

    public String getPrivateKey() {
        return prefs.getString("privateKey", "");
    }

    public String getPrivateIv() {
        return prefs.getString("privateIv", "");
    }

    /**
     * Remembers the ticket of the last sale, by its transaction number.
     */
    public void setLastTicket(Transaction2 ticket) {
        prefs.edit().putString("lastTicket", ticket == null ? null : ticket.getTransNumber()).apply();
    }

    /**
     * The stored ticket of the last sale, or null when there is none.
     */
    public Transaction2 getLastTicket() {
        String transNumber = prefs.getString("lastTicket", null);
        return TextUtils.isEmpty(transNumber) ? null : TicketDao.getByTransNb(context, transNumber);
    }
}
