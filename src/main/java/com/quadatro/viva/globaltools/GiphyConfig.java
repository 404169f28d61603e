package com.quadatro.viva.globaltools;

import com.giphy.sdk.core.models.enums.RatingType;

/**
 * The build settings: the flavor and the default server addresses that stand until the server
 * configuration (kept in UserSession) replaces them. Each value can be set, and each default can
 * be given as a system property (e.g. -Dviva.primaryDomain=host:port), so that a run points the
 * app at the servers of this machine.
 */
public class GiphyConfig {

	public static String FLAVOR = setting("viva.flavor", "VIVA");

	/** Domains (host[:port], no scheme): callers build "https://" + domain. */
	public static String DEFAULT_PRIMARY_URL = setting("viva.primaryDomain", "localhost");
	public static String DEFAULT_SECONDARY_URL = setting("viva.secondaryDomain", "localhost");
	public static String DEFAULT_TERTIARY_URL = setting("viva.tertiaryDomain", "localhost");
	public static String DEFAULT_QUATERNARY_URL = setting("viva.quaternaryDomain", "localhost");

	/** The socket server of the messenger protocol. */
	public static String DEFAULT_SOCKET_HOST = setting("viva.socketHost", "localhost");
	public static int DEFAULT_SOCKET_PORT = Integer.parseInt(setting("viva.socketPort", "5222"));

	/** The call (SIP) registrar. */
	public static String DEFAULT_CALL_HOST = setting("viva.callHost", "localhost");
	public static String DEFAULT_CALL_PORT = setting("viva.callPort", "5060");
	/** The local SIP transport port; empty lets the stack choose. */
	public static String port = setting("viva.sipPort", "");

	/** The HTTP server of the ?COMMAND_ID=... requests. */
	public static String baseUrl = setting("viva.baseUrl", "https://" + DEFAULT_PRIMARY_URL);

	/** The e-government server (countries, ministries, partner media). */
	public static String eGovernmentUrl = setting("viva.eGovernmentUrl", "https://api-server.example");

	/** The payment pages. */
	public static String bankGatewayUrl = setting("viva.bankGatewayUrl", "https://" + DEFAULT_PRIMARY_URL + "/BankGateway");
	public static String yanGatewayUrl = setting("viva.yanGatewayUrl", "https://" + DEFAULT_PRIMARY_URL + "/YanGateway");
	public static String paymentRequestUrl = setting("viva.paymentRequestUrl", "https://" + DEFAULT_PRIMARY_URL + "/PaymentRequest");

	/** The largest file that may be sent in a chat, in bytes. */
	public static long maxFileSize = 16L * 1048576L;

	/** The content rating of the GIFs searched. */
	public static RatingType ratingType = RatingType.pg13;

	private static String setting(String name, String defValue) {
		String value = System.getProperty(name);
		return value == null || value.length() == 0 ? defValue : value;
	}
}
