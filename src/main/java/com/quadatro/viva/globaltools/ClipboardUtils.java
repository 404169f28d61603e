package com.quadatro.viva.globaltools;

import android.content.Context;

import com.quadatro.viva.UserSession;

import java.util.Locale;

/**
 * The device and clipboard helpers of NotificationHelper under the name the service screens use,
 * with the few more they read.
 */
public abstract class ClipboardUtils extends NotificationHelper {

	public static void copyText(Context context, String text) {
		copyToClipboard(context, text);
	}

	/**
	 * The store (terminal) the requests are made for: the terminal serial of the session.
	 */
	public static String getStoreId(Context context) {
		return UserSession.getTerminalSerial(context);
	}

	public static String getLanguageCode(Context context) {
		return Locale.getDefault().getLanguage();
	}

	public static void loadCounter(Context context, PositionCounter counter) {
		fillCounter(context, counter);
	}

	public static int getTimeToLive(Context context) {
		return getDeviceState(context);
	}
}
