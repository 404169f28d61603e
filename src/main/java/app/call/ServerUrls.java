/*
 * Builds the parts of the call-server address from the stored user id, the application's call host
 * and port, and fixed transport settings. The id and its hashed form are read from UserSession
 * once and kept only in static fields until clearCache. The transport id comes from the values
 * VoipManager records when it creates transports.
 */
package app.call;

import android.content.Context;
import android.text.TextUtils;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.AppUtils;

public abstract class ServerUrls {

	// store as memory cache ONLY
	public static String cachedId;
	public static String cachedEncodedId;

	/**
	 * Spaces are removed from the stored id, so "12 34" becomes "1234"; an empty cache triggers a
	 * fresh read.
	 */
	public static String getId(Context context) {
		if (TextUtils.isEmpty(cachedId)) {
			cachedId = UserSession.getStoredId(context).replace(" ","");
		}
		return cachedId;
	}

	public static String getEncodedId(Context context) {
		if (TextUtils.isEmpty(cachedEncodedId)) {
			cachedEncodedId = UserSession.getStoredId(context).replace(" ","");
			try {
				// Replaces the space-stripped id with its SHA-256 digest in Base64 form.
				cachedEncodedId = AppUtils.sha256Base64(cachedEncodedId);
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return cachedEncodedId;
	}

	public static String getDomain(Context context) {
		return ((QuadatroApplication) context
				.getApplicationContext()).currMakaneCallHost;
	}

	/**
	 * The switch key is the constant TLS, so this returns VoipManager.tlsTransportId, which is -1
	 * when no TLS transport was created.
	 */
	public static int getTransportId() {
		switch ("TLS".toUpperCase()) {
		case "UDP":
			return VoipManager.udpTransportId;
		case "TCP":
			return VoipManager.tcpTransportId;
		case "TLS":
			return VoipManager.tlsTransportId;
		}
		return -1;
	}

	/**
	 * Gives ";transport=TLS" when the semicolon flag is set and "TLS" otherwise.
	 */
	public static String getTransportParam(boolean includeSemicolon) {
		return TextUtils.isEmpty("TLS") ? getBlank()
				: (includeSemicolon ? ";transport=" : "")
						+ "TLS";
	}

	public static String getBlank() {
		return "";
	}

	public static boolean isConfigured(Context context) {
		// True only when the id, the encoded id and the call host are all non-empty. Calling it also
		// fills the id caches.
		return !TextUtils.isEmpty(ServerUrls.getId(context))
				&& !TextUtils.isEmpty(ServerUrls.getEncodedId(context))
				&& !TextUtils.isEmpty(ServerUrls.getDomain(context));
	}

	public static String getPortSuffix(Context context, boolean includeColon) {
		// For example, port "5061" with includeColon gives ":5061". An empty or null port
		// gives "".
		return TextUtils.isEmpty(((QuadatroApplication) context
				.getApplicationContext()).currMakaneCallPort) ? getBlank()
				: (includeColon ? ":" : "")
						+ ((QuadatroApplication) context
								.getApplicationContext()).currMakaneCallPort;
	}
	
	/**
	 * After this, the next getId or getEncodedId call reads the stored id again.
	 */
	public static void clearCache() {
		cachedId = null;
		cachedEncodedId = null;
	}

}
