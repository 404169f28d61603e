package com.quadatro.viva;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.model.ChatContact;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.model.PartnerUpgradeInfo;
import com.quadatro.viva.model.ServerConfiguration;
import com.quadatro.viva.model.Tracking;
import com.quadatro.viva.model.WelvoVexModel;
import com.quadatro.viva.model.ZalbeTia;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The signed-in user's session and the app's settings. Every value lives in one
 * SharedPreferences file, stored as text (objects as JSON), so a value written under one type
 * reads back under another (an id saved as a String reads as a long).
 */
public class UserSession {

	public static final String PREFS_NAME = "viva_user_session";

	private static UserSession instance;
	private static final Gson gson = new Gson();

	private final Context context;
	private final SharedPreferences prefs;

	private UserSession(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized UserSession getInstance(Context context) {
		if (instance == null) {
			instance = new UserSession(context);
		}
		return instance;
	}

	public static UserSession getSession(Context context) {
		return getInstance(context);
	}

	public static UserSession from(Context context) {
		return getInstance(context);
	}

	public static UserSession fromContext(Context context) {
		return getInstance(context);
	}

	public static UserSession getAccount(Context context) {
		return getInstance(context);
	}

	public static UserSession getProfile(Context context) {
		return getInstance(context);
	}

	public static UserSession getCurrentUser(Context context) {
		return getInstance(context);
	}

	// ---- storage ----

	public String getString(String key) {
		return prefs.getString(key, null);
	}

	public String getString(String key, String defValue) {
		String value = prefs.getString(key, null);
		return value == null ? defValue : value;
	}

	public long getLong(String key) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	public int getInt(String key) {
		return (int) getLong(key);
	}

	public float getFloat(String key) {
		return (float) getDouble(key);
	}

	public double getDouble(String key) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}

	public Uri getUri(String key) {
		String value = getString(key);
		return TextUtils.isEmpty(value) ? null : Uri.parse(value);
	}

