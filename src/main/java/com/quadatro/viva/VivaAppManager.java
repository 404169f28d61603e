package com.quadatro.viva;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadatro.viva.globaltools.AmountHolder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.GiphyConfig;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.WorkingServer;
import com.quadatro.viva.model.ServerConfiguration;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.net.RemoteApiClient;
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
	public static final int REQ_VERIFY_CODE = 12;
	public static final int REQ_REGISTER = 13;
	public static final int REQ_ACCOUNT_PIN = 14;
	public static final int REQ_LOGOUT = 15;
	public static final int REQ_CHANGE_PASSWORD = 16;
	public static final int REQ_SESSION_TOKEN = 17;
	public static final int REQ_CLIENT_SETTINGS = 20;
	public static final int REQ_WALLETS = 21;
	public static final int REQ_UPLOAD_FILE = 30;
	public static final int REQ_PROFILE_PICTURE = 31;
	public static final int REQ_PUSH_TOKEN = 40;

	/** The largest log file kept, in bytes: trimLogFile keeps its last part. */
	public static final long MAX_LOG_SIZE = 512L * 1024L;
	public static final int CONNECT_TIMEOUT = 5000;

	private static VivaAppManager instance;
	private static final Gson gson = new Gson();

	private final Context context;

	private VivaAppManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized VivaAppManager getInstance(Context context) {
		if (instance == null) {
			instance = new VivaAppManager(context);
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/** A client for the socket server that refreshEndpoints chose, or the first end point known. */
	public RemoteApiClient getApiClient() {
		String host = null;
		int port = 0;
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
		ErrorHolder error = new ErrorHolder();
		if (!client.sendHeartbeat(REQ_HEARTBEAT, error)) {
			return false;
		}
		if (workingServer != null) {
			workingServer.host = client.account;
			workingServer.port = client.serverType;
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

	// ---- account ----

	/**
	 * Logs in with user and password. On success the session (user id, token) comes back in
	 * result as JSON and is stored, and the user counts as logged in.
	 */
	public boolean loginWithCredentials(String user, String password, String registrationId, int providerId, String flag,
			NumericStringValue userId, TextSetting result, ErrorHolder error) {
		RemoteApiClient api = getApiClient();
		TransactionHolder token = new TransactionHolder();
		MessageOptions id = new MessageOptions();
		TransactionHolder unused = new TransactionHolder();
		String encrypted = password;
		try {
			encrypted = Encryptor.getInstance().encrypt(password);
		} catch (Exception ignored) {
		}
		boolean ok = api.sendSessionRequest(REQ_LOGIN, providerId, 0, user, encrypted + "|" + registrationId + "|" + flag,
				token, id, unused, unused, error);
		if (!ok) {
			return false;
		}
		userId.setNumber(id.getNumber());
		result.setText(token.getText());
		UserSession session = UserSession.getInstance(context);
		UserSession.saveUsername(context, user);
		UserSession.savePassword(context, password);
		session.put("userid", id.getNumber());
		session.put("authtoken", token.getText());
		session.put("sessiontoken", token.getText());
		session.setLoggedIn(true);
		return true;
	}

	/** Asks whether an account exists for identifier; the answer ("T"/"F") comes back in result. */
	public boolean fetchAccountStatus(String identifier, TextSetting result, ErrorHolder error) {
		TransactionHolder answer = new TransactionHolder();
		boolean ok = getApiClient().sendTokenRequest(REQ_ACCOUNT_STATUS, identifier, answer, error);
		if (ok) {
			result.setText(answer.getText());
		}
		return ok;
	}

	/** Asks whether the account userId has its wallet PIN set; the answer ("T"/"F") comes back in result. */
	public boolean fetchAccountPin(String userId, TextSetting result, ErrorHolder error) {
		TransactionHolder answer = new TransactionHolder();
		boolean ok = getApiClient().sendTokenRequest(REQ_ACCOUNT_PIN, userId, answer, error);
		if (ok) {
			result.setText(answer.getText());
		}
		return ok;
	}

	public boolean fetchAccountPin(long userId, TextSetting result, ErrorHolder error) {
		return fetchAccountPin(String.valueOf(userId), result, error);
	}

	public void logout() {
		ErrorHolder error = new ErrorHolder();
		getApiClient().sendLogoutRequest(REQ_LOGOUT, UserSession.getUserId(context), error);
		UserSession.getInstance(context).setLoggedIn(false);
	}

	public boolean changePassword(String oldPassword, String newPassword, ErrorHolder error) {
		String user = UserSession.getUsername(context);
		String oldEncrypted = oldPassword;
		String newEncrypted = newPassword;
		try {
			oldEncrypted = Encryptor.getInstance().encrypt(oldPassword);
			newEncrypted = Encryptor.getInstance().encrypt(newPassword);
		} catch (Exception ignored) {
		}
		boolean ok = getApiClient().sendPasswordRequest(REQ_CHANGE_PASSWORD, user, oldEncrypted, 0, newEncrypted, "",
				new AmountHolder(), error);
		if (ok) {
			UserSession.savePassword(context, newPassword);
		}
		return ok;
	}

	// ---- local folders ----

	private String folder(String name) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public String getPhotosPath() {
		return folder("Photos");
	}

	public String getVideoPath() {
		return folder("Videos");
	}

	public String getAudioPath() {
		return folder("Audio");
	}

	public String getGifsPath() {
		return folder("Gifs");
	}

	public String getFilePath() {
		return folder("Files");
	}

	public String getMediaThumbPath() {
		return folder("Thumbnails");
	}

	public String getProfilePicturesPath() {
		return folder("ProfilePictures");
	}

	public String getProfileThumbPath() {
		return folder("ProfileThumbnails");
	}
}
