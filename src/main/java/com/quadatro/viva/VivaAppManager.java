package com.quadatro.viva;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.Identification;
import com.quadatro.viva.activities.SwitchingEnvActivity;
import android.content.ContentValues;
import android.database.Cursor;
import com.quadatro.viva.database.WalletsContentProvider;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.ContactQuery;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.model.MoneyTransferSolution;
import com.quadatro.viva.model.PushNotification;
import com.quadatro.viva.objects.ChatMessage;
import com.quadatro.viva.objects.ContactInfo2;
import com.quadatro.viva.objects.MessageRecord;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.objects.Transaction2;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.WorkingServer;
import com.quadatro.viva.model.ServerConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.text.SimpleDateFormat;

import app.data.ChatRepository;
import app.net.RemoteApiClient;
import app.net2.FrameCodec;
import app.protocol.message.BulkMessage;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's access to its servers and local data. Requests are blocking (callers run them off the
 * main thread): most go over the socket protocol through RemoteApiClient, each under its own
 * request id, and fill the caller's output holders; the server configuration comes over HTTP from
 * the primary domain.
 */
public class VivaAppManager {

	// Request ids of the socket protocol
	public static final int REQ_HEARTBEAT = 1;
	public static final int REQ_LOGIN = 10;
	public static final int REQ_ACCOUNT_STATUS = 11;
	public static final int REQ_ACCOUNT_PIN = 14;
	public static final int REQ_LOGOUT = 15;
	public static final int REQ_CHANGE_PASSWORD = 16;
	public static final int REQ_SESSION_TOKEN = 17;
	public static final int REQ_PUSH_RECEIVED = 41;
	public static final int REQ_RELOAD = 50;

	// Request ids of the generic requests (see request)
	public static final int REQ_ANSWER_INVITATION = 100;
	public static final int REQ_CHANGE_STATUS = 101;
	public static final int REQ_SAVE_SHIPPING_ADDRESS = 102;
	public static final int REQ_DELETE_ACCOUNT_ON_SERVER = 103;
	public static final int REQ_DELETE_CHAT_HISTORY = 104;
	public static final int REQ_REQUEST_TRACKING_TOKENS = 105;
	public static final int REQ_FETCH_ACCOUNT_INFO = 106;
	public static final int REQ_FETCH_MUTUAL_FRIENDS = 107;
	public static final int REQ_FETCH_PROFILE_INFO = 108;
	public static final int REQ_GET_WALLET_INFO = 109;
	public static final int REQ_LOAD_WALLET_BALANCES = 110;
	public static final int REQ_JOIN_COMMUNITY = 111;
	public static final int REQ_POST_INTERACTION = 112;
	public static final int REQ_REGISTER_PUSH_TOKEN = 113;
	public static final int REQ_ANSWER_FORWARD_REQUEST = 114;
	public static final int REQ_CANCEL_FORWARD_REQUESTS = 115;
	public static final int REQ_RENAME_ACCOUNT = 116;
	public static final int REQ_ISSUE_ITEM_CODE = 117;
	public static final int REQ_SET_TRACKING_ENABLED = 118;
	public static final int REQ_SCHEDULE_BULK_MESSAGES = 119;
	public static final int REQ_REFILL_WITH_VOUCHER = 120;
	public static final int REQ_SEND_BULK_MESSAGES = 121;
	public static final int REQ_FETCH_SHIPPING_QUOTE = 122;
	public static final int REQ_PAY_TO_WALLET = 123;
	public static final int REQ_DONATE = 124;
	public static final int REQ_START_WALLET_UPGRADE = 125;
	public static final int REQ_SEND_ORDER = 126;
	public static final int REQ_ADD_CARD_WALLET = 127;
	public static final int REQ_CREATE_OR_CLOSE_GROUP = 128;
	public static final int REQ_FETCH_WALLET_BALANCE = 129;
	public static final int REQ_SEND_GROUP_UPDATE = 130;
	public static final int REQ_SEND_INTERACTION = 131;
	public static final int REQ_SEND_PRESENCE = 132;
	public static final int REQ_SEND_RATING = 133;
	public static final int REQ_BUY_PRODUCT = 134;
	public static final int REQ_PAY_PRODUCT = 135;
	public static final int REQ_SEND_PROFILE_REQUEST = 136;
	public static final int REQ_SET_GROUP_MEMBERSHIP = 137;
	public static final int REQ_SEND_SOCIAL_INTERACTION = 138;
	public static final int REQ_SEND_LOCATION = 139;
	public static final int REQ_DONATE_ITEMS = 140;
	public static final int REQ_ISSUE_PAYMENT_CODE = 141;
	public static final int REQ_ACTIVATE_WALLET = 142;
	public static final int REQ_TRANSFER_BETWEEN_WALLETS = 143;
	public static final int REQ_REQUEST_SECRET_CHAT = 144;
	public static final int REQ_FETCH_PAYMENT = 145;
	public static final int REQ_FETCH_NEIGHBOURS = 146;
	public static final int REQ_UPDATE_RELATION_STATUS = 147;
	public static final int REQ_UPDATE_USER_SETTINGS = 148;
	public static final int REQ_UPLOAD_FILE = 149;
	public static final int REQ_UPLOAD_PROFILE_PICTURE = 150;
	public static final int REQ_UPLOAD_PROFILE_PICTURE_FILE = 151;
	public static final int REQ_VERIFY_CODE = 152;
	public static final int REQ_VERIFY_MOBILE_NUMBER = 153;

	public static final int REQ_GET_TRANSACTION_DETAILS = 160;
	public static final int REQ_PURCHASE_PRODUCT = 161;

	public static final int REQ_CONFIRM_TRANSACTION = 170;
	public static final int REQ_CREATE_TRANSACTION = 171;
	public static final int REQ_CANCEL_SCHEDULE = 172;
	public static final int REQ_FETCH_GROUP_CALLS = 173;
	public static final int REQ_CREATE_CONFERENCE_GROUP = 174;
	public static final int REQ_CONFIRM_EVENT_TRANSACTION = 175;
	public static final int REQ_CREATE_EVENT_TRANSACTION = 176;
	public static final int REQ_SEND_MESSAGE = 190;
	public static final int REQ_RESOLVE_ITEMS = 191;

	public static final int REQ_SEND_CREDIT_TRANSFER = 200;

	public static final int REQ_REGISTER_DEVICE = 210;

	/** The largest log file kept, in bytes: trimLogFile keeps its last part. */
	public static final long MAX_LOG_SIZE = 512L * 1024L;
	public static final int CONNECT_TIMEOUT = 5000;

	private static VivaAppManager instance;
	private static final HashMap<String, VivaAppManager> environments = new HashMap<>();
	private static final Gson gson = new Gson();

	private final Context context;
	/** The server environment of this instance; null for the app's own. */
	private final String environment;