	public <T> T getObject(String key, Class<T> type) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		try {
			return gson.fromJson(value, type);
		} catch (Exception e) {
			return null;
		}
	}

	public <T> T getObject(String key, Type type) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		try {
			return gson.fromJson(value, type);
		} catch (Exception e) {
			return null;
		}
	}

	/** Stores strings, numbers and booleans as text and any other object as JSON; null removes the key. */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Uri || value instanceof Character) {
			editor.putString(key, String.valueOf(value));
		} else {
			editor.putString(key, gson.toJson(value));
		}
		editor.apply();
	}

	/** Removes every stored value. */
	public void clear() {
		prefs.edit().clear().apply();
	}

	public static String getSetting(Context context, String key, String defValue) {
		return getInstance(context).getString("setting_" + key, defValue);
	}

	public static void putSetting(Context context, String key, String value) {
		getInstance(context).put("setting_" + key, value);
	}

	// ---- device and install ----

	public static String getDeviceId(Context context) {
		String stored = getInstance(context).getString("deviceid");
		if (!TextUtils.isEmpty(stored)) {
			return stored;
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// ---- log-in state ----

	public static boolean isLoggedIn(Context context) {
		return getInstance(context).isLoggedIn();
	}

	public boolean isLoggedIn() {
		return getBoolean("loggedin");
	}

	public void setLoggedIn(boolean value) {
		put("loggedin", value);
	}

	public void setLoggedOut(boolean value) {
		put("loggedin", !value);
	}

	/** Drops the session tokens once the stored session has expired. */
	public void checkSession() {
		long expiry = getLong("sessionexpiry");
		if (expiry > 0 && System.currentTimeMillis() > expiry) {
			put("sessiontoken", null);
			put("accesstoken", null);
		}
	}

	public boolean isWalletActivated() {
		return getBoolean("activated");
	}

	public boolean isWalletActivated(long walletId) {
		return getBoolean("walletactivated_" + walletId);
	}

	public HashMap<Long, Tracking> getTrackings() {
		return getTrackingMap();
	}

	// ---- servers ----

	private ArrayList<ServerConfiguration.EndPoint> getEndPointList(String key, String defaultDomain) {
		ArrayList<ServerConfiguration.EndPoint> list = getObject(key,
				new TypeToken<ArrayList<ServerConfiguration.EndPoint>>() {}.getType());
		if ((list == null || list.isEmpty()) && !TextUtils.isEmpty(defaultDomain)) {
			list = new ArrayList<>();
			ServerConfiguration.EndPoint endPoint = new ServerConfiguration.EndPoint();
			endPoint.Domain = defaultDomain;
			list.add(endPoint);
		}
		return list == null ? new ArrayList<ServerConfiguration.EndPoint>() : list;
	}

	/** The socket servers (host and port) of the messenger protocol. */
	public ArrayList<ServerConfiguration.EndPoint> getEndPoints() {
		ArrayList<ServerConfiguration.EndPoint> list = getEndPointList("endpoints", null);
		if (list.isEmpty() && !TextUtils.isEmpty(GiphyConfig.DEFAULT_SOCKET_HOST)) {
			ServerConfiguration.EndPoint endPoint = new ServerConfiguration.EndPoint();
			endPoint.Host = GiphyConfig.DEFAULT_SOCKET_HOST;
			endPoint.Port = GiphyConfig.DEFAULT_SOCKET_PORT;
			list.add(endPoint);
		}
		return list;
	}

	public void setEndPoints(ArrayList<ServerConfiguration.EndPoint> value) {
		put("endpoints", value);
	}

	public ArrayList<ServerConfiguration.EndPoint> getCallRegistrarEndPoints() {
		return getEndPointList("callregistrarendpoints", null);
	}

	public void setCallRegistrarEndPoints(ArrayList<ServerConfiguration.EndPoint> value) {
		put("callregistrarendpoints", value);
	}

	public ArrayList<ServerConfiguration.EndPoint> getPrimaryDomains() {
		return getEndPointList("primarydomains", GiphyConfig.DEFAULT_PRIMARY_URL);
	}

	public void setPrimaryDomains(ArrayList<ServerConfiguration.EndPoint> value) {
		put("primarydomains", value);
	}

	public ArrayList<ServerConfiguration.EndPoint> getSecondaryDomains() {
		return getEndPointList("secondarydomains", GiphyConfig.DEFAULT_SECONDARY_URL);
	}

	public void setSecondaryDomains(ArrayList<ServerConfiguration.EndPoint> value) {
		put("secondarydomains", value);
	}

	public ArrayList<ServerConfiguration.EndPoint> getTertiaryDomains() {
		return getEndPointList("tertiarydomains", GiphyConfig.DEFAULT_TERTIARY_URL);
	}

	public void setTertiaryDomains(ArrayList<ServerConfiguration.EndPoint> value) {
		put("tertiarydomains", value);
	}

	public ArrayList<ServerConfiguration.EndPoint> getQuaternaryDomains() {
		return getEndPointList("quaternarydomains", GiphyConfig.DEFAULT_QUATERNARY_URL);
	}

	public void setQuaternaryDomains(ArrayList<ServerConfiguration.EndPoint> value) {
		put("quaternarydomains", value);
	}

	public HashMap<Long, ArrayList<ServerConfiguration.EndPoint>> getBaseUrlMap() {
		HashMap<Long, ArrayList<ServerConfiguration.EndPoint>> map = getObject("baseurlmap",
				new TypeToken<HashMap<Long, ArrayList<ServerConfiguration.EndPoint>>>() {}.getType());
		return map == null ? new HashMap<Long, ArrayList<ServerConfiguration.EndPoint>>() : map;
	}

	public void setBaseUrlMap(HashMap<Long, ArrayList<ServerConfiguration.EndPoint>> value) {
		put("baseurlmap", value);
	}

	public String getCallHost() {
		return getString("callhost", GiphyConfig.DEFAULT_CALL_HOST);
	}

	public String getCallPort() {
		return getString("callport", GiphyConfig.DEFAULT_CALL_PORT);
	}

	// ---- stored values ----

	public static long getUserId(Context context) {
		return getInstance(context).getLong("userid");
	}

	public static long getClientId(Context context) {
		return getInstance(context).getLong("clientid");
	}

	public static long getAccountId(Context context) {
		return getInstance(context).getLong("accountid");
	}

	public static String getPassword(Context context) {
		return getInstance(context).getString("password");
	}

	public static String getUsername(Context context) {
		return getInstance(context).getString("username");
	}

	/** The terminal serial the requests carry: this device's id unless another was stored (as the merchant's TerminalSerial header). */
	public static String getTerminalSerial(Context context) {
		return getInstance(context).getString("terminalserial", getDeviceId(context));
	}

	public String getToken() {
		return getString("token");
	}

	public static int getSavedPresence(Context context) {
		return getInstance(context).getInt("savedpresence");
	}

	public String getSessionToken() {
		return getString("sessiontoken");
	}

	public static String getUserName(Context context) {
		return getInstance(context).getString("username");
	}

	public String getAuthToken() {
		return getString("authtoken");
	}

	public static String getLogin(Context context) {
		return getInstance(context).getString("username");
	}

	public static String getDisplayName(Context context) {
		return getInstance(context).getString("displayname");
	}

	public static String getMobileNumber(Context context) {
		return getInstance(context).getString("mobile");
	}

	public static String getSerial(Context context) {
		return getInstance(context).getString("serial", getDeviceId(context));
	}

	public static String getSessionKey(Context context) {
		return getInstance(context).getString("sessionkey");
	}

	public static long getDefaultCountryId(Context context) {
		return getInstance(context).getLong("defaultcountryid");
	}

	public long getPartnerId() {
		return getLong("partnerid");
	}

	public ElectionsModel.Delegate getDelegate() {
		return getObject("currentdelegate", ElectionsModel.Delegate.class);
	}

	/** The language of the "locale" preference ("en" of "en_US"). */
	public String getLanguageCode() {
		return getString("languagecode", getLocale(context).split("[_]")[0]);
	}

	public String getSessionKey() {
		return getString("sessionkey");
	}

	/** The session the login opened (its token). */
	public String getSessionId() {
		return getString("sessiontoken");
	}

	public static String getToken(Context context) {
		return getInstance(context).getString("token");
	}

	public int getAccountType() {
		return getInt("accounttype");
	}

	/** The access token the login keeps. */
	public static String getUserToken(Context context) {
		return getInstance(context).getString("usertoken", getInstance(context).getAccessToken());
	}

	public static String getAuthToken(Context context) {
		return getInstance(context).getString("authtoken");
	}

	public static long getPrimaryAccountId(Context context) {
		return getInstance(context).getLong("primaryaccountid");
	}

	public String getPartnerIconUrl() {
		return getString("partnericonurl");
	}

	public static long getLastPhoneId(Context context) {
		return getInstance(context).getLong("lastphoneid");
	}

	public static long getLastEmailId(Context context) {
		return getInstance(context).getLong("lastemailid");
	}

	public String getTranslateApiKey() {
		return getString("translateapikey");
	}

	public static String getPhoneNumber(Context context) {
		return getInstance(context).getString("mobile");
	}

	public static String getAccountName(Context context) {
		return getInstance(context).getString("username");
	}

	/** The elections state that ElectionsSyncHelper saves with setState. */
	public int getUserLevel() {
		return getInt("state");
	}

	public static long getCountryId(Context context) {
		return getInstance(context).getLong("countryid");
	}

	public static String getCountryCode(Context context) {
		return getInstance(context).getString("countrycode");
	}

	public String getAccessToken() {
		return getString("accesstoken");
	}

	public static String getAccountKey(Context context) {
		return getInstance(context).getString("accountkey", "");
	}

	public static String getLoginPassword(Context context) {
		return getInstance(context).getString("password");
	}

	public static long getCurrentUserId(Context context) {
		return getInstance(context).getLong("userid");
	}

	public String getProfileImageVersion() {
		return getString("profileimageversion");
	}

	/** The session token the login keeps, which the feed search sends. */
	public String getAuthKey() {
		return getString("sessiontoken");
	}

	public boolean isAccountActivated() {
		return getBoolean("activated");
	}

	/** The currency chosen in the catalog settings, else the default currency that VivaRepository.applyDefaultCurrency keeps. */
	public Currency getCurrency() {
		Currency currency = getObject("currency", Currency.class);
		return currency != null ? currency : getObject("defaultcurrency", Currency.class);
	}

	public long getLoginTimestamp() {
		return getLong("logintimestamp");
	}

	public void setGroupsLoaded(boolean value) {
		put("groupsloaded", value);
	}

	public static void setContactSyncIdle(Context context, boolean value) {
		getInstance(context).put("contactsyncidle", value);
	}

	public ArrayList<ChatContact.VivaAccount> getVivaAccounts() {
		return getObject("vivaaccounts", new TypeToken<ArrayList<ChatContact.VivaAccount>>() {}.getType());
	}

	public static void setLastPhoneId(Context context, long value) {
		getInstance(context).put("lastphoneid", value);
	}

	public static void setLastEmailId(Context context, long value) {
		getInstance(context).put("lastemailid", value);
	}

	/** The user's id on the call server: the number registered on this device unless another was stored. */
	public static String getStoredId(Context context) {
		return getInstance(context).getString("storedid", getMobile(context));
	}

	public void setPassCode(String value) {
		put("passcode", value);
	}

	public String getLatestVersionName() {
		return getString("latestversionname");
	}

	/** The passcode lock's switch (LockPreferencesFragment) keeps its state in the default preferences. */
	public boolean isPasscodeEnabled() {
		return isPassCodeEnabled();
	}

	public static int getDefaultRelation(Context context) {
		return getInstance(context).getInt("defaultrelation");
	}

	public static void setEofUploaded(Context context, boolean value) {
		getInstance(context).put("eofuploaded", value);
	}

	public static String getDeviceKey(Context context) {
		return getInstance(context).getString("devicekey", "");
	}

	public void setCountryId(int value) {
		put("countryid", value);
	}

	public static long getMessengerId(Context context) {
		return getInstance(context).getLong("userid");
	}

	public void setAccountUpgraded(boolean value) {
		put("accountupgraded", value);
	}

	public boolean isRegistered() {
		return getBoolean("accountcreated");
	}

	public PartnerUpgradeInfo getPartnerUpgradeInfo() {
		return getObject("partnerupgradeinfo", PartnerUpgradeInfo.class);
	}

	public static String getVivaPin(Context context) {
		return getInstance(context).getString("vivapin");
	}

	public static void savePassword(Context context, String value) {
		getInstance(context).put("password", value);
	}

	public static void saveFavoritePartners(Context context, HashMap value) {
		getInstance(context).put("favoritepartners", value);
	}

	public static void saveFavorites(Context context, HashMap value) {
		getInstance(context).put("favorites", value);
	}

	public static String getAccountSecret(Context context) {
		return getInstance(context).getString("accountsecret");
	}

	public static long getCurrencyId(Context context) {
		return getInstance(context).getLong("currencyid");
	}

	/** The profile is active once the account is upgraded (UpgradeAccountActivity). */
	public boolean isProfileActive() {
		return getBoolean("accountupgraded");
	}

	/** The dial code ("+961") of the country chosen at registration, whose id saveCountryCode keeps. */
	public static String getDialCode(Context context) {
		com.quadatro.viva.objects.Currency2 country = com.quadatro.viva.globaltools.AppUtils.findCountryById(context, getInstance(context).getInt("countrycode"));
		return country == null || country.code == null ? "" : country.code;
	}

	public void setActivated(boolean value) {
		put("activated", value);
	}

	public static long getQuadatroId(Context context) {
		return getInstance(context).getLong("userid");
	}

	/** The session key the login keeps, which requests send encrypted (as RemoteApiClient does). */
	public static String getSessionSecret(Context context) {
		return getInstance(context).getString("sessionsecret", getSessionKey(context));
	}

	public static String getEmail(Context context) {
		return getInstance(context).getString("email", "");
	}

	public int getCountryId() {
		return getInt("countryid");
	}

	public static long getProfileId(Context context) {
		return getInstance(context).getLong("profileid");
	}

	public boolean hasNewWinks() {
		return getBoolean("newwinks");
	}

	public ElectionsModel.Delegate getRepresentative() {
		return getObject("currentdelegate", ElectionsModel.Delegate.class);
	}

	/** The status text that the status screen keeps once the server accepted it (saveStatusMessage). */
	public String getStatus() {
		return getString("statusmessage");
	}

	public void setProfileImageVersion(String value) {
		put("profileimageversion", value);
	}

	public String getCommunityIconUrl() {
		return getString("communityiconurl");
	}

	public void saveTrackingMap(HashMap value) {
		put("trackingmap", value);
	}

	public static long getMemberId(Context context) {
		return getInstance(context).getLong("memberid");
	}

	public LinkedHashMap<Integer, Boolean> getMobileDataMedia() {
		return getMediaChoices("mobiledatamedia");
	}

	public LinkedHashMap<Integer, Boolean> getWifiMedia() {
		return getMediaChoices("wifimedia");
	}

	public LinkedHashMap<Integer, Boolean> getRoamingMedia() {
		return getMediaChoices("roamingmedia");
	}

	/**
	 * The automatic download choices of a network: photo (5), audio (46), video (16) and file (42),
	 * in the settings dialog's order; with nothing stored each is off.
	 */
	private LinkedHashMap<Integer, Boolean> getMediaChoices(String key) {
		LinkedHashMap<Integer, Boolean> map = getObject(key, new TypeToken<LinkedHashMap<Integer, Boolean>>() {}.getType());
		if (map == null) {
			map = new LinkedHashMap<>();
			map.put(5, false);
			map.put(46, false);
			map.put(16, false);
			map.put(42, false);
		}
		return map;
	}

	public static void setSyncInProgress(Context context, boolean value) {
		getInstance(context).put("syncinprogress", value);
	}

	public Uri getChatSoundUri() {
		return getUri("chatsounduri");
	}

	public Uri getGroupSoundUri() {
		return getUri("groupsounduri");
	}

	public void setChatSoundUri(String value) {
		put("chatsounduri", value);
	}

	public void setGroupSoundUri(String value) {
		put("groupsounduri", value);
	}

	public static long getLastPhoneSyncId(Context context) {
		return getInstance(context).getLong("lastphoneid");
	}

	public static long getLastEmailSyncId(Context context) {
		return getInstance(context).getLong("lastemailid");
	}

	public void setDataState(int value) {
		put("datastate", value);
	}

	public String getWebUrl() {
		return getString("weburl", "");
	}

	public static String getPsValue(Context context) {
		return getInstance(context).getString("psvalue");
	}

	public static String getUnValue(Context context) {
		return getInstance(context).getString("unvalue");
	}

	public boolean isUpgraded() {
		return getBoolean("accountupgraded");
	}

	public String getAccountId() {
		return getString("accountid");
	}

	public boolean isUpgradedAccount() {
		return getBoolean("accountupgraded");
	}

	public long getUserId() {
		return getLong("userid");
	}

	public void saveMessengerAccount(WelvoVexModel.MessengerAccount value) {
		put("messengeraccount", value);
	}

	/** A WelvoVex sign-in that succeeded links the live account: the user stays signed in to WelvoVex. */
	public void setLiveLinked(boolean value) {
		put("welvovexloggedin", value);
	}

	public void setLiveId(Object value) {
		put("liveid", value);
	}

	public float getPlaybackSpeed() {
		return TextUtils.isEmpty(getString("playbackspeed")) ? 1f : getFloat("playbackspeed");
	}

	public void setPlaybackSpeed(float value) {
		put("playbackspeed", value);
	}

	public static void setLastContactId(Context context, int value) {
		getInstance(context).put("lastcontactid", value);
	}

	public static void setSyncCompleted(Context context, boolean value) {
		getInstance(context).put("synccompleted", value);
	}

	public void setVivaAccounts(ArrayList<ChatContact.VivaAccount> value) {
		put("vivaaccounts", value);
	}

	public void setScreenInfo(String value) {
		put("screeninfo", value);
	}

	public String getPasscode() {
		return getString("passcode");
	}

	public boolean isUserDataCleared() {
		return getBoolean("userdatacleared");
	}

	public static void setInitialSyncDone(Context context, boolean value) {
		getInstance(context).put("initialsyncdone", value);
	}

	public static void setUpdatesSynced(Context context, boolean value) {
		getInstance(context).put("updatessynced", value);
	}

	public static void setLastSyncTime(Context context, long value) {
		getInstance(context).put("lastsynctime", value);
	}

	public static void setLastUpdatesTime(Context context, long value) {
		getInstance(context).put("lastupdatestime", value);
	}

	public static void setLastFeedTime(Context context, long value) {
		getInstance(context).put("lastfeedtime", value);
	}

	public void setCachedProfile(Object value) {
		put("cachedprofile", value);
	}

	public void setCachedContacts(Object value) {
		put("cachedcontacts", value);
	}

	public void setCachedFeed(Object value) {
		put("cachedfeed", value);
	}

	public void setCachedStories(Object value) {
		put("cachedstories", value);
	}

	public void setCachedWallet(Object value) {
		put("cachedwallet", value);
	}

	public void setCachedServices(Object value) {
		put("cachedservices", value);
	}

	public void setCachedRecents(Object value) {
		put("cachedrecents", value);
	}

	public void setUserDataCleared(boolean value) {
		put("userdatacleared", value);
	}

	public void setCallHost(String value) {
		put("callhost", value);
	}

	public void setCallPort(String value) {
		put("callport", value);
	}

	public void saveSelectedVariant(Object value, Object value1) {
		put("selectedvariant" + value, value1);
	}

	public static long getLastDataId(Context context) {
		return getInstance(context).getLong("lastdataid");
	}

	public static void setLastDataId(Context context, Object value) {
		getInstance(context).put("lastdataid", value);
	}

	public static boolean canSyncNow(Context context) {
		return getInstance(context).getBoolean("contactsyncidle");
	}

	public static String getSimContact(Context context) {
		return getInstance(context).getString("simcontact");
	}

	public static String getSimId(Context context) {
		return getInstance(context).getString("simid");
	}

	/** The chat settings' "when roaming" choice (setWhenRoamingEnabled). */
	public boolean isRoamingAllowed() {
		return getBoolean("whenroamingenabled");
	}

	public boolean isVerified() {
		return getBoolean("verified");
	}

	public String getPendingAction() {
		return getString("pendingaction");
	}

	public LinkedHashMap<Integer, Boolean> getWifiFeatureSettings() {
		return getWifiMedia();
	}

	public LinkedHashMap<Integer, Boolean> getRoamingFeatureSettings() {
		return getRoamingMedia();
	}

	public LinkedHashMap<Integer, Boolean> getMobileFeatureSettings() {
		return getMobileDataMedia();
	}

	/** The abbreviation of the session's currency (getCurrency), the label shown after an amount; empty when none. */
	public static String getCurrency(Context context) {
		Currency currency = getInstance(context).getCurrency();
		return currency == null || currency.Abbreviation == null ? "" : currency.Abbreviation;
	}

	public String getStoredVersion() {
		return getString("storedversion");
	}

	public static void setPassword(Context context, String value) {
		getInstance(context).put("password", value);
	}

	public static void setUserNumber(Context context, Object value) {
		getInstance(context).put("mobile", value);
	}

	public void setUserStatus(Object value) {
		put("userstatus", value);
	}

	public void setVerified(boolean value) {
		put("verified", value);
	}

	public boolean hasAccount() {
		return getBoolean("account");
	}

	public String getLastSupportedVersion() {
		return getString("lastsupportedversion");
	}

	public boolean shouldClearWallets() {
		return getBoolean("clearwallets");
	}

	/** The user has logged in on this device, by registering or with a password. */
	public boolean isIntroCompleted() {
		return getBoolean("loggedin");
	}

	public void setLastSupportedVersion(String value) {
		put("lastsupportedversion", value);
	}

	public static void saveUsername(Context context, String value) {
		getInstance(context).put("username", value);
	}

	public static void saveMobile(Context context, String value) {
		getInstance(context).put("mobile", value);
	}

	/** The registration token is the token the verification request sends (AppPreferences.getToken). */
	public static void saveRegistrationToken(Context context, Object value) {
		getInstance(context).put("token", value);
	}

	/** The country chosen at registration: the user's country, and the default one of the forms that ask for a country. */
	public static void saveCountryCode(Context context, int value) {
		getInstance(context).put("countrycode", value);
		getInstance(context).put("countryid", value);
		getInstance(context).put("defaultcountryid", value);
	}

	public boolean isEulaAccepted() {
		return getBoolean("eulaaccepted");
	}

	public void setEulaAccepted(boolean value) {
		put("eulaaccepted", value);
	}

	public static String getMobile(Context context) {
		return getInstance(context).getString("mobile");
	}

	/** The password the user signed in, upgraded the account or activated the wallet with (savePassword). */
	public static String getLocalPassword(Context context) {
		return getInstance(context).getString("password");
	}

	public void setToken(String value) {
		put("token", value);
	}

	/** The access token the login keeps. */
	public String getAccountToken() {
		return getString("accesstoken");
	}

	public static HashMap<String, String> getFavorites(Context context) {
		HashMap<String, String> map = getInstance(context).getObject("favorites", new TypeToken<HashMap<String, String>>() {}.getType());
		return map == null ? new HashMap<String, String>() : map;
	}

	public static HashMap<String, String> getFavoritePartners(Context context) {
		HashMap<String, String> map = getInstance(context).getObject("favoritepartners", new TypeToken<HashMap<String, String>>() {}.getType());
		return map == null ? new HashMap<String, String>() : map;
	}

	public String getApiKey() {
		return getString("apikey");
	}

	public static long getStaffId(Context context) {
		return getInstance(context).getLong("staffid");
	}

	public static String getCurrencyAbbreviation(Context context) {
		return getInstance(context).getString("currencyabbreviation");
	}

	public static String getPinCode(Context context) {
		return getInstance(context).getString("pincode");
	}

	/** The "locale" preference that BaseActivity applies (default "en_US"). */
	public static String getLocale(Context context) {
		return getInstance(context).getString("locale", PreferenceManager.getDefaultSharedPreferences(context).getString("locale", "en_US"));
	}

	public static long getWalletId(Context context) {
		return getInstance(context).getLong("walletid");
	}

	public ZalbeTia.CustomerProfile getCustomerProfile() {
		return getObject("customerprofile", ZalbeTia.CustomerProfile.class);
	}

	public boolean isAccountUpgraded() {
		return getBoolean("accountupgraded");
	}

	public String getCustomerId() {
		return getString("customerid");
	}

	public static String getPhonePrefix(Context context) {
		return getInstance(context).getString("phoneprefix", getDialCode(context));
	}

	public static long getSelectedAccount(Context context) {
		return getInstance(context).getLong("accountid");
	}

	public static String getLanguage(Context context) {
		return getInstance(context).getString("language", getInstance(context).getLanguageCode());
	}

	public boolean isPartnerUpgradeRequired() {
		return getBoolean("partnerupgraderequired");
	}

	public static String getCurrencyCode(Context context) {
		return getInstance(context).getString("currencycode");
	}

	public static void saveWalletId(Context context, Object value) {
		getInstance(context).put("walletid", value);
	}

	public void setVerificationId(Object value) {
		put("verificationid", value);
	}

	public void setRegistrationPending(boolean value) {
		put("registrationpending", value);
	}

	public void setAuthenticated(boolean value) {
		put("authenticated", value);
	}

	public static String getEncryptedCredential(Context context) {
		return getInstance(context).getString("encryptedcredential");
	}

	public String getCreditText() {
		return getString("credittext");
	}

	public String getProfilePhotoVersion() {
		return getString("profileimageversion");
	}

	public static String getSessionToken(Context context) {
		return getInstance(context).getString("sessiontoken");
	}

	public static String getUserIdentifier(Context context) {
		return getInstance(context).getString("userid");
	}

	public String getTimeStamp() {
		return getString("timestamp");
	}

	public void saveStatusMessage(String value) {
		put("statusmessage", value);
	}

	public static String getAutoReplyMessage(Context context) {
		return getInstance(context).getString("autoreplymessage", "");
	}

	public String getStatusMessage() {
		return getString("statusmessage");
	}

	public String getBalanceText() {
		return getString("balancetext");
	}

	/** The user's name is kept as the display name (CreationActivity): its first word. */
	public static String getFirstName(Context context) {
		return getInstance(context).getString("displayname", "").split(" ", 2)[0];
	}

	/** The words of the display name after the first. */
	public static String getLastName(Context context) {
		String[] names = getInstance(context).getString("displayname", "").split(" ", 2);
		return names.length > 1 ? names[1] : "";
	}

	public boolean isUpgradeRequired() {
		return getBoolean("upgraderequired");
	}

	public PartnerUpgradeInfo getUpgradeInfo() {
		return getObject("partnerupgradeinfo", PartnerUpgradeInfo.class);
	}

	public void setUpgradeRequired(boolean value) {
		put("upgraderequired", value);
	}

	public boolean isContactsSynced() {
		return getBoolean("synccompleted");
	}

	public void setPostPending(boolean value) {
		put("postpending", value);
	}

	public HashMap<Long, Tracking> getTrackingMap() {
		HashMap<Long, Tracking> map = getObject("trackingmap", new TypeToken<HashMap<Long, Tracking>>() {}.getType());
		return map == null ? new HashMap<Long, Tracking>() : map;
	}

	public void setFeedSyncPending(boolean value) {
		put("feedsyncpending", value);
	}

	public static String getStoredPassword(Context context) {
		return getInstance(context).getString("password");
	}

	public boolean isWhenRoamingEnabled() {
		return getBoolean("whenroamingenabled");
	}

	public String getTemplateText() {
		return getString("templatetext");
	}

	public void setTemplateText(String value) {
		put("templatetext", value);
	}

	public void setAutoReplyEnabled(Object value) {
		put("autoreplyenabled", value);
	}

	public void setWhenRoamingEnabled(Object value) {
		put("whenroamingenabled", value);
	}

	public void setIdentificationType(String value) {
		put("identificationtype", value);
	}

	public void setMobileDataMedia(LinkedHashMap<Integer, Boolean> value) {
		put("mobiledatamedia", value);
	}

	public void setWifiMedia(LinkedHashMap<Integer, Boolean> value) {
		put("wifimedia", value);
	}

	public void setRoamingMedia(LinkedHashMap<Integer, Boolean> value) {
		put("roamingmedia", value);
	}

	public boolean isReloadPending() {
		return getBoolean("reloadpending");
	}

	public void setReloadPending(boolean value) {
		put("reloadpending", value);
	}

	public void setRefreshPending(boolean value) {
		put("refreshpending", value);
	}

	public static long getCurrentAccountId(Context context) {
		return getInstance(context).getLong("accountid");
	}

	public void setHasNewUpdates(boolean value) {
		put("hasnewupdates", value);
	}

	public void setChatNotifications(boolean value) {
		put("chatnotifications", value);
	}

	public void setCallNotifications(boolean value) {
		put("callnotifications", value);
	}

	public String getAesKey() {
		return getString("aeskey");
	}

	public long getAvatarTimestamp() {
		return getLong("avatartimestamp");
	}

	public String getAvatarToken() {
		return getString("avatartoken");
	}

	public String getAvatarUri() {
		return getString("avataruri");
	}

	public String getAvatarUrl() {
		return getString("avatarurl");
	}

	public boolean getBackupContact() {
		return getBoolean("backupcontact");
	}

	public int getElectionsState() {
		return getInt("state");
	}

	public String getEncryptedAuthCode() {
		return getString("encryptedauthcode");
	}

	public String getEncryptedAuthToken() {
		return getString("encryptedauthtoken");
	}

	public String getEncryptedContent() {
		return getString("encryptedcontent");
	}

	public String getEncryptedWalletId() {
		return getString("encryptedwalletid");
	}

	public int getEnvironment() {
		return getInt("environment");
	}

	public String getIv() {
		return getString("iv");
	}

	public String getIvKey() {
		return getString("ivkey");
	}

	public boolean getLastSeen() {
		return getBoolean("lastseen");
	}

	/** The identification type chosen in the chat settings (setIdentificationType); empty when none is chosen. */
	public String getLoginType() {
		return getString("identificationtype", "");
	}

	public long getMaxFileSize() {
		return getLong("maxfilesize");
	}

	public WelvoVexModel.MessengerAccount getMessengerAccount() {
		return getObject("messengeraccount", WelvoVexModel.MessengerAccount.class);
	}

	/** The gateway map of a multi deployment; empty when none is stored. */
	public HashMap<String, String> getMultiDeploymentGateway() {
		HashMap<String, String> gateway = getObject("multideploymentgateway", new TypeToken<HashMap<String, String>>() {}.getType());
		return gateway != null ? gateway : new HashMap<>();
	}

	public boolean getNotificationsEnabled() {
		return getBoolean("notificationsenabled");
	}

	public String getPassCode() {
		return getString("passcode", "");
	}

	/** The private profile state that the privacy page keeps with setOperationInProgress. */
	public boolean getPrivateProfile() {
		return getBoolean("operationinprogress");
	}

	public String getSecretKey() {
		return getString("secretkey");
	}

	public long getShipToCountryId() {
		return getLong("shiptocountry");
	}

	public int getState() {
		return getInt("state");
	}

	public String getTemplate() {
		return getString("template");
	}

	public int getVibrationMode() {
		return getInt("vibrationmode");
	}

	public WelvoVexModel.MessengerAccount getWelvoVex() {
		return getObject("messengeraccount", WelvoVexModel.MessengerAccount.class);
	}

	public boolean isBiometricEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useBiometric", false);
	}

	public boolean isCallLogSharingEnabled() {
		return getBoolean("calllogsharingenabled");
	}

	public boolean isLoggingEnabled() {
		return getBoolean("loggingenabled");
	}

	public boolean isPassCodeEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enablePassCode", false);
	}

	/** The account upgrade (UpgradeAccountActivity) gives the user a password of their own. */
	public boolean isPasswordLoginEnabled() {
		return getBoolean("accountupgraded");
	}

	/** The session is active while a user is logged in (the login and the registration set it). */
	public boolean isSessionActive() {
		return getBoolean("loggedin");
	}

	public boolean isSoundEnabled() {
		return getBoolean("soundenabled");
	}

	public boolean isSyncRequired() {
		return getBoolean("syncrequired");
	}

	public boolean isWelvoVexLoggedIn() {
		return getBoolean("welvovexloggedin");
	}

	public void saveCurrency(Currency value) {
		put("currency", value);
	}

	public void saveCustomerProfile(ZalbeTia.CustomerProfile value) {
		put("customerprofile", value);
	}

	public void saveShipToCountry(long value) {
		put("shiptocountry", value);
	}

	public void setBackupContact(boolean value) {
		put("backupcontact", value);
	}

	public void setElectionsState(int value) {
		put("state", value);
	}

	public void setForceUpdate(boolean value) {
		put("forceupdate", value);
	}

	public void setLastSeen(boolean value) {
		put("lastseen", value);
	}

	public void setNotificationsEnabled(boolean value) {
		put("notificationsenabled", value);
	}

	public void setOperationInProgress(boolean value) {
		put("operationinprogress", value);
	}

	public void setPasswordResetSent(boolean value) {
		put("passwordresetsent", value);
	}

	public void setProfileComplete(boolean value) {
		put("profilecomplete", value);
	}

	public void setState(int value) {
		put("state", value);
	}

	public void setSyncRequired(boolean value) {
		put("syncrequired", value);
	}

	public void setTemplate(String value) {
		put("template", value);
	}

	public void setVerificationTimestamp(int value) {
		put("verificationtimestamp", value);
	}

	public void setWelvoVexLoggedIn(boolean value) {
		put("welvovexloggedin", value);
	}

	public void setTrackingMap(HashMap value) {
		put("trackingmap", value);
	}

	public static UserSession get(Context context) {
		return getInstance(context);
	}

	/** Re-reads the session after a change: tokens that have expired meanwhile are dropped. */
	public void refreshSession() {
		checkSession();
	}

	public void refreshSession(Object changed) {
		checkSession();
	}

	/** The identifier saved for a group title, or null. */
	public String resolveAlias(String title) {
		return getString("alias_" + title);
	}

	public void clearNotificationState() {
		put("notificationstate", null);
	}
	/** The identification type chosen in the chat settings (setIdentificationType); empty when none is chosen. */
	public String getNumberLabel() {
		return getString("identificationtype", "");
	}
	public boolean isActivated() {
		return getBoolean("activated");
	}
	/** The height of the soft keyboard last seen, in pixels; 0 before any was seen. */
	public int getKeyboardHeight() {
		return getInt("keyboardheight");
	}

	public void setKeyboardHeight(int value) {
		put("keyboardheight", value);
	}
}
