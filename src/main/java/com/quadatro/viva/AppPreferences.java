package com.quadatro.viva;

import android.content.Context;
import android.net.Uri;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.InvalidInputException;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.objects.OrderItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The account values saved during registration and read by the services screens. They are kept
 * in the same store and under the same names as UserSession's, so a value saved through either
 * class reads back through the other.
 */
public class AppPreferences {

	private static AppPreferences instance;

	private final Context context;
	private final UserSession session;

	private AppPreferences(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.session = UserSession.getInstance(this.context);
	}

	public static synchronized AppPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}

	public static AppPreferences get(Context context) {
		return getInstance(context);
	}

	public static AppPreferences getPreferences(Context context) {
		return getInstance(context);
	}

	public static String getDeviceId(Context context) {
		return UserSession.getDeviceId(context);
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** The client description sent with the socket heartbeat: platform, OS release and app version. */
	public static String getClientInfo(Context context) {
		return "Android;" + android.os.Build.VERSION.RELEASE + ";" + UserSession.getAppVersion(context);
	}

	public void setVerificationStartTime(Date value) {
		put("verificationstarttime", value == null ? null : value.getTime());
	}

	public void setVerificationStartTime(long value) {
		put("verificationstarttime", value);
	}

	// ---- storage, shared with UserSession ----

	private String getString(String key) {
		return session.getString(key);
	}

	private long getLong(String key) {
		return session.getLong(key);
	}

	private int getInt(String key) {
		return session.getInt(key);
	}

	private boolean getBoolean(String key) {
		return session.getBoolean(key);
	}

	private static final Type ORDER_ITEM_MAP = new TypeToken<LinkedTreeMap<String, ArrayList<OrderItem>>>() {}.getType();

	private <T> T getObject(String key, Class<T> type) {
		return session.getObject(key, type);
	}

	private <T> T getObject(String key, Type type) {
		return session.getObject(key, type);
	}

	private void put(String key, Object value) {
		session.put(key, value);
	}

	// ---- stored values ----

	public String getToken() {
		return getString("token");
	}

	public static long getAccountId(Context context) {
		return getInstance(context).getLong("accountid");
	}

	public static long getClientId(Context context) {
		return getInstance(context).getLong("clientid");
	}

	public static long getUserId(Context context) {
		return getInstance(context).getLong("userid");
	}

	public static String getUserName(Context context) {
		return getInstance(context).getString("username");
	}

	public static String getPassword(Context context) {
		return getInstance(context).getString("password");
	}

	public String getAuthToken() {
		return getString("authtoken");
	}

	public boolean isLoggedIn() {
		return getBoolean("loggedin");
	}

	/**
	 * The account name that verification saved (saveUsername): CreationActivity logs in with it
	 * and offers it as the display name.
	 */
	public static String getDisplayName(Context context) {
		return getInstance(context).getString("username");
	}

	public void setProgressStep(int value) {
		put("progressstep", value);
	}

	public static int getEnvironmentId(Context context) {
		return getInstance(context).getInt("environmentid");
	}

	public ElectionsModel.Delegate getCurrentDelegate() {
		return getObject("currentdelegate", ElectionsModel.Delegate.class);
	}

	public static String getTerminalSerial(Context context) {
		return UserSession.getTerminalSerial(context);
	}

	public String getSessionToken() {
		return getString("sessiontoken");
	}

	public static String getToken(Context context) {
		return getInstance(context).getString("token");
	}

	public boolean isAccountActivated() {
		return getBoolean("activated");
	}

	/** Each environment's (or account's) list of order items, read back as OrderItem lists, as its callers cast them. */
	public LinkedTreeMap getProductMap() {
		return getObject("productmap", ORDER_ITEM_MAP);
	}

	public LinkedTreeMap getAddressMap() {
		return getObject("addressmap", ORDER_ITEM_MAP);
	}

	public Currency getCurrency() {
		return session.getCurrency();
	}

	public void setVerificationTimerStarted(boolean value) {
		put("verificationtimerstarted", value);
	}

	public static void setActive(Context context, boolean value) {
		getInstance(context).put("active", value);
	}

	public boolean isUpgraded() {
		return getBoolean("accountupgraded");
	}

	public static long getCountryId(Context context) {
		return getInstance(context).getLong("countryid");
	}

	public static String getUserEmail(Context context) {
		return UserSession.getEmail(context);
	}

	public static long getDefaultWalletId(Context context) {
		return getInstance(context).getLong("walletid");
	}

	public static String getFullName(Context context) {
		return getInstance(context).getString("displayname");
	}

	public LinkedTreeMap getEnvironments() {
		return getObject("environments", LinkedTreeMap.class);
	}

	/** The default account per services environment (VivaRepository.storeAccount); empty when none is stored. */
	public LinkedTreeMap getDefaultAccounts() {
		LinkedTreeMap accounts = getObject("defaultaccounts", LinkedTreeMap.class);
		return accounts != null ? accounts : new LinkedTreeMap();
	}

	/** The services environments whose wallets were loaded (VivaRepository.markAsLoaded); empty when none is stored. */
	public LinkedTreeMap getFlagMap() {
		LinkedTreeMap flags = getObject("flagmap", LinkedTreeMap.class);
		return flags != null ? flags : new LinkedTreeMap();
	}

	public static String getSerial(Context context) {
		return UserSession.getSerial(context);
	}

	public void saveAddressMap(LinkedTreeMap value) {
		put("addressmap", value);
	}

	public void saveProductMap(LinkedTreeMap value) {
		put("productmap", value);
	}

	/** The messenger's kept connection is on while a user is logged in. */
	public boolean isConnectionEnabled() {
		return getBoolean("loggedin");
	}

	/** The live id that the WelvoVex sign-in returned (UserSession.setLiveId). */
	public long getWelvoVexId() {
		return getLong("liveid");
	}

	public void setSelectedWalletId(long value) {
		put("selectedwalletid", value);
	}

	public static String getPhoneNumber(Context context) {
		return getInstance(context).getString("mobile");
	}

	public String getAccessToken() {
		return getString("accesstoken");
	}

	/** The number that verification returns is the new account's user id. */
	public static void saveNumber(Context context, Object value) {
		getInstance(context).put("userid", value);
	}

	public static void saveUsername(Context context, Object value) {
		getInstance(context).put("username", value);
	}

	public static void saveEncryptionKey(Context context, String value) {
		getInstance(context).put("encryptionkey", value);
	}

	public boolean isVerificationTimerStarted() {
		return getBoolean("verificationtimerstarted");
	}

	public long getVerificationStartTime() {
		return getLong("verificationstarttime");
	}

	public static void saveResendResult(Context context, Object value) {
		getInstance(context).put("resendresult", value);
	}

	/**
	 * The account password is the key that verification returned (saveEncryptionKey keeps it
	 * encrypted); it is given back as the server sent it, as a typed password is.
	 */
	public static String getAccountPassword(Context context) {
		String key = getInstance(context).getString("encryptionkey");
		try {
			return Encryptor.getInstance().decrypt(key);
		} catch (InvalidInputException e) {
			return key;
		}
	}

	public static void saveDisplayName(Context context, String value) {
		getInstance(context).put("displayname", value);
	}

	public String getAccountId() {
		return getString("accountid");
	}

	/** The token the login keeps, which the branch search sends as its Authorization (as getBranches does). */
	public String getAppToken() {
		return session.getString("apptoken", getAuthToken());
	}

	public static String getUsername(Context context) {
		return getInstance(context).getString("username");
	}

	public static long getSavedCountryId(Context context) {
		return getInstance(context).getLong("savedcountryid");
	}

	public static String getAuthToken(Context context) {
		return getInstance(context).getString("authtoken");
	}

	public static String getLanguageCode(Context context) {
		return UserSession.getInstance(context).getLanguageCode();
	}

	/** The services environments' tokens, which VivaAppManager.refreshServerToken keeps one by one as "authtoken_" + environment. */
	public LinkedTreeMap getAuthTokens() {
		LinkedTreeMap tokens = getObject("authtokens", LinkedTreeMap.class);
		if (tokens == null) {
			tokens = new LinkedTreeMap();
			for (String key : context.getSharedPreferences(UserSession.PREFS_NAME, Context.MODE_PRIVATE).getAll().keySet()) {
				if (key.startsWith("authtoken_")) {
					tokens.put(key.substring("authtoken_".length()), getString(key));
				}
			}
		}
		return tokens;
	}

	public static long getCurrentAccountId(Context context) {
		return getInstance(context).getLong("accountid");
	}

	public static String getMobile(Context context) {
		return getInstance(context).getString("mobile");
	}

	public void saveDefaultCurrency(Currency value) {
		put("defaultcurrency", value);
	}

	public void saveFlagMap(LinkedTreeMap value) {
		put("flagmap", value);
	}

	public void saveDefaultAccounts(LinkedTreeMap value) {
		put("defaultaccounts", value);
	}

	public static long getCurrentUserId(Context context) {
		return getInstance(context).getLong("userid");
	}

	/** A full account is an upgraded one (UpgradeAccountActivity). */
	public boolean isFullAccount() {
		return getBoolean("accountupgraded");
	}

	public int getProgressStep() {
		return getInt("progressstep");
	}

	public static String getUserIdentifier(Context context) {
		return getInstance(context).getString("userid");
	}

	public void setCurrentDelegate(ElectionsModel.Delegate value) {
		put("currentdelegate", value);
	}

	public String getUserToken() {
		return UserSession.getUserToken(context);
	}

	public void setZalbeTiaNumber(Object value) {
		put("zalbetianumber", value);
	}

	public void setZalbeTiaMobile(Object value) {
		put("zalbetiamobile", value);
	}

	public void setZalbeTiaEmail(Object value) {
		put("zalbetiaemail", value);
	}

	public static long getQuadatroId(Context context) {
		return getInstance(context).getLong("userid");
	}

	/** The chat settings' default translation language ("en" when none is chosen). */
	public static String getTranslationLanguage(Context context) {
		return androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.default_translation_language), "en");
	}

	public long getSessionTimestamp() {
		return getLong("sessiontimestamp");
	}

	public boolean isAccountUpgraded() {
		return getBoolean("accountupgraded");
	}

	public void setLastSyncTime(String value) {
		put("lastsynctime", value);
	}

	public void setSetupComplete(boolean value) {
		put("setupcomplete", value);
	}

	public void setAccountCreated(boolean value) {
		put("accountcreated", value);
	}
	public void setDefaultMessage(String value) {
		put("defaultmessage", value);
	}
}