	private VivaAppManager(Context context, String environment) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.environment = environment;
	}

	/** Called back when a reload has ended, whatever its result. */
	public interface CancelCallback {
		void cancel();
	}

	public static synchronized VivaAppManager getInstance(Context context) {
		if (instance == null) {
			instance = new VivaAppManager(context, null);
		}
		return instance;
	}

	/**
	 * The manager whose requests go to the socket server of a services environment (stored as
	 * "host:port" under "endpoint_" + environment), or to the app's own server when none is stored.
	 */
	public static synchronized VivaAppManager getInstanceForEnvironment(Context context, String environment) {
		if (TextUtils.isEmpty(environment)) {
			return getInstance(context);
		}
		VivaAppManager manager = environments.get(environment);
		if (manager == null) {
			manager = new VivaAppManager(context, environment);
			environments.put(environment, manager);
		}
		return manager;
	}

	public static VivaAppManager forProvider(Context context, String environment) {
		return getInstanceForEnvironment(context, environment);
	}

	public Context getContext() {
		return context;
	}

	/** A client for the socket server that refreshEndpoints chose, or the first end point known. */
	public RemoteApiClient getApiClient() {
		String host = null;
		int port = 0;
		String endPoint = environment == null ? null : UserSession.getInstance(context).getString("endpoint_" + environment);
		if (!TextUtils.isEmpty(endPoint)) {
			int colon = endPoint.lastIndexOf(':');
			host = colon > 0 ? endPoint.substring(0, colon) : endPoint;
			port = colon > 0 ? Integer.parseInt(endPoint.substring(colon + 1)) : 0;
			return new RemoteApiClient(context, host, port);
		}
		QuadatroApplication app = QuadatroApplication.getApplicationInstance();
		if (app != null) {
			host = app.getHost();
			port = app.getPort();
		}
		if (TextUtils.isEmpty(host)) {
			ArrayList<ServerConfiguration.EndPoint> endPoints = UserSession.getInstance(context).getEndPoints();
			if (endPoints != null && !endPoints.isEmpty()) {
				host = endPoints.get(0).Host;
				port = endPoints.get(0).Port;
			}
		}
		return new RemoteApiClient(context, host, port);
	}

	// ---- reachability and configuration ----

	/** True when an HTTP request to url gets any answer. */
	public static boolean pingUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		if (!url.startsWith("http")) {
			url = "https://" + url;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(CONNECT_TIMEOUT);
			connection.setRequestMethod("HEAD");
			return connection.getResponseCode() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static boolean checkUrlReachable(String url) {
		return pingUrl(url);
	}

	public boolean isHostReachable(String host, int port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port > 0 ? port : 80), CONNECT_TIMEOUT);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception ignored) {
			}
		}
	}

	/** Sends a heartbeat through client; on an answer, workingServer holds its host and port. */
	public boolean connectToEndpoint(RemoteApiClient client, WorkingServer workingServer) {
		long start = System.currentTimeMillis();
		ParsedResult error = new ParsedResult();
		if (!client.sendHeartbeat(REQ_HEARTBEAT, error)) {
			return false;
		}
		if (workingServer != null) {
			workingServer.host = client.host;
			workingServer.port = client.port;
			workingServer.latency = System.currentTimeMillis() - start;
		}
		return true;
	}

	/**
	 * Puts the environment's default addresses in place of the stored ones when the stored
	 * configuration names none, so that the first requests have somewhere to go.
	 */
	public static void refreshEnvironmentValues() {
		QuadatroApplication app = QuadatroApplication.getApplicationInstance();
		if (app == null) {
			return;
		}
		UserSession session = UserSession.getInstance(app);
		if (TextUtils.isEmpty(session.getString("primarydomains"))) {
			session.setPrimaryDomains(session.getPrimaryDomains());
		}
		if (TextUtils.isEmpty(session.getString("endpoints"))) {
			session.setEndPoints(session.getEndPoints());
		}
	}

	/**
	 * Loads the server configuration (socket end points, call registrars and the four domain
	 * lists) from the primary domain, and stores it in UserSession. With force false, a stored
	 * configuration is kept.
	 */
	public void loadServerConfig(boolean force) {
		UserSession session = UserSession.getInstance(context);
		if (!force && !TextUtils.isEmpty(session.getString("serverconfig"))) {
			return;
		}
		String domain = GiphyConfig.DEFAULT_PRIMARY_URL;
		ArrayList<ServerConfiguration.EndPoint> primary = session.getPrimaryDomains();
		if (primary != null && !primary.isEmpty() && !TextUtils.isEmpty(primary.get(0).Domain)) {
			domain = primary.get(0).Domain;
		}
		OkHttpClient client = QuadatroApplication.client != null ? QuadatroApplication.client : new OkHttpClient();
		Request request = new Request.Builder().url("https://" + domain + "/?COMMAND_ID=CONFIG").build();
		try (Response response = client.newCall(request).execute()) {
			if (!response.isSuccessful() || response.body() == null) {
				return;
			}
			String json = response.body().string();
			ArrayList<ServerConfiguration> configs = gson.fromJson(json,
					new TypeToken<ArrayList<ServerConfiguration>>() {}.getType());
			if (configs == null) {
				return;
			}
			for (ServerConfiguration config : configs) {
				if (config == null || config.Tag == null || config.Servers == null) {
					continue;
				}
				switch (config.Tag) {
					case "EndPoints":
						session.setEndPoints(config.Servers);
						break;
					case "CallRegistrar":
						session.setCallRegistrarEndPoints(config.Servers);
						break;
					case "PrimaryDomain":
						session.setPrimaryDomains(config.Servers);
						break;
					case "SecondaryDomain":
						session.setSecondaryDomains(config.Servers);
						break;
					case "TertiaryDomain":
						session.setTertiaryDomains(config.Servers);
						break;
					case "QuaternaryDomain":
						session.setQuaternaryDomains(config.Servers);
						break;
					default:
						break;
				}
			}
			session.put("serverconfig", json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- log file ----

	public static File getLogFile(Context context) {
		return new File(context.getFilesDir(), "viva.log");
	}

	/** Keeps only the last MAX_LOG_SIZE bytes of the log file. */
	public static void trimLogFile(Context context) {
		File log = getLogFile(context);
		if (!log.exists() || log.length() <= MAX_LOG_SIZE) {
			return;
		}
		try {
			byte[] tail = new byte[(int) MAX_LOG_SIZE];
			try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
				file.seek(log.length() - MAX_LOG_SIZE);
				file.readFully(tail);
				file.setLength(0);
				file.write(tail);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- the generic request ----

	/**
	 * Sends one request over the socket protocol. The arguments go as text:
	 * numbers and text as they read, byte arrays as Base64, lists, maps and other objects as JSON;
	 * they go together as one JSON array in the first field, where an encrypted argument's field
	 * separator (0x1f) is escaped. The reply's value is a
	 * JSON array whose items fill the output holders in order. Returns false, with the reason in
	 * error, when the request fails.
	 */
	public boolean request(int requestId, Object[] args, ValueHolder[] outputs, ErrorHolder error) {
		String[] fields = new String[14];
		JsonArray all = new JsonArray();
		for (Object arg : args) {
			all.add(toField(arg));
		}
		fields[0] = all.toString();
		RemoteApiClient client = getApiClient();
		final ValueHolder reply = new ValueHolder();
		BulkMessage message = new BulkMessage(RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
				fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9],
				fields[10], fields[11], fields[12], fields[13]) {
			@Override
			public boolean parseFields(String value, IntCounter ic) {
				super.parseFields(value, ic);
				// the reply's value: one JSON array in the field after the codes
				reply.setValue(FrameCodec.readUntilSeparator(value, ic));
				return true;
			}
		};
		// The frame keeps only the low four bits of the request id: the whole id goes in status.
		message.status = String.valueOf(requestId);
		try {
			if (!client.getService().execute(message, requestId)) {
				return false;
			}
		} catch (Exception e) {
			if (error != null) {
				error.setText(e.getMessage());
			}
			return false;
		}
		fill(outputs, reply.getValueAsString());
		return true;
	}

	private static String toField(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		if (value instanceof byte[]) {
			return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
		}
		return gson.toJson(value);
	}

	private static void fill(ValueHolder[] outputs, String reply) {
		if (outputs == null || outputs.length == 0 || TextUtils.isEmpty(reply)) {
			return;
		}
		JsonArray items;
		try {
			items = JsonParser.parseString(reply).getAsJsonArray();
		} catch (Exception e) {
			return;
		}
		for (int i = 0; i < outputs.length && i < items.size(); i++) {
			ValueHolder holder = outputs[i];
			JsonElement item = items.get(i);
			if (holder == null || item == null || item.isJsonNull()) {
				continue;
			}
			String text = item.isJsonPrimitive() ? item.getAsString() : item.toString();
			try {
				if (holder instanceof TextSetting) {
					((TextSetting) holder).setText(text);
				} else if (holder instanceof NumericStringValue) {
					((NumericStringValue) holder).setNumber(Long.parseLong(text));
				} else if (holder instanceof DecimalSetting) {
					((DecimalSetting) holder).setDecimal(Double.parseDouble(text));
				} else if (holder instanceof IntCounter) {
					((IntCounter) holder).setValue(Integer.parseInt(text));
				} else {
					holder.setValue(item.isJsonArray() ? gson.fromJson(item, ArrayList.class) : text);
				}
			} catch (NumberFormatException e) {
				holder.setValue(text);
			}
		}
	}

	/** Sends a request whose reply is kept in UserSession under key; used by the reloads. */
	private boolean reload(String what, String key, Object... args) {
		TextSetting reply = new TextSetting();
		Object[] all = new Object[args.length + 1];
		all[0] = what;
		System.arraycopy(args, 0, all, 1, args.length);
		if (!request(REQ_RELOAD, all, new ValueHolder[] {reply}, new ErrorHolder())) {
			return false;
		}
		UserSession.getInstance(context).put(key, reply.getText());
		return true;
	}

	// ---- account ----

	/**
	 * Logs in with user and password, the password as the caller holds it (typed, or the account
	 * key kept encrypted since verification). On success the user id and the session token come
	 * back and are stored, and the user counts as logged in.
	 */
	public boolean loginWithCredentials(String user, String password, String registrationId, String providerId, String flag,
			NumericStringValue userId, TextSetting token, ErrorHolder error) {
		if (!request(REQ_LOGIN, new Object[] {user, password, registrationId, providerId, flag},
				new ValueHolder[] {userId, token}, error)) {
			return false;
		}
		UserSession session = UserSession.getInstance(context);
		UserSession.saveUsername(context, user);
		UserSession.savePassword(context, password);
		session.put("userid", userId.getNumber());
		// the user's account on the server: the id that posts, comments, addresses and the
		// ?COMMAND_ID= requests (CLIENT_ID) carry
		session.put("accountid", userId.getNumber());
		session.put("clientid", userId.getNumber());
		session.put("authtoken", token.getText());
		session.put("sessiontoken", token.getText());
		session.put("token", token.getText());
		session.put("sessionkey", token.getText());
		session.put("accesstoken", token.getText());
		session.setLoggedIn(true);
		if (QuadatroApplication.header != null) {
			QuadatroApplication.header.setToken(token.getText());
		}
		return true;
	}

	/** Asks whether an account exists for identifier; the answer ("T"/"F") comes back in result. */
	public boolean fetchAccountStatus(String identifier, TextSetting result, ErrorHolder error) {
		return request(REQ_ACCOUNT_STATUS, new Object[] {identifier}, new ValueHolder[] {result}, error);
	}

	/** Asks whether the account userId has its wallet PIN set; the answer ("T"/"F") comes back in result. */
	public boolean fetchAccountPin(Object userId, TextSetting result, ErrorHolder error) {
		return request(REQ_ACCOUNT_PIN, new Object[] {userId}, new ValueHolder[] {result}, error);
	}

	public void logout() {
		request(REQ_LOGOUT, new Object[] {UserSession.getUserId(context)}, new ValueHolder[0], new ErrorHolder());
		UserSession.getInstance(context).setLoggedIn(false);
	}

	/**
	 * Logs out and switches to the given environment (0 production, 1 test); without keepData the
	 * user's data is removed first. The servers are chosen at process start, so it ends on
	 * SwitchingEnvActivity, which asks the user to reopen the app.
	 */
	public void logout(Activity activity, int environment, boolean keepData) {
		logout();
		if (!keepData) {
			clearAppData(context);
		}
		UserSession.getInstance(context).put("environment", environment);
		Intent intent = new Intent(activity, SwitchingEnvActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	public void setLoggedIn(boolean loggedIn) {
		UserSession.getInstance(context).setLoggedIn(loggedIn);
	}

	/** Replaces the stored password by newPassword on the server; on success it is stored. */
	public boolean changePassword(String newPassword, ErrorHolder error) {
		String oldPassword = UserSession.getPassword(context);
		String oldEncrypted = oldPassword;
		String newEncrypted = newPassword;
		try {
			oldEncrypted = Encryptor.getInstance().encrypt(oldPassword);
			newEncrypted = Encryptor.getInstance().encrypt(newPassword);
		} catch (Exception ignored) {
		}
		boolean ok = request(REQ_CHANGE_PASSWORD, new Object[] {UserSession.getUsername(context), oldEncrypted, newEncrypted},
				new ValueHolder[0], error);
		if (ok) {
			UserSession.savePassword(context, newPassword);
		}
		return ok;
	}

	/** Renews the session token; the new token is stored and handed to the HTTP client. */
	public boolean refreshSessionToken() {
		TextSetting token = new TextSetting();
		if (!request(REQ_SESSION_TOKEN, new Object[] {UserSession.getUserId(context), UserSession.getSessionKey(context)},
				new ValueHolder[] {token}, new ErrorHolder())) {
			return false;
		}
		UserSession session = UserSession.getInstance(context);
		session.put("sessiontoken", token.getText());
		session.put("authtoken", token.getText());
		session.put("accesstoken", token.getText());
		if (QuadatroApplication.header != null) {
			QuadatroApplication.header.setToken(token.getText());
		}
		return true;
	}

	public void refreshSessionTokenPrimary(boolean force, boolean reload) {
		if (refreshSessionToken() && reload) {
			reloadAccount();
		}
	}

	public void refreshSessionTokenAlt(boolean force, boolean reload) {
		refreshSessionTokenPrimary(force, reload);
	}

	public void refreshSessionTokenQuick(boolean force) {
		refreshSessionToken();
	}

	public void refreshAuthTokenCheck(boolean force) {
		if (force || TextUtils.isEmpty(UserSession.getInstance(context).getAuthToken())) {
			refreshSessionToken();
		}
	}

	public String refreshAccessTokenNow() {
		refreshSessionToken();
		return UserSession.getInstance(context).getAccessToken();
	}

	/** The session has expired on the server: the stored tokens are dropped and renewed. */
	public void handleUnauthorized() {
		UserSession session = UserSession.getInstance(context);
		session.put("sessiontoken", null);
		session.put("authtoken", null);
		refreshSessionToken();
	}

	/** Logs in again with the stored credentials, off the calling thread. */
	public void loginInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loginWithCredentials(UserSession.getUsername(context), UserSession.getPassword(context),
						PushRegistration.getRegistrationId(context), PushRegistration.getProviderId(context), "T",
						new MessageOptions(), new TransactionHolder(), new ErrorHolder());
			}
		}).start();
	}

	/** Removes the user's stored data: the session values and the chat history. */
	public void clearAppData(Context context) {
		UserSession.getInstance(context).clear();
		clearChatHistory();
	}

	public void resetSession() {
		UserSession session = UserSession.getInstance(context);
		session.put("sessiontoken", null);
		session.put("authtoken", null);
		session.put("accesstoken", null);
	}

	// ---- reloads ----

	public void reloadWallets(boolean force, boolean notify) {
		if (reload("Wallets", "wallets", force)) {
			saveWallets(gson.fromJson(UserSession.getInstance(context).getString("wallets"), ArrayList.class), notify);
		}
	}

	public void reloadWalletsWithCallback(final boolean force, final boolean notify, final CancelCallback callback, final Activity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				reloadWallets(force, notify);
				if (callback != null && activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.cancel();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Stores the wallets the services server sent, and puts them in place of the rows of the
	 * wallets table (the values under the table's column names; the server's "Id" is the _id), whose
	 * change the wallet screens watch.
	 */
	public void saveWallets(ArrayList wallets, boolean notify) {
		UserSession.getInstance(context).put(environment == null ? "wallets" : "wallets_" + environment, wallets);
		if (wallets == null) {
			return;
		}
		Cursor table = context.getContentResolver().query(WalletsContentProvider.contentUri, null, null, null, null);
		String[] columns = table.getColumnNames();
		table.close();
		context.getContentResolver().delete(WalletsContentProvider.contentUri, null, null);
		for (Object wallet : wallets) {
			Map fields = (Map) wallet;
			ContentValues values = new ContentValues();
			for (String column : columns) {
				Object value = fields.get(WalletsContentProvider._ID.equals(column) ? "Id" : column);
				if (value instanceof Double && (Double) value == Math.floor((Double) value)) {
					values.put(column, ((Double) value).longValue());
				} else if (value != null) {
					values.put(column, toField(value));
				}
			}
			context.getContentResolver().insert(WalletsContentProvider.contentUri, values);
		}
	}

	public void loadServerServices(String environment) {
		reload("Services", "services_" + environment, environment);
	}

	/** Fetches a new token for a services environment; it is stored and returned. */
	public String refreshServerToken(String environment) {
		TextSetting token = new TextSetting();
		if (!request(REQ_SESSION_TOKEN, new Object[] {UserSession.getUserId(context), UserSession.getSessionKey(context), environment},
				new ValueHolder[] {token}, new ErrorHolder())) {
			return null;
		}
		UserSession.getInstance(context).put("authtoken_" + environment, token.getText());
		return token.getText();
	}

	/** Loads the side-menu configuration on a worker thread and reports it to callback. */
	public void loadMenuConfig(final ApiClient.ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TextSetting reply = new TextSetting();
				ErrorHolder error = new ErrorHolder();
				try {
					if (request(REQ_RELOAD, new Object[] {"MenuConfig"}, new ValueHolder[] {reply}, error)) {
						UserSession.getInstance(context).put("menuconfig", reply.getText());
						callback.onSuccess(reply.getText());
					} else {
						callback.onError(error.getCode(), error.getText());
					}
				} catch (Exception e) {
					callback.onFailure(e);
				}
			}
		}).start();
	}

	/** Fetches the groups of account below parentId; they are stored under "groups_" + account. */
	public boolean fetchGroups(long accountId, long parentId) {
		return reload("Groups", "groups_" + accountId, accountId, parentId);
	}

	public void refreshAccount(boolean account, boolean wallets) {
		refresh(account, wallets);
	}

	public void refreshContacts() {
		reload("Contacts", "contacts");
	}

	public void refreshGroups() {
		reload("Groups", "groups");
	}

	public void refreshStatus(boolean force) {
		reload("Status", "status", force);
	}

	public void refreshToken(boolean force) {
		refreshAuthTokenCheck(force);
	}

	/** Prepares the manager when the main screen opens: the media folders and the stored configuration. */
	public void init() {
		BackgroundInitializer.getInstance().start();
	}

	/**
	 * Stores message as sent to contact and sends it over the socket on a worker thread; its
	 * status becomes 1 (sent) or -1 (failed) once the server has answered.
	 */
	public void sendMessage(final ChatMessage message, final ContactInfo2 contact) {
		final NumericStringValue messageId = new NumericStringValue();
		insertMessage(message, messageId);
		sendStoredMessage(message, contact.getId());
	}

	/**
	 * Sends a message already stored (its row id set) to accountId over the socket on a worker
	 * thread; its status becomes 1 (sent) or -1 (failed) once the server has answered.
	 */
	public void sendStoredMessage(final ChatMessage message, final long accountId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				NumericStringValue externalId = new NumericStringValue();
				boolean sent = request(REQ_SEND_MESSAGE, new Object[] {accountId, message},
						new ValueHolder[] {externalId}, new ErrorHolder());
				message.setMessageStatus(sent ? 1 : -1);
				if (sent) {
					// the server's id of the message, which details, replies and recalls name it by
					message.setTimestamp(externalId.getNumber());
				}
				updateMessage(message);
			}
		}).start();
	}

	/** The ids from first to last, to be resolved by resolveItems. */
	public ArrayList collectItems(int first, int last) {
		ArrayList<Integer> items = new ArrayList<>();
		for (int id = first; id <= last; id++) {
			items.add(id);
		}
		return items;
	}

	/** Asks the server for the texts of items on a worker thread; callback gets them, or null on failure. */
	public void resolveItems(final ArrayList items, final AppUtils.ListCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TextSetting reply = new TextSetting();
				List resolved = null;
				if (request(REQ_RESOLVE_ITEMS, new Object[] {items}, new ValueHolder[] {reply}, new ErrorHolder())) {
					try {
						resolved = gson.fromJson(reply.getText(), ArrayList.class);
					} catch (Exception ignored) {
					}
				}
				callback.onResult(resolved);
			}
		}).start();
	}

	public void reloadAccount() {
		reload("Account", "account");
	}

	public void refreshData() {
		reload("Account", "account");
		reload("Wallets", "wallets", true);
	}

	public void refresh(boolean account, boolean wallets) {
		if (account) {
			reloadAccount();
		}
		if (wallets) {
			reloadWallets(true, true);
		}
	}

	public void synchronize(boolean account, boolean wallets) {
		refresh(account, wallets);
	}

	public void loadData(boolean account, boolean wallets) {
		refresh(account, wallets);
	}

	public void startSync() {
		syncClientSettings();
	}

	public void syncClientSettings() {
		reload("ClientSettings", "clientsettings");
	}

	/**
	 * The service's system accounts (Id, DisplayName, Status, Presence; 0 heads the contacts list),
	 * each stored in the accounts table with its name, status text and presence, as the contacts
	 * list reads them.
	 */
	public void syncSystemAccounts() {
		if (!reload("SystemAccounts", "systemaccounts")) {
			return;
		}
		for (JsonElement element : JsonParser.parseString(UserSession.getInstance(context).getString("systemaccounts")).getAsJsonArray()) {
			JsonObject system = element.getAsJsonObject();
			long id = system.get("Id").getAsLong();
			ContentValues row = new ContentValues();
			row.put("display_name", system.get("DisplayName").getAsString());
			row.put("personal_message", system.get("Status").getAsString());
			row.put("presence", system.get("Presence").getAsInt());
			if (ContactQuery.updateAccount(context, row, "_id=?", new String[] {String.valueOf(id)}, id) <= 0) {
				row.put("_id", id);
				ContactQuery.insertAccount(context, row);
			}
		}
	}

	/**
	 * The invitations that the server keeps for this user (Id, Type, From, Body, Status, Date): a
	 * contact invitation (type 11) is stored once, as received (direction 1), where the invitations
	 * screen reads it, its body as InvitationAdapter splits it: inviter id|number|first name|last
	 * name|user name|note, the names from the inviter's display name.
	 */
	public void refreshInvitations(boolean force) {
		if (!reload("Invitations", "invitations", force)) {
			return;
		}
		for (JsonElement element : JsonParser.parseString(UserSession.getInstance(context).getString("invitations")).getAsJsonArray()) {
			JsonObject invitation = element.getAsJsonObject();
			String id = invitation.get("Id").getAsString();
			Cursor stored = context.getContentResolver().query(InvitationsContentProvider.contentUri, new String[] {"invitation_id"},
					"invitation_id=? AND invitation_type=11", new String[] {id}, null);
			boolean known = stored.moveToFirst();
			stored.close();
			TextSetting number = new TextSetting();
			TextSetting username = new TextSetting();
			TextSetting name = new TextSetting();
			if (known || invitation.get("Type").getAsInt() != 11 || !fetchAccountInfo(105, invitation.get("From").getAsString(),
					new NumericStringValue(), number, username, new IntCounter(), new NumericStringValue(), name, new IntCounter(),
					new TextSetting(), new ValueHolder(), new TextSetting(), new IntCounter(), new ErrorHolder())) {
				continue;
			}
			String names = name.getText().contains(" ") ? name.getText().replaceFirst(" ", "|") : name.getText() + "|";
			ContentValues row = new ContentValues();
			row.put("account_id", invitation.get("From").getAsLong());
			row.put("invitation_id", id);
			row.put("direction", 1);
			row.put("invitation_type", 11);
			row.put("invitation_body", invitation.get("From").getAsString() + "|" + number.getText() + "|" + names + "|"
					+ username.getText() + "|" + (invitation.get("Body").isJsonNull() ? "" : invitation.get("Body").getAsString()));
			row.put("invitation_date", invitation.get("Date").getAsLong());
			row.put("status", invitation.get("Status").getAsInt());
			context.getContentResolver().insert(InvitationsContentProvider.contentUri, row);
		}
	}

	public void requestAccountUpgrade() {
		reload("Upgrade", "partnerupgradeinfo");
	}

	public void loadServerConfiguration(boolean force, boolean notify) {
		loadServerConfig(force);
	}

	public void afterPushRegistration() {
		UserSession.getInstance(context).put("pushregistered", true);
	}

	public void completePushRegistration() {
		UserSession.getInstance(context).put("pushregistrationtime", System.currentTimeMillis());
	}

	/**
	 * The messages that a push carries are stored and notified as the messenger service stores
	 * the ones it receives; then the server hears which pushes arrived, so it keeps them no longer.
	 */
	public void handlePushNotifications(ArrayList<PushNotification> notifications) {
		if (notifications == null || notifications.isEmpty()) {
			return;
		}
		ArrayList<Long> ids = new ArrayList<>();
		ArrayList<MessageRecord> records = new ArrayList<>();
		SimpleDateFormat utcFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		for (PushNotification notification : notifications) {
			ids.add(notification.Id);
			MessageRecord record = new MessageRecord();
			record.setTimestamp(notification.Id);
			record.setStatus(notification.TypeId);
			record.setText(notification.Content);
			record.setSyncTime(notification.SenderId);
			record.setSize(notification.GroupId != 0 ? notification.GroupId : -1);
			record.setMimeType(notification.ExtraInfo);
			try {
				record.setDate(utcFormat.parse(notification.IssuedDate));
			} catch (Exception e) {
				record.setDate(new Date());
			}
			records.add(record);
		}
		BackgroundMessengerService.storeMessages(context, records);
		request(REQ_PUSH_RECEIVED, new Object[] {UserSession.getUserId(context), ids}, new ValueHolder[0], new ErrorHolder());
	}

	// ---- local data ----

	public void insertMessage(ChatMessage message, NumericStringValue messageId) {
		ChatRepository.getInstance(context).insertMessage(message, messageId);
	}

	/** Inserts message and tells handler (what = 1) once it is stored. */
	public void insertMessage(ChatMessage message, Handler handler) {
		NumericStringValue messageId = new NumericStringValue();
		boolean stored = ChatRepository.getInstance(context).insertMessage(message, messageId);
		if (handler != null && stored) {
			handler.sendMessage(handler.obtainMessage(1, messageId.getNumber()));
		}
	}

	public void updateMessage(ChatMessage message) {
		ChatRepository.getInstance(context).updateMessage(message);
	}

	public void insertLocalObject(Transaction2 transaction) {
		ChatRepository.getInstance(context).insertTransaction(transaction);
	}

	public void updateLocalObject(Transaction2 transaction) {
		ChatRepository.getInstance(context).updateTransaction(transaction);
	}

	public void deleteConversation(long accountId) {
		ChatRepository.getInstance(context).deleteMessagesForAccount(accountId);
	}

	/** Removes the account, its messages and its saved profile picture from this device. */
	public void deleteLocalAccount(long accountId) {
		ChatRepository.getInstance(context).deleteMessagesForAccount(accountId);
		ChatRepository.deleteAccounts(context, "_id = ?", new String[] {String.valueOf(accountId)});
		try {
			new File(getProfilePicturesPath(), accountId + ".png").delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setContactPresence(long accountId, Object presence) {
		ContentValues values = new ContentValues();
		values.put("presence", String.valueOf(presence));
		context.getContentResolver().update(AccountsContentProvider.contentUri, values, "_id = ?",
				new String[] {String.valueOf(accountId)});
	}

	/** Removes the media files that no message refers to any more. */
	public void clearOldData() {
		String[] folders;
		try {
			folders = new String[] {getPhotosPath(), getVideoPath(), getAudioPath(), getGifsPath(), getFilePath(), getMediaThumbPath()};
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		for (String folder : folders) {
			File[] files = new File(folder).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (ChatRepository.getMessage(context, "message LIKE ?", new String[] {"%" + file.getName() + "%"}) == null) {
					file.delete();
				}
			}
		}
	}

	public void deleteMessage(long messageId) {
		ChatRepository.getInstance(context).deleteMessage(messageId);
	}

	public void toggleFavorite(ChatMessage message) {
		ChatRepository.getInstance(context).toggleFavorite(message);
	}

	public void clearChatHistory() {
		ChatRepository.getInstance(context).deleteNonSystemMessages();
	}

	public void saveProfileBitmap(long accountId, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(new File(getProfilePicturesPath(), accountId + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeLog(Context context, String entry) {
		try (FileWriter writer = new FileWriter(getLogFile(context), true)) {
			writer.write(System.currentTimeMillis() + " " + entry + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- the transfer-solution lists, kept for the session ----

	private static ArrayList countries;
	private static ArrayList currencies;
	private static MoneyTransferSolution.FeesPolicy feesPolicy;

	public static ArrayList getCountries() {
		return countries;
	}

	public static void setCountries(ArrayList list) {
		countries = list;
	}

	public static ArrayList getCurrencies() {
		return currencies;
	}

	public static void setCurrencies(ArrayList list) {
		currencies = list;
	}

	public static MoneyTransferSolution.FeesPolicy getFeesPolicy() {
		return feesPolicy;
	}

	public static MoneyTransferSolution.Country findCountryById(int id) {
		if (countries != null) {
			for (Object item : countries) {
				if (item instanceof MoneyTransferSolution.Country && ((MoneyTransferSolution.Country) item).getCountryId() == id) {
					return (MoneyTransferSolution.Country) item;
				}
			}
		}
		return null;
	}

	public static MoneyTransferSolution.Currency findCurrencyById(int id) {
		if (currencies != null) {
			for (Object item : currencies) {
				if (item instanceof MoneyTransferSolution.Currency && ((MoneyTransferSolution.Currency) item).getCurrencyId() == id) {
					return (MoneyTransferSolution.Currency) item;
				}
			}
		}
		return null;
	}

	/** The identity of the signed-in user, sent with the wallet requests: type 1, user name and mobile. */
	public static Identification createIdentification(Context context) {
		return new Identification(1, UserSession.getUsername(context), UserSession.getMobile(context));
	}

	public static void setFeesPolicy(MoneyTransferSolution.FeesPolicy policy) {
		feesPolicy = policy;
	}

	// ---- requests ----
	// Each of these sends its inputs (in the order of its parameters) under its own request id
	// and fills its output holders (TextSetting, NumericStringValue, IntCounter, DecimalSetting,
	// ValueHolder) in order from the reply: see request.


	public boolean answerInvitation(long invitationId, String accepted, NumericStringValue accountId, TextSetting accountKey, TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName, TextSetting pin, ErrorHolder error) {
		return request(REQ_ANSWER_INVITATION, new Object[] {invitationId, accepted}, new ValueHolder[] {accountId, accountKey, identifier, accountName, personalMessage, relationStatus, quadatroId, displayName, pin}, error);
	}

	public boolean changeStatus(int statusNumber, String statusText, ErrorHolder error) {
		return request(REQ_CHANGE_STATUS, new Object[] {statusNumber, statusText}, new ValueHolder[] {}, error);
	}

	public boolean saveShippingAddress(String user, String credential, int number, Object userId, String action, long addressId, long ownerId, String caption, String recipientName, String email, String phone, String countryId, String address, ErrorHolder error) {
		return request(REQ_SAVE_SHIPPING_ADDRESS, new Object[] {user, credential, number, userId, action, addressId, ownerId, caption, recipientName, email, phone, countryId, address}, new ValueHolder[] {}, error);
	}

	public boolean deleteAccountOnServer(long id, ErrorHolder error) {
		return request(REQ_DELETE_ACCOUNT_ON_SERVER, new Object[] {id}, new ValueHolder[] {}, error);
	}

	public boolean deleteChatHistory(long accountId, long messageId, ErrorHolder error) {
		return request(REQ_DELETE_CHAT_HISTORY, new Object[] {accountId, messageId}, new ValueHolder[] {}, error);
	}

	public boolean requestTrackingTokens(long contactId, String duplex, TextSetting tokens, ErrorHolder error) {
		return request(REQ_REQUEST_TRACKING_TOKENS, new Object[] {contactId, duplex}, new ValueHolder[] {tokens}, error);
	}

	public boolean fetchAccountInfo(int number, String accountId, NumericStringValue options, TextSetting transaction, TextSetting transaction2, IntCounter position, NumericStringValue options2, TextSetting transaction3, IntCounter position2, TextSetting transaction4, ValueHolder holder, TextSetting transaction5, IntCounter position3, ErrorHolder error) {
		if (!request(REQ_FETCH_ACCOUNT_INFO, new Object[] {number, accountId}, new ValueHolder[] {options, transaction, transaction2, position, options2, transaction3, position2, transaction4, holder, transaction5, position3}, error)) {
			return false;
		}
		// the picture comes as Base64; callers read its bytes
		if (holder.getValue() instanceof String) {
			holder.setValue(Base64.decode((String) holder.getValue(), Base64.DEFAULT));
		}
		return true;
	}

	public boolean fetchMutualFriends(long accountId, ValueHolder holder, ErrorHolder error) {
		return request(REQ_FETCH_MUTUAL_FRIENDS, new Object[] {accountId}, new ValueHolder[] {holder}, error);
	}

	public boolean fetchProfileInfo(long accountId, IntCounter position, TextSetting transaction, NumericStringValue options, ErrorHolder error) {
		return request(REQ_FETCH_PROFILE_INFO, new Object[] {accountId}, new ValueHolder[] {position, transaction, options}, error);
	}

	public boolean getWalletInfo(String text, String text2, int number, long id, String text3, DecimalSetting amount, DecimalSetting amount2, TextSetting transaction, TextSetting transaction2, ValueHolder holder, ErrorHolder error) {
		return request(REQ_GET_WALLET_INFO, new Object[] {text, text2, number, id, text3}, new ValueHolder[] {amount, amount2, transaction, transaction2, holder}, error);
	}

	public boolean loadWalletBalances(String text, String text2, int number, long id, String text3, DecimalSetting amount, DecimalSetting amount2, TextSetting transaction, TextSetting transaction2, ValueHolder holder, ErrorHolder error) {
		return request(REQ_LOAD_WALLET_BALANCES, new Object[] {text, text2, number, id, text3}, new ValueHolder[] {amount, amount2, transaction, transaction2, holder}, error);
	}

	public boolean joinCommunity(long id, String programCode, String memberId, TextSetting transaction, NumericStringValue options, TextSetting transaction2, TextSetting transaction3, ErrorHolder error) {
		return request(REQ_JOIN_COMMUNITY, new Object[] {id, programCode, memberId}, new ValueHolder[] {transaction, options, transaction2, transaction3}, error);
	}

	public boolean postInteraction(long senderId, long ownerId, int objectType, String objectId, int interactionType, String text, ErrorHolder error) {
		return request(REQ_POST_INTERACTION, new Object[] {senderId, ownerId, objectType, objectId, interactionType, text}, new ValueHolder[] {}, error);
	}

	public boolean registerPushToken(Object user, String password, String registrationId, String providerId, String flag, NumericStringValue resultCode, TextSetting errorText, ErrorHolder error) {
		return request(REQ_REGISTER_PUSH_TOKEN, new Object[] {user, password, registrationId, providerId, flag}, new ValueHolder[] {resultCode, errorText}, error);
	}

	public boolean answerForwardRequest(long requesterId, String accepted, ErrorHolder error) {
		return request(REQ_ANSWER_FORWARD_REQUEST, new Object[] {requesterId, accepted}, new ValueHolder[] {}, error);
	}

	public boolean cancelForwardRequests(int count, ArrayList recipientIds, ErrorHolder error) {
		return request(REQ_CANCEL_FORWARD_REQUESTS, new Object[] {count, recipientIds}, new ValueHolder[] {}, error);
	}

	public boolean renameAccount(long id, String text, ErrorHolder error) {
		return request(REQ_RENAME_ACCOUNT, new Object[] {id, text}, new ValueHolder[] {}, error);
	}

	public boolean issueItemCode(long walletId, String item, long storeId, TextSetting code, ErrorHolder error) {
		return request(REQ_ISSUE_ITEM_CODE, new Object[] {walletId, item, storeId}, new ValueHolder[] {code}, error);
	}

	public boolean setTrackingEnabled(String token, String enabled, TextSetting transaction, ErrorHolder error) {
		return request(REQ_SET_TRACKING_ENABLED, new Object[] {token, enabled}, new ValueHolder[] {transaction}, error);
	}

	public boolean scheduleBulkMessages(Date sendDate, int sendMode, HashMap recipients, String text, String text2, ArrayList messages, NumericStringValue scheduleId, ValueHolder holder, ErrorHolder error) {
		if (!request(REQ_SCHEDULE_BULK_MESSAGES, new Object[] {sendDate, sendMode, recipients, text, text2, messages}, new ValueHolder[] {scheduleId, holder}, error)) {
			return false;
		}
		holder.setValue(messageIds(holder, new androidx.collection.ArrayMap<Long, Long>()));
		return true;
	}

	/** The reply's ids of the messages sent, each under its message id, as the broadcast screen reads them. */
	private static <M extends Map<Long, Long>> M messageIds(ValueHolder holder, M ids) {
		for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(holder.getValueAsString()).getAsJsonObject().entrySet()) {
			ids.put(Long.parseLong(entry.getKey()), entry.getValue().getAsLong());
		}
		return ids;
	}

	public boolean refillWithVoucher(String accountKey, String accountSecret, int type, String voucherPin, String walletId, DecimalSetting balance, ErrorHolder error) {
		return request(REQ_REFILL_WITH_VOUCHER, new Object[] {accountKey, accountSecret, type, voucherPin, walletId}, new ValueHolder[] {balance}, error);
	}

	public boolean sendBulkMessages(int sendMode, HashMap recipients, String text, String text2, ArrayList messages, ValueHolder holder, ErrorHolder error) {
		if (!request(REQ_SEND_BULK_MESSAGES, new Object[] {sendMode, recipients, text, text2, messages}, new ValueHolder[] {holder}, error)) {
			return false;
		}
		holder.setValue(messageIds(holder, new HashMap<Long, Long>()));
		return true;
	}

	public boolean fetchShippingQuote(String user, String token, int number, long addressId, ArrayList lines, String text3, DecimalSetting charge, DecimalSetting processingHours, DecimalSetting deliveryHours, ValueHolder items, ErrorHolder error) {
		if (!request(REQ_FETCH_SHIPPING_QUOTE, new Object[] {user, token, number, addressId, lines, text3}, new ValueHolder[] {charge, processingHours, deliveryHours, items}, error)) {
			return false;
		}
		// the basket reads the quote's lines as OrderItems
		items.setValue(gson.fromJson(gson.toJsonTree(items.getValue()), new TypeToken<ArrayList<com.quadatro.viva.objects.OrderItem>>() {}.getType()));
		return true;
	}

	public boolean payToWallet(String userName, String password, long fromWalletId, long toWalletId, double amount, String text3, String languageCode, String recipientXml, TextSetting transactionNumber, TextSetting ticketNumber, ErrorHolder error) {
		return request(REQ_PAY_TO_WALLET, new Object[] {userName, password, fromWalletId, toWalletId, amount, text3, languageCode, recipientXml}, new ValueHolder[] {transactionNumber, ticketNumber}, error);
	}

	public boolean donate(long walletId, long campaignId, String payment, String text2, String contact, int number, String isPublic, TextSetting donationNumber, TextSetting reference, DecimalSetting amount, ErrorHolder error) {
		return request(REQ_DONATE, new Object[] {walletId, campaignId, payment, text2, contact, number, isPublic}, new ValueHolder[] {donationNumber, reference, amount}, error);
	}

	public boolean startWalletUpgrade(int purpose, String email, TextSetting requestId, ErrorHolder error) {
		return request(REQ_START_WALLET_UPGRADE, new Object[] {purpose, email}, new ValueHolder[] {requestId}, error);
	}

	public boolean sendOrder(String user, String credential, int number, Object accountId, String orderXml, String specsXml, String couponCode, String paymentsXml, long addressId, TextSetting reference, DecimalSetting total, ValueHolder paymentIds, DecimalSetting amount2, DecimalSetting amount3, DecimalSetting amount4, DecimalSetting amount5, DecimalSetting amount6, ErrorHolder error) {
		return request(REQ_SEND_ORDER, new Object[] {user, credential, number, accountId, orderXml, specsXml, couponCode, paymentsXml, addressId}, new ValueHolder[] {reference, total, paymentIds, amount2, amount3, amount4, amount5, amount6}, error);
	}

	public boolean addCardWallet(Object user, String credential, long partnerId, int walletType, String cardNumber, String pin, ValueHolder walletId, ErrorHolder error) {
		return request(REQ_ADD_CARD_WALLET, new Object[] {user, credential, partnerId, walletType, cardNumber, pin}, new ValueHolder[] {walletId}, error);
	}

	public boolean createOrCloseGroup(long accountId, String action, long groupId, String name, String description, byte[] picture, NumericStringValue newGroupId, String isPublic, ErrorHolder error) {
		return request(REQ_CREATE_OR_CLOSE_GROUP, new Object[] {accountId, action, groupId, name, description, picture, isPublic}, new ValueHolder[] {newGroupId}, error);
	}

	public boolean fetchWalletBalance(String text, String text2, int number, long walletId, String text3, DecimalSetting amount, DecimalSetting amount2, TextSetting transaction, TextSetting transaction2, ValueHolder holder, ErrorHolder error) {
		return request(REQ_FETCH_WALLET_BALANCE, new Object[] {text, text2, number, walletId, text3}, new ValueHolder[] {amount, amount2, transaction, transaction2, holder}, error);
	}

	public boolean sendGroupUpdate(long id, long groupId, String invite, int memberCount, ArrayList memberIds, ErrorHolder error) {
		return request(REQ_SEND_GROUP_UPDATE, new Object[] {id, groupId, invite, memberCount, memberIds}, new ValueHolder[] {}, error);
	}

	public boolean sendInteraction(String sender, long ownerId, int objectType, String objectId, int interactionType, String text, ErrorHolder error) {
		return request(REQ_SEND_INTERACTION, new Object[] {sender, ownerId, objectType, objectId, interactionType, text}, new ValueHolder[] {}, error);
	}

	public boolean sendPresence(int presence, String flag, String allContacts, ArrayList accountIds, String text, ErrorHolder error) {
		if (!request(REQ_SEND_PRESENCE, new Object[] {presence, flag, allContacts, accountIds, text}, new ValueHolder[] {}, error)) {
			return false;
		}
		// the presence sent, which the status screens show once the request succeeds
		UserSession.getInstance(context).put("savedpresence", presence);
		return true;
	}

	public boolean sendRating(long kind, long accountId, float stars, String comment, ErrorHolder error) {
		return request(REQ_SEND_RATING, new Object[] {kind, accountId, stars, comment}, new ValueHolder[] {}, error);
	}

	public boolean buyProduct(String userName, String password, int authType, long productId, long accountId, ArrayList basket, String paymentXml, String phoneNumber, TextSetting reference, TextSetting transactionId, TextSetting transaction3, DecimalSetting amount, ErrorHolder error) {
		return request(REQ_BUY_PRODUCT, new Object[] {userName, password, authType, productId, accountId, basket, paymentXml, phoneNumber}, new ValueHolder[] {reference, transactionId, transaction3, amount}, error);
	}

	public boolean payProduct(String userName, String password, int authType, long productId, int quantity, double price, long accountId, ArrayList basket, String paymentXml, String phoneNumber, String mallKey, TextSetting reference, TextSetting transactionId, TextSetting transaction3, DecimalSetting amount, ErrorHolder error) {
		return request(REQ_PAY_PRODUCT, new Object[] {userName, password, authType, productId, quantity, price, accountId, basket, paymentXml, phoneNumber, mallKey}, new ValueHolder[] {reference, transactionId, transaction3, amount}, error);
	}

	public boolean sendProfileRequest(int number, String contactNumber, String note, IntCounter resultCode, NumericStringValue invitationId, NumericStringValue contactId, TextSetting accountKey, TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName, TextSetting pin, ErrorHolder error) {
		return request(REQ_SEND_PROFILE_REQUEST, new Object[] {number, contactNumber, note}, new ValueHolder[] {resultCode, invitationId, contactId, accountKey, identifier, accountName, personalMessage, relationStatus, quadatroId, displayName, pin}, error);
	}

	public boolean setGroupMembership(long groupId, String membership, String flag, IntCounter memberCount, ValueHolder members, ErrorHolder error) {
		return request(REQ_SET_GROUP_MEMBERSHIP, new Object[] {groupId, membership, flag}, new ValueHolder[] {memberCount, members}, error);
	}

	public boolean sendSocialInteraction(Object sender, long ownerId, int objectType, String objectId, int interactionType, String text, ErrorHolder error) {
		return request(REQ_SEND_SOCIAL_INTERACTION, new Object[] {sender, ownerId, objectType, objectId, interactionType, text}, new ValueHolder[] {}, error);
	}

	public boolean sendLocation(String latitude, String longitude, int countryId, ErrorHolder error) {
		return request(REQ_SEND_LOCATION, new Object[] {latitude, longitude, countryId}, new ValueHolder[] {}, error);
	}

	public boolean donateItems(String program, long walletId, long campaignId, String text2, int number, String contact, String items, String isPublic, TextSetting donationNumber, ErrorHolder error) {
		return request(REQ_DONATE_ITEMS, new Object[] {program, walletId, campaignId, text2, number, contact, items, isPublic}, new ValueHolder[] {donationNumber}, error);
	}

	public boolean issuePaymentCode(long walletId, double amount, long storeId, int type, TextSetting code, ErrorHolder error) {
		return request(REQ_ISSUE_PAYMENT_CODE, new Object[] {walletId, amount, storeId, type}, new ValueHolder[] {code}, error);
	}

	public boolean activateWallet(String firstName, String lastName, String email, String text4, String text5, String text6, String text7, String text8, String password, String partnerCode, String requestId, String pin, String text13, String text14, NumericStringValue options, NumericStringValue options2, ValueHolder holder, ErrorHolder error) {
		return request(REQ_ACTIVATE_WALLET, new Object[] {firstName, lastName, email, text4, text5, text6, text7, text8, password, partnerCode, requestId, pin, text13, text14}, new ValueHolder[] {options, options2, holder}, error);
	}

	public boolean transferBetweenWallets(String userId, String token, long fromWalletId, long toWalletId, double amount, String remark, String transferType, String text5, TextSetting transaction, TextSetting transaction2, ErrorHolder error) {
		return request(REQ_TRANSFER_BETWEEN_WALLETS, new Object[] {userId, token, fromWalletId, toWalletId, amount, remark, transferType, text5}, new ValueHolder[] {transaction, transaction2}, error);
	}

	public boolean requestSecretChat(long contactId, int status, TextSetting transaction, ErrorHolder error) {
		return request(REQ_REQUEST_SECRET_CHAT, new Object[] {contactId, status}, new ValueHolder[] {transaction}, error);
	}

	public boolean fetchPayment(String userName, String password, Object transactionId, TextSetting transaction, NumericStringValue options, TextSetting transaction2, DecimalSetting amount, DecimalSetting amount2, DecimalSetting amount3, DecimalSetting amount4, TextSetting transaction3, TextSetting transaction4, DecimalSetting amount5, DecimalSetting amount6, DecimalSetting amount7, Date date, TextSetting transaction5, TextSetting transaction6, DecimalSetting amount8, TextSetting transaction7, TextSetting transaction8, ValueHolder holder, ErrorHolder error) {
		return request(REQ_FETCH_PAYMENT, new Object[] {userName, password, transactionId, date}, new ValueHolder[] {transaction, options, transaction2, amount, amount2, amount3, amount4, transaction3, transaction4, amount5, amount6, amount7, transaction5, transaction6, amount8, transaction7, transaction8, holder}, error);
	}

	public boolean fetchNeighbours(String latitude, String longitude, ValueHolder holder, ErrorHolder error) {
		if (!request(REQ_FETCH_NEIGHBOURS, new Object[] {latitude, longitude}, new ValueHolder[] {holder}, error)) {
			return false;
		}
		// the neighbours list reads its rows as Places
		holder.setValue(gson.fromJson(gson.toJsonTree(holder.getValue()), new TypeToken<ArrayList<com.quadatro.viva.objects.Place>>() {}.getType()));
		return true;
	}

	public boolean updateRelationStatus(boolean blocked, ArrayList accountIds, boolean reported, String reason, ErrorHolder error) {
		return request(REQ_UPDATE_RELATION_STATUS, new Object[] {blocked, accountIds, reported, reason}, new ValueHolder[] {}, error);
	}

	public boolean updateUserSettings(String settings, ErrorHolder error) {
		return request(REQ_UPDATE_USER_SETTINGS, new Object[] {settings}, new ValueHolder[] {}, error);
	}

	public boolean getTransactionDetails(String userName, String password, String transactionId, TextSetting transaction, NumericStringValue options, TextSetting transaction2, DecimalSetting amount, DecimalSetting amount2, DecimalSetting amount3, DecimalSetting amount4, TextSetting transaction3, TextSetting transaction4, DecimalSetting amount5, DecimalSetting amount6, DecimalSetting amount7, Date date, TextSetting transaction5, TextSetting transaction6, DecimalSetting amount8, TextSetting transaction7, TextSetting transaction8, ValueHolder holder, ErrorHolder error) {
		return request(REQ_GET_TRANSACTION_DETAILS, new Object[] {userName, password, transactionId, date}, new ValueHolder[] {transaction, options, transaction2, amount, amount2, amount3, amount4, transaction3, transaction4, amount5, amount6, amount7, transaction5, transaction6, amount8, transaction7, transaction8, holder}, error);
	}

	/** The purchase of buyProduct under its own request id, as SelectWalletToPayActvity sends it. */
	public boolean purchaseProduct(String userName, String password, int authType, long productId, int number2, ArrayList basket, String paymentXml, String phoneNumber, TextSetting reference, TextSetting transactionId, TextSetting transaction3, DecimalSetting amount, ErrorHolder error) {
		return request(REQ_PURCHASE_PRODUCT, new Object[] {userName, password, authType, productId, number2, basket, paymentXml, phoneNumber}, new ValueHolder[] {reference, transactionId, transaction3, amount}, error);
	}

	public boolean confirmTransaction(String userName, String password, int number, String transactionId, int mode, Date date, DecimalSetting amount, DecimalSetting fee, DecimalSetting amount3, ErrorHolder error) {
		return request(REQ_CONFIRM_TRANSACTION, new Object[] {userName, password, number, transactionId, mode, date}, new ValueHolder[] {amount, fee, amount3}, error);
	}

	public boolean createTransaction(String userName, String password, int number, ArrayList items, ArrayList extraItems, long id, int mode, NumericStringValue options, TextSetting transactionId, DecimalSetting amount, DecimalSetting fee, DecimalSetting discount, DecimalSetting tax, DecimalSetting total, ErrorHolder error) {
		return request(REQ_CREATE_TRANSACTION, new Object[] {userName, password, number, items, extraItems, id, mode}, new ValueHolder[] {options, transactionId, amount, fee, discount, tax, total}, error);
	}

	public boolean cancelSchedule(long scheduleId, ErrorHolder error) {
		return request(REQ_CANCEL_SCHEDULE, new Object[] {scheduleId}, new ValueHolder[] {}, error);
	}

	public boolean fetchGroupCalls(long groupId, ValueHolder holder, ErrorHolder error) {
		return request(REQ_FETCH_GROUP_CALLS, new Object[] {groupId}, new ValueHolder[] {holder}, error);
	}

	public boolean createConferenceGroup(int number, ArrayList accountIds, NumericStringValue groupId, ErrorHolder error) {
		return request(REQ_CREATE_CONFERENCE_GROUP, new Object[] {number, accountIds}, new ValueHolder[] {groupId}, error);
	}

	/** The confirmation of confirmTransaction under its own request id, as EventsActivity sends it. */
	public boolean confirmEventTransaction(String userName, String password, int number, Object transactionId, int mode, Date date, DecimalSetting amount, DecimalSetting fee, DecimalSetting amount3, ErrorHolder error) {
		return request(REQ_CONFIRM_EVENT_TRANSACTION, new Object[] {userName, password, number, transactionId, mode, date}, new ValueHolder[] {amount, fee, amount3}, error);
	}

	/** The transaction of createTransaction under its own request id, as EventsActivity sends it. */
	public boolean createEventTransaction(String userName, String password, int number, ArrayList items, ArrayList extraItems, long id, int mode, NumericStringValue options, TextSetting transactionId, DecimalSetting amount, DecimalSetting fee, DecimalSetting discount, DecimalSetting tax, DecimalSetting total, ErrorHolder error) {
		return request(REQ_CREATE_EVENT_TRANSACTION, new Object[] {userName, password, number, items, extraItems, id, mode}, new ValueHolder[] {options, transactionId, amount, fee, discount, tax, total}, error);
	}

	public boolean sendCreditTransfer(long id, int number, long id2, double decimal, ArrayList list, double decimal2, TextSetting transaction, DecimalSetting amount, TextSetting transaction2, TextSetting transaction3, TextSetting transaction4, DecimalSetting amount2, ErrorHolder error) {
		return request(REQ_SEND_CREDIT_TRANSFER, new Object[] {id, number, id2, decimal, list, decimal2}, new ValueHolder[] {transaction, amount, transaction2, transaction3, transaction4, amount2}, error);
	}

	public boolean registerDevice(String mobile, String token, String registrationId, String deviceId, String flag, NumericStringValue resultCode, TextSetting errorText, ErrorHolder error) {
		return request(REQ_REGISTER_DEVICE, new Object[] {mobile, token, registrationId, deviceId, flag}, new ValueHolder[] {resultCode, errorText}, error);
	}

	public boolean uploadFile(String filePath, byte[] data, ErrorHolder error) {
		return request(REQ_UPLOAD_FILE, new Object[] {filePath, data}, new ValueHolder[] {}, error);
	}

	public boolean uploadProfilePicture(long accountId, byte[] data, ErrorHolder error) {
		return request(REQ_UPLOAD_PROFILE_PICTURE, new Object[] {accountId, data}, new ValueHolder[] {}, error);
	}

	/** Sends the picture in the file at photoPath (its bytes, not the path) for the group groupId. */
	public boolean uploadProfilePictureFile(String photoPath, String groupId, ErrorHolder error) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(photoPath, "r")) {
			byte[] data = new byte[(int) file.length()];
			file.readFully(data);
			return request(REQ_UPLOAD_PROFILE_PICTURE_FILE, new Object[] {data, groupId}, new ValueHolder[] {}, error);
		}
	}

	/**
	 * Checks the SMS PIN of a registration; on success the new account's user id, its user name
	 * and its account key come back.
	 */
	public boolean verifyCode(String username, String token, String pin, String text4, String text5, String deviceId, int version, String latitude, String longitude, NumericStringValue userId, TextSetting newUsername, TextSetting accountKey, ErrorHolder error) {
		return request(REQ_VERIFY_CODE, new Object[] {username, token, pin, text4, text5, deviceId, version, latitude, longitude}, new ValueHolder[] {userId, newUsername, accountKey}, error);
	}

	/**
	 * Registers mobile under username (with the reCAPTCHA token, empty without one), which sends
	 * the SMS PIN. The registration token comes back; when the name is taken, an empty token and
	 * suggested names instead.
	 */
	public boolean verifyMobileNumber(String captchaToken, String mobile, String username, TextSetting registrationToken, ValueHolder suggestions, ErrorHolder error) {
		return request(REQ_VERIFY_MOBILE_NUMBER, new Object[] {captchaToken, mobile, username}, new ValueHolder[] {registrationToken, suggestions}, error);
	}


	// ---- local folders ----

	private String folder(String name) throws IOException {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public String getPhotosPath() throws IOException {
		return folder("Photos");
	}

	public String getVideoPath() throws IOException {
		return folder("Videos");
	}

	public String getAudioPath() throws IOException {
		return folder("Audio");
	}

	public String getGifsPath() throws IOException {
		return folder("Gifs");
	}

	public String getFilePath() throws IOException {
		return folder("Files");
	}

	public String getMediaThumbPath() throws IOException {
		return folder("Thumbnails");
	}

	public String getProfilePicturesPath() throws IOException {
		return folder("ProfilePictures");
	}

	public String getProfileThumbPath() throws IOException {
		return folder("ProfileThumbnails");
	}

	public String getThumbPath() throws IOException {
		return getMediaThumbPath();
	}

	public String getDocumentPath() throws IOException {
		return folder("Documents");
	}

	public String getLogsPath() throws IOException {
		return folder("Logs");
	}

	public String getWallpapersPath() throws IOException {
		return folder("Wallpapers");
	}

	public String getBackupFolderPath() throws IOException {
		return folder("Backup");
	}

	public String getMediaFolderPath() throws IOException {
		return folder("Media");
	}

	public String getPhotoFolderPath() throws IOException {
		return getPhotosPath();
	}

	public String getVideoFolderPath() throws IOException {
		return getVideoPath();
	}

	public String getVoiceFolderPath() throws IOException {
		return getAudioPath();
	}

	public String getFileFolderPath() throws IOException {
		return getFilePath();
	}

	/** The folder that keeps the media of a message type: 5 photo, 16 video, 46 voice, 64 GIF, else file. */
	public String getFolderForType(int messageType) throws IOException {
		switch (messageType) {
			case 5:
				return getPhotosPath();
			case 16:
				return getVideoPath();
			case 46:
				return getAudioPath();
			case 64:
				return getGifsPath();
			default:
				return getFilePath();
		}
	}

	/** The local path of the media file fileName (a name or a path) of a message of messageType. */
	public String getPathForType(String fileName, int messageType) throws IOException {
		if (TextUtils.isEmpty(fileName)) {
			return fileName;
		}
		return getFolderForType(messageType) + new File(fileName).getName();
	}

	public String getMediaFilePath(String fileName, int messageType) throws IOException {
		return getPathForType(fileName, messageType);
	}

	public String resolveMediaPath(String fileName, int messageType) throws IOException {
		return getPathForType(fileName, messageType);
	}

	public String getImageDirectory() throws IOException {
		return getPhotosPath();
	}

	public String getVideoDirectory() throws IOException {
		return getVideoPath();
	}

	public String resolveDnsHostsPath(String fileName, int messageType) throws IOException {
		return getPathForType(fileName, messageType);
	}
}
