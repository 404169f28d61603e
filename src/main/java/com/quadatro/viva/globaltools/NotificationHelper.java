/*
 * Builds and posts the app's message notifications, and gathers device, network, clipboard and
 * launcher helpers as static methods on an abstract class. The message paths
 * (showMessageNotification, showNotificationWithTimeout, showGroupedMessages, showMessageBatch and
 * showSimpleNotification) each make sure the "Messages_channel" channel exists through
 * createMessagesChannel before they post. Several of them also pick sound and vibration from
 * UserSession, gated by isAlertAllowed. Two static fields hold state across calls. lastNotifyTime
 * throttles alerts, so a burst of notifications within 1500 ms sounds at most once.
 * groupNotificationCount remembers how many tagged child notifications (ids from 2 upward) were
 * posted, so a later call made while setup is pending can cancel them. Reply and mark-as-read
 * actions are broadcasts to NotificationActionReceiver, carrying the account, source and
 * notification id as extras.
 */
package com.quadatro.viva.globaltools;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.receivers.NotificationActionReceiver;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.services.BackgroundStarter.NotificationMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Helpers for message notifications, notification channels, badges,
 * device identifiers and network state.
 */

public abstract class NotificationHelper {
	/**
	 * Epoch milliseconds at the start of the latest notification burst, as kept by
	 * updateLastNotifyTime; 0 means nothing has been posted yet, which isAlertAllowed treats as
	 * allowed.
	 */
	public static long lastNotifyTime;
	/**
	 * Number of child notifications last posted under the "MessengerGroupNotifications" tag, at
	 * ids 2 to count+1; a call made while setup is pending cancels exactly that range and then
	 * resets this to 0.
	 */
	public static int groupNotificationCount = 0;

	/**
	 * Posts one untagged notification under notificationId; when messageList has more than one
	 * entry and setup is not pending, it expands as an inbox of all lines. intent must be
	 * explicit, because its component class name is read to choose the actions and the priority.
	 */
	public static void showMessageNotification(Context context, String title,
			int iconSolid, String text, int notificationId, Intent intent,
			String savedFolder, Bitmap thumbnail, Uri sound, int ledColor, ArrayList<String> messageList) {

		// Mention markup is turned into plain display text first, so the ticker, content text and
		// big title all show the formatted form.
		text = TextUtilsHelper.formatMentionsIfPresent(context, new SpannableStringBuilder(text)).toString();
		if (thumbnail != null) {
			// The large icon is shown as a circle crop of the given thumbnail; a null thumbnail
			// leaves the notification without a large icon.
			thumbnail = BitmapUtils.toCircleBitmapSafe(thumbnail);
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);

		// Request code 0 with FLAG_UPDATE_CURRENT means any other activity PendingIntent with code
		// 0 and an equal intent (same action, data and component; extras ignored) is reused, and
		// its extras are replaced by this call's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		QuadatroApplication application = (QuadatroApplication) context.getApplicationContext();

		Notification notification;
		NotificationCompat.Builder builder;
        // From Android O a channel id is required, so the channel is created or found first; older
        // versions use the channel-less builder, and the channel's own sound and vibration never
        // apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppUtils.stopForegroundService(context, BackgroundMessengerService.class);
			createMessagesChannel(context, sound, ledColor);
			builder = new NotificationCompat.Builder(context, "Messages_channel");
		} else {
			builder = new NotificationCompat.Builder(context);
		}
		if (thumbnail != null) {
			builder.setLargeIcon(thumbnail);
		}

		builder.setSmallIcon(iconSolid);
		builder.setTicker(title);

		// Sound and vibration are only set outside the 1500 ms throttle window, so several
		// notifications posted in quick succession alert only once.
		if (isAlertAllowed()) {
			if (sound != null && UserSession.getSession(context).isSoundEnabled()) {
				builder.setSound(sound);
			}
			applyVibration(context, builder);
		}
		
		// Conversation screens are recognised by "Chat" or "Group" in the target class name; only
		// they get reply and mark-as-read actions, and this path requires messageList to be
		// non-null and non-empty because its last entry is read.
		if (intent.getComponent().getClassName().contains("Chat") || intent.getComponent().getClassName().contains("Group")) {
			long accountId = intent.getLongExtra("account_id", -1);

			Intent replyIntent = new Intent(context, NotificationActionReceiver.class);
			replyIntent.setAction("com.quadatro.viva.NAR_REPLY_MESSAGE");
			replyIntent.putExtra("account_id", accountId);
			replyIntent.putExtra("NotificationID", notificationId);
			// The newest message travels with the reply broadcast, so the receiver can tell which
			// message is being answered.
			replyIntent.putExtra("message", messageList.get(messageList.size() - 1));
			// Fixed request codes 12345 and 12346 make each call reuse the same two broadcast
			// PendingIntents; FLAG_UPDATE_CURRENT overwrites their extras, so an older
			// notification's buttons carry the newest call's account and notification id.
			PendingIntent pendingReplyIntent = PendingIntent.getBroadcast(context, 12345, replyIntent,
					AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
			builder.addAction(R.drawable.ic_action_reply, context.getString(R.string.menu_reply), pendingReplyIntent);
			// The same Intent object is reused with a different action, which is enough to make
			// the mark-as-read PendingIntent distinct from the reply one, since actions take part
			// in intent matching.
			replyIntent.setAction("com.quadatro.viva.NAR_MARK_AS_READ");
			PendingIntent markReadPendingIntent = PendingIntent.getBroadcast(context, 12346, replyIntent,
					AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
			builder.addAction(R.drawable.ic_notif_mark_read, context.getString(R.string.menu_markasread), markReadPendingIntent);
		}
		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(savedFolder);
		builder.setContentText(text);
        builder.setColor(context.getResources().getColor(R.color.primaryColor));
		// Targets whose class name contains "Messenger" keep the default priority; every other
		// target is raised to high priority.
		if (!intent.getComponent().getClassName().contains("Messenger")) {
			builder.setPriority(Notification.PRIORITY_HIGH);
		}
		// LED on for 1250 ms, off for 2500 ms, in ledColor; from Android O the channel's light
		// settings take precedence over this.
		builder.setLights(ledColor, 1250, 2500);

		ArrayList<String> messages = messageList;
		// Example: three messages with setup not pending give an inbox of three lines titled with
		// text; one message, a null list or pending setup give a plain notification showing only
		// text.
		if (application.isSetupPending() || messages == null || messages.size() <= 1) {
			notification = builder.build();
		} else {
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(builder);
			for (String m : messageList) {
				style.addLine(m);
			}
			style.setBigContentTitle(text);
			notification = style.build();
		}

		notificationManager.notify(notificationId, notification);

		// Recorded after notify so that the next call within 1500 ms is posted silently by
		// isAlertAllowed.
		updateLastNotifyTime();
	}

	/**
	 * Posts the notification described by notificationMessage and removes it again about 7 seconds
	 * later; only the first of its messages is shown, as both content text and expanded big text.
	 */
	public static void showNotificationWithTimeout(Context context, int iconSolid, int notificationId, Uri sound, int ledColor, NotificationMessage notificationMessage) {
		Intent intent = notificationMessage.intent;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createMessagesChannel(context, sound, ledColor);
		}
		// The channel id is passed on every version; NotificationCompat ignores it below Android
		// O.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Messages_channel");
		builder.setLargeIcon(notificationMessage.largeIcon);
		builder.setSmallIcon(iconSolid);

		if (isAlertAllowed()) {
			if (sound != null && UserSession.getSession(context).isSoundEnabled()) {
				builder.setSound(sound);
			}
			applyVibration(context, builder);
		}

		builder.setContentIntent(pendingIntent);
		builder.setContentTitle(notificationMessage.title);
        builder.setColor(context.getResources().getColor(R.color.primaryColor));
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setLights(ledColor, 1250, 2500);

		// With no messages the notification has a title and icons but no content text.
		if (notificationMessage.messages == null || notificationMessage.messages.size() <= 0) {
			notification = builder.build();
		} else {
            builder.setContentText(notificationMessage.messages.get(0));
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
			style.bigText(notificationMessage.messages.get(0));
			builder.setStyle(style);
			notification = builder.build();
		}

		// The cancel is posted to the main looper before notify is called, but it only runs after
		// 7000 ms. A newer notification posted under the same id within that time is removed by
		// this pending cancel as well.
		Handler handler = new Handler(context.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notificationManager.cancel(notificationId);
			}
		}, 7000);
		// updateLastNotifyTime is not called here, so this notification does not start a throttle
		// window for the ones that follow.
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Removes the first account of the app's account type found by getAccount, if there is one;
	 * every failure is caught and only printed.
	 */
	public static void removeAccount(Context context) {
		try {
			Account account = getAccount(context);
            if (account != null) {
                AccountManager am = AccountManager.get(context);
                // From API 22 the overload that takes an Activity lets the system show any
                // confirmation UI over that activity; otherwise the older callback form is used,
                // with no callback in either case.
                if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    am.removeAccount(account, (Activity) context, null, null);
                } else {
                    am.removeAccount(account, null, null);
                }
            }

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps the session's vibration mode onto the builder. Patterns alternate off and on times in
	 * milliseconds, starting with an initial delay. Mode 0 gives a pattern of a single zero delay,
	 * which means no vibration. Mode 1 uses the system default. Mode 2 gives two 250 ms pulses
	 * with a 200 ms gap. Mode 3 gives one 1250 ms pulse. Any other value leaves vibration unset.
	 */
	public static void applyVibration(Context context, NotificationCompat.Builder builder) {
		switch (UserSession.getSession(context).getVibrationMode()) {
		case 0:
			builder.setVibrate(new long[] { 0 });
			break;
		case 1:
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
			break;
		case 2:
			builder.setVibrate(new long[] { 0, 250, 200, 250 });
			break;
		case 3:
			builder.setVibrate(new long[] { 0, 1250 });
			break;
		}
	}

    /**
     * The channel counterpart of applyVibration, using the same mode numbers and patterns; mode 1
     * enables vibration with the system pattern, and unknown modes leave the channel's current
     * setting.
     */
    public static void applyChannelVibration(Context context, NotificationChannel channel) {
        switch (UserSession.getSession(context).getVibrationMode()) {
            case 0:
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[] { 0 });
                break;
            case 1:
                channel.enableVibration(true);
                break;
            case 2:
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[] { 0, 250, 200, 250 });
                break;
            case 3:
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{0, 1250});
                break;
        }
    }

	/**
	 * Moves lastNotifyTime forward only when more than 1500 ms have passed since it was last set.
	 * Example: it is set at 10000; a call at 11000 leaves it at 10000, and a call at 11600 sets it
	 * to 11600. A steady stream of notifications therefore gets an alert about every 1.5 s, not
	 * none.
	 */
	public static void updateLastNotifyTime() {
		long now = (new Date()).getTime();
		if (now - 1500 > lastNotifyTime) {
			lastNotifyTime = now;
		}
	}

	/**
	 * Posts one child notification per conversation under the "MessengerGroupNotifications" tag at
	 * ids 2, 3 and so on. It then posts a summary at id 1 that bundles them with group key "Group"
	 * + notificationId. Each conversation needs at least one message, because the first and last
	 * are read.
	 */
	public static void showGroupedMessages(Context context, final int iconSolid, String title, int notificationId, Uri uri, int ledColor, ArrayList<NotificationMessage> notificationMessageList) {
		title = TextUtilsHelper.formatMentionsIfPresent(context, new SpannableStringBuilder(title)).toString();
		// The messages are rewritten in place inside the caller's objects, and this happens before
		// the empty and permission checks below, so the caller sees formatted text even when
		// nothing is posted.
		for (NotificationMessage messageItem : notificationMessageList) {
			for(int i = 0; i < messageItem.messages.size(); i++) {
				messageItem.messages.set(i, TextUtilsHelper.formatMentionsIfPresent(context, new SpannableStringBuilder(messageItem.messages.get(i))).toString());
			}
		}

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Nothing is posted, and groupNotificationCount is left unchanged, when the list is empty
		// or the user has turned notifications off for the app.
		if (AppUtils.isEmptyList(notificationMessageList) || !notificationManager.areNotificationsEnabled()) {
			return;
		}
		String tag = "MessengerGroupNotifications";
		String groupKey = "Group" + notificationId;

		QuadatroApplication application = (QuadatroApplication) context.getApplicationContext();
		// While setup is pending, the children from an earlier call are cancelled by tag and id.
		// Example: a count of 3 cancels ids 2, 3 and 4. Otherwise the count is recorded for that
		// later cleanup.
		if (application.isSetupPending()) {
			if (groupNotificationCount > 0) {
				for (int idx = 0; idx < groupNotificationCount; idx++) {
					notificationManager.cancel(tag, 2 + idx);
				}
				groupNotificationCount = 0;
			}
		} else {
			groupNotificationCount = notificationMessageList.size();
		}

		Notification notification;
		AppUtils.stopForegroundService(context, BackgroundMessengerService.class);
		// No SDK check is made before the channel helper here, unlike in the other posting
		// methods.
		createMessagesChannel(context, uri, ledColor);
		ArrayList<Notification> childrenNotifications = new ArrayList<>();
		NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, "Messages_channel")
				.setContentTitle(context.getString(R.string.app_name)).setSmallIcon(iconSolid)
				.setColor(context.getColor(R.color.primaryColor)).setContentIntent(PendingIntent.getActivity(context, 0,
						new Intent(context, MessengerMainActivity.class), AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)));

		// Normally the summary becomes the group summary, with title as its expanded heading.
		// While setup is pending it is a standalone, auto-cancelling notification that shows title
		// as its text.
		if (!application.isSetupPending()) {
			summaryBuilder.setGroupSummary(true).setGroup(groupKey)
					.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title));
		} else {
			summaryBuilder.setContentText(title).setAutoCancel(true)
					.setStyle(new NotificationCompat.BigTextStyle());
		}
		notification = summaryBuilder.build();
		if (application.isSetupPending()) {
			// Clearing the caller's list while setup is pending means no child notifications are
			// posted, so only the standalone summary appears.
			notificationMessageList.clear();
		}

		int currentNotificationId = 2;
		for (NotificationMessage messageItem : notificationMessageList) {
			Notification n ;
			// Each child uses its own notification id as request code, so taps on different
			// children open distinct PendingIntents carrying their own intents.
			PendingIntent pendingIntentOnTap = PendingIntent.getActivity(context, currentNotificationId,
					messageItem.intent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

			// Add Reply Action
			RemoteInput remoteInput = new RemoteInput.Builder("KEY_TEXT_REPLY").setLabel("reply").build();
			Intent chatIntent = new Intent(context, NotificationActionReceiver.class);
			chatIntent.setAction("com.quadatro.viva.NAR_REPLY_MESSAGE");
			chatIntent.putExtra("account_id", messageItem.accountId);
			chatIntent.putExtra("source_id", messageItem.sourceId);
			chatIntent.putExtra("NotificationID", currentNotificationId);
			chatIntent.putExtra("GroupNotificationTag", tag);
			chatIntent.putExtra("GroupKey", groupKey);
			int rq = currentNotificationId;
			// The reply PendingIntent must be mutable, because the system writes the typed text
			// into it under the RemoteInput key "KEY_TEXT_REPLY".
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
			PendingIntent chatPendingIntent = PendingIntent.getBroadcast(context, rq, chatIntent, flags);
			NotificationCompat.Action replyAction =
					new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, context.getString(R.string.menu_reply), chatPendingIntent)
							.addRemoteInput(remoteInput)
							.setAllowGeneratedReplies(true)
							.build();

			// “Mark as read” action
			chatIntent.setAction("com.quadatro.viva.NAR_MARK_AS_READ");
			// Same request code as the reply intent but a different action, so this is a separate
			// immutable PendingIntent rather than an update of the reply one.
			PendingIntent markReadPendingIntent =
					PendingIntent.getBroadcast(context, rq, chatIntent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
			NotificationCompat.Action markReadAction =
					new NotificationCompat.Action.Builder(R.mipmap.ic_launcher, context.getString(R.string.menu_markasread), markReadPendingIntent)
							.setAllowGeneratedReplies(true)
							.build();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Messages_channel")
					.addAction(replyAction)
					.addAction(markReadAction)
					.setContentTitle(messageItem.title)
					.setContentText(messageItem.messages.get(0))
					.setSmallIcon(iconSolid)
					.setLargeIcon(messageItem.largeIcon)
					.setContentIntent(pendingIntentOnTap)
					.setAutoCancel(true)
					.setGroupSummary(false)
					.setGroup(groupKey)
					.setColor(context.getResources().getColor(R.color.primaryColor));


			// A single message is shown as expandable big text. Several messages become inbox
			// lines, titled with title only when this is the only conversation in the list.
			if (messageItem.messages.size() == 1) {
				NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
				bigStyle.bigText(messageItem.messages.get(0));
				builder.setStyle(bigStyle);
			} else {
				NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(builder);
				for (String m : messageItem.messages) {
					style.addLine(m);
				}

				if (notificationMessageList.size() == 1) {
					style.setBigContentTitle(title);
				}
				builder.setStyle(style);
			}
            // The collapsed text is always the newest message, which overrides the first message
            // set on the builder above.
            builder.setContentText(messageItem.messages.get(messageItem.messages.size() - 1));
			// Value 1 is NotificationCompat.GROUP_ALERT_SUMMARY, so the children post silently and
			// only the summary may alert.
			builder.setGroupAlertBehavior(1);
			n = builder.build();
			notificationManager.notify(tag, currentNotificationId, n);
			childrenNotifications.add(n);
			currentNotificationId++;
		}

		// The summary is posted after its children, at id 1 under the same tag, so the group
		// already has members when its summary arrives.
		notificationManager.notify(tag, 1, notification);
		updateLastNotifyTime();
	}

	/**
	 * True when nothing has been posted yet (time since last is 0) or more than 1500 ms have
	 * passed. Example: a notification recorded 800 ms ago gives false, so the next one is posted
	 * without sound or vibration.
	 */
	public static boolean isAlertAllowed() {
		long value = getTimeSinceLastNotify();
		if (value <= 0 || value > 1500) {
			return true;
		}
		return false;
	}

	/**
	 * False when there is no active network, otherwise the roaming flag of the active network.
	 */
	public static boolean isRoaming(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isRoaming();
	}

	/**
	 * Always sets the launcher badge to 0. It uses ShortcutBadger where the launcher supports it,
	 * and otherwise a launcher-specific badge broadcast naming className's activity. Failures in
	 * that branch are reported to Crashlytics.
	 */
	public static void setBadgeCount(Context context, Class<?> className) {
		int count = 0;
		try {
			final Context application = context.getApplicationContext();
			if (ShortcutBadger.isBadgeCounterSupported(application)) {
				ShortcutBadger.applyCount(application, count);
			} else {
				// Sony Xperia launchers take badge updates through a custom broadcast intent.
				Intent intent = new Intent();
				intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
						className.getName());
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
				intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
						application.getPackageName());
				context.sendBroadcast(intent);
			}
		} catch (Exception ex) {
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
		// Applies the zero count again with the given context; this runs after the try, whichever
		// branch ran and even if it threw.
		ShortcutBadger.applyCount(context, count);
	}

	public static void copyToClipboard(Context context, String text) {
		ClipData clip = new ClipData(null, new String[] { "text/*" }, new ClipData.Item(text));
		ClipboardManager clipMan = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipMan.setPrimaryClip(clip);
	}

	/**
	 * From API 23 it returns the public list of this app's active notifications as a fixed-size
	 * list, which cannot be added to or removed from. Older versions try a reflective path through
	 * system classes.
	 */
	public static List<StatusBarNotification> getActiveNotifications(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			return Arrays.asList(notificationManager.getActiveNotifications());
		} else {
			List<StatusBarNotification> sbns = new ArrayList<>();
			try {
				Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
				Method getService = serviceManagerClass.getMethod("getService", String.class);
				Object remoteService = getService.invoke(null, Context.NOTIFICATION_SERVICE);

				Class<?> inmClass = Class.forName("android.app.INotificationManager");
				Method getActiveNotifications = inmClass.getMethod("getActiveNotifications");
				Object[] activeNotifications = (Object[])getActiveNotifications.invoke(remoteService);
				// Each entry is rebuilt by calling a non-public StatusBarNotification constructor
				// made accessible through reflection.
				for (Object ractiveNotification : activeNotifications) {
					Method getNotification = ractiveNotification.getClass().getMethod("getNotification");// Returns the Notification
					Notification notification = (Notification)getNotification.invoke(ractiveNotification);

					Constructor<?> ctor = Class.forName("android.service.notification.StatusBarNotification").getDeclaredConstructor(
							new Class<?>[] { Context.class/* context */, notification.getClass() });
					ctor.setAccessible(true);
					sbns.add((StatusBarNotification)ctor.newInstance(context, notification));
				}
			} catch (Exception ignore) {
                ignore.printStackTrace();
			}
			return sbns;
		}
	}

	@SuppressLint("HardwareIds")
    public static String getDeviceSerial(Context context) {
		String serial = "unknown";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			boolean status = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
			if (status)
				return Build.getSerial();
			else
				return Build.SERIAL;
		}
		
		return serial;
	}
	
	/**
	 * Writes a connection code into connectionTypeHolder: 7 for Wi-Fi, 2 for mobile, and -1 for
	 * any other type or a null context. It returns true only for a connected Wi-Fi or mobile
	 * network.
	 */
	public static boolean checkNetworkConnected(Context context, IntCounter connectionTypeHolder) {
		
		if (context == null) {
			connectionTypeHolder.setValue(-1);
			return false;
		}
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network, or with background data turned off, the holder is left untouched
        // and false is returned, so callers must preset it if they rely on its value.
        if (activeNetwork != null && connectivityManager.getBackgroundDataSetting()) {
            int nType = activeNetwork.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
            	connectionTypeHolder.setValue(7);

                return activeNetwork.isConnected();
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                connectionTypeHolder.setValue(2);
                return activeNetwork.isConnected();
            } else {
            	connectionTypeHolder.setValue(-1);
            }
        }
       
        return false;
    }
	
	@SuppressLint("HardwareIds")
    public static String getDeviceIdentifier(Context context) {
		TelephonyManager tm;
		
		try {
			
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String telephonyDeviceId = "";

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				telephonyDeviceId = tm.getDeviceId();
			
			// isEmpty covers a null from getDeviceId as well as an empty string.
			if (TextUtils.isEmpty(telephonyDeviceId)) {
				telephonyDeviceId = getDeviceSerial(context);
			} 
			
			if (telephonyDeviceId.equalsIgnoreCase("unknown")) {
				telephonyDeviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), ANDROID_ID);
			}
			
			return "C-" + telephonyDeviceId;
		} catch (Exception ex) {
			try {
				return "C-" + android.provider.Settings.Secure.getString(context.getContentResolver(), ANDROID_ID);
			} catch (Exception ex2) {
				return "C-" + android.os.Build.SERIAL;
			}
		}
    }
	
	@SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
		TelephonyManager tm;
		
		try {
			
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String telephonyDeviceId = "";

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				telephonyDeviceId = tm.getDeviceId();
			else
				return "";

			return telephonyDeviceId;
		} catch (Exception ex) {
			
			return "";
		}
    }
	
	/**
	 * Key of the Settings.Secure per-device id, read by getDeviceIdentifier.
	 */
	public static final String ANDROID_ID = "android_id";
	
	/**
	 * Avoids repeating the maker when the model string already begins with it; the check is
	 * case-sensitive. Example: maker "Maker" with model "Maker Z5" gives "Maker Z5", and model
	 * "Z5" gives "Maker Z5".
	 */
	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		
		if (model.startsWith(manufacturer)) {
			return model;
		}
		
		return manufacturer + " " + model;
	}
	
	/**
	 * Returns 0 both when nothing has been posted and when the last post was this very
	 * millisecond; isAlertAllowed treats both as allowed.
	 */
	public static long getTimeSinceLastNotify() {
		if (lastNotifyTime <= 0) return 0;
		long now = (new Date()).getTime();
		return now - lastNotifyTime;
	}

	/**
	 * Returns the first non-loopback address of the requested family, in interface enumeration
	 * order, as upper-case text. An empty string means nothing was found or enumeration failed.
	 */
	public static String getLocalIpAddress(boolean ipv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface networkInterface : interfaces) {
				List<InetAddress> addrs = Collections.list(networkInterface.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase(Locale.US);
						boolean isIPv4 = addr instanceof Inet4Address;
						if (ipv4) {
							if (isIPv4) {
								return sAddr;
							}
						} else {
							if (!isIPv4) {
								// IPv6 link-local addresses can carry a zone after '%'; example:
								// "FE80::1%WLAN0" becomes "FE80::1".
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim<0 ? sAddr : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) { } // for now eat exceptions

		return "";
	}

    /**
     * Get MacAddress
     *
     * @param interfaceName interface name
     *                      eth0, wlan0 or NULL=use first interface
     * @return macAddress or empty string
     */
    @SuppressLint("NewApi")
	public static String getMacAddress(String interfaceName) {
                try {
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                        for (NetworkInterface intf : interfaces) {
                                if (interfaceName != null) {
                                        if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                                }
                                byte[] mac = intf.getHardwareAddress();
                                if (mac==null) return "";
                                StringBuilder buf = new StringBuilder();
                                for (int idx=0; idx<mac.length; idx++)
                                        buf.append(String.format("%02X:", Byte.valueOf(mac[idx])));       
                                if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
                                return buf.toString();
                        }
                } catch (Exception ignored) { } // for now eat exceptions
                return "";
    }

	/**
	 * Maps the telephony network type to a generation label. The labels differ in case ("2g",
	 * "3g", "4G"), so callers must compare them exactly. Types not listed, including newer ones,
	 * give the empty string.
	 */
	public static String getNetworkGeneration(Context context) {
		TelephonyManager teleMan =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = teleMan.getNetworkType();

		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return "4G";
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2g";
			default:
				return "";
		}
	}


	/**
	 * Creates "Messages_channel" at high importance with lights, badge and public lock-screen
	 * visibility. Sound is added only when the session has sound on, and vibration follows the
	 * session mode. If the channel already exists it returns unchanged, so later changes to sound,
	 * LED colour or vibration mode never reach it.
	 */
	public static void createMessagesChannel(Context context, Uri sound, int ledColor) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager == null) {
			return;
		}
		// The app's existing channels are scanned by id because a created channel's sound, light
		// and vibration settings are not replaced by creating it again.
		List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();

		if (!AppUtils.isEmptyList(notificationChannels)) {
			for (NotificationChannel channel : notificationChannels) {
				if (channel.getId().equals("Messages_channel")) {
					return;
				}
			}
		}
		NotificationChannel platformChannel = new NotificationChannel("Messages_channel", "Messages", NotificationManager.IMPORTANCE_HIGH);
		platformChannel.setDescription("Messages Channel");
		platformChannel.enableLights(true);
		platformChannel.setLightColor(ledColor);
		platformChannel.enableVibration(true);
		platformChannel.setShowBadge(true);
		platformChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		if (UserSession.getSession(context).isSoundEnabled()) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();
			platformChannel.setSound(sound, audioAttributes);
		}
        applyChannelVibration(context, platformChannel);
        notificationManager.createNotificationChannel(platformChannel);
	}

	/**
	 * Counts this app's active notifications whose group key equals groupKey. It uses the
	 * application instance, so it needs no context argument; the key must match what the posting
	 * method set, for example "Group" + id for showGroupedMessages.
	 */
	public static int countNotificationsInGroup(String groupKey) {
		List<StatusBarNotification> notifications = getActiveNotifications(QuadatroApplication.getInstance());
		int count = 0;

		// Loop through the list and check if the notification is part of the group or not
		for (StatusBarNotification sbn : notifications) {
			if (isInGroup(sbn, groupKey)) {
				count++;
			}
		}

		// return the count of the group
		return count;
	}

	/**
	 * Returns the first account whose type equals the app's account_type string. It returns null
	 * when there is none, and also when listing accounts throws, for example because a permission
	 * is missing.
	 */
	public static Account getAccount(Context context) {
		try {
			AccountManager am = AccountManager.get(context.getApplicationContext());
			Account[] accounts = am.getAccounts();
			String accountType = context.getString(R.string.account_type);
			for (Account account : accounts) {
				if (account.type.equals(accountType)) {
					return account;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Puts the connection type (7 Wi-Fi, 2 mobile, -1 other) into the counter.
	 */
	public static void fillCounter(Context context, PositionCounter counter) {
		// PositionCounter is passed where checkNetworkConnected expects an IntCounter, so it must
		// be a subtype of it; the connected/not-connected result is discarded.
		checkNetworkConnected(context, counter);
	}

	/**
	 * 1 while the screen is on, 0 when it is off.
	 */
	public static int getDeviceState(Context context) {
		return isScreenOn(context) ? 1 : 0;
	}

	/**
	 * A fixed limit of 140 characters; the context argument is not used.
	 */
	public static int getMaxTextLength(Context context) {
		return 140;
	}

	/**
	 * Reads the secure location mode. If reading it fails, the mode stays 0, which equals
	 * LOCATION_MODE_OFF, so the result is false.
	 */
	public static boolean isLocationEnabled(Context context) {
		int locationMode = 0;

		try {
			locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}

	public static boolean isNotificationEnabled(Context context) {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		return notificationManager.areNotificationsEnabled();
	}

	/**
	 * A notification with no group key never matches, even when group is null.
	 */
	public static boolean isInGroup(StatusBarNotification sbn, String group) {
		//A StatusBarNotification is part of a group if its group == group.
		String sbnGroupKey = sbn.getNotification().getGroup();
		return sbnGroupKey != null && sbnGroupKey.equals(group);
	}

	/**
	 * False when the power service cannot be obtained.
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager != null && powerManager.isScreenOn();
	}

    /**
     * Matches serviceName against each running service's fully qualified class name, so a simple
     * class name never matches.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts one child per conversation under the "MessengerGroupNotifications" tag, with group key
     * equal to notificationId as a string. A summary at id 1 is added only when there are two or
     * more conversations and notifications are enabled. Each conversation needs at least one
     * message.
     */
    public static void showMessageBatch(Context context, int iconSolid, String title, int notificationId,
										Uri sound, int ledColor, ArrayList<NotificationMessage> notificationMessageList) {
        title = TextUtilsHelper.formatMentionsIfPresent(context, new SpannableStringBuilder(title)).toString();
        for (NotificationMessage messageItem : notificationMessageList) {
            for(int i = 0; i < messageItem.messages.size(); i++) {
                messageItem.messages.set(i, TextUtilsHelper.formatMentionsIfPresent(context, new SpannableStringBuilder(messageItem.messages.get(i))).toString());
            }
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// The untagged notification at notificationId is cancelled first; tagged notifications
		// with the same id are not affected by it.
		notificationManager.cancel(notificationId);
        PendingIntent pendingIntent;
        boolean isAlert = UserSession.getSession(context).isSoundEnabled();
		String groupKey = String.valueOf(notificationId);

		// Session notification state is cleared before the empty check, so it is cleared even when
		// the list is empty and nothing is posted.
		UserSession.getSession(context).clearNotificationState();
        if (notificationMessageList.size() > 0) {
			QuadatroApplication application = (QuadatroApplication) context.getApplicationContext();
			// Same cleanup rule as in showGroupedMessages: while setup is pending, children from
			// an earlier call at ids 2 to count+1 are cancelled. Otherwise the new count is
			// stored.
			if (application.isSetupPending()) {
				if (groupNotificationCount > 0) {
					for (int idx = 0; idx < groupNotificationCount; idx++) {
						notificationManager.cancel("MessengerGroupNotifications", 2 + idx);
					}
					groupNotificationCount = 0;
				}
			} else {
                groupNotificationCount = notificationMessageList.size();
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				createMessagesChannel(context, sound, ledColor);
			}
			if (notificationManager.areNotificationsEnabled() && notificationMessageList.size() > 1) {
                NotificationCompat.Builder summaryBuilder = new NotificationCompat.Builder(context, "Messages_channel");

                summaryBuilder.setContentTitle(context.getString(R.string.app_name)).setSmallIcon(iconSolid)
                        .setColor(context.getColor(R.color.primaryColor));
                if (!application.isSetupPending()) {
                    summaryBuilder.setGroupSummary(true)
                            .setGroup(groupKey)
                            .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title));
                } else {
                    summaryBuilder.setContentText(title).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle());
                }

                summaryBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MessengerMainActivity.class),
						AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)));

                notificationManager.notify("MessengerGroupNotifications", 1,
                        summaryBuilder.build());
            }

            if (application.isSetupPending()) {
                // While setup is pending, clearing the caller's list stops the children loop,
                // leaving at most the standalone summary.
                notificationMessageList.clear();
            }

            int currentNotificationId = 2;
            for (NotificationMessage messageItem: notificationMessageList) {
				Intent chatIntent = new Intent(context, NotificationActionReceiver.class);
				chatIntent.setAction("com.quadatro.viva.NAR_REPLY_MESSAGE");
                chatIntent.putExtra("account_id", messageItem.accountId);
                chatIntent.putExtra("source_id", messageItem.sourceId);
                chatIntent.putExtra("NotificationID", currentNotificationId);
                chatIntent.putExtra("GroupNotificationTag", "MessengerGroupNotifications");
                chatIntent.putExtra("GroupKey", groupKey);

                StringBuilder notificationIdSb = new StringBuilder();
                notificationIdSb.append("NotificationID: ").append(currentNotificationId);

                RemoteInput remoteInput = new RemoteInput.Builder("KEY_TEXT_REPLY")
                        .setLabel(context.getString(R.string.menu_reply))
                        .build();
				int rq = currentNotificationId;
				// FLAG_ONE_SHOT lets each child's actions and tap work once. The reply
				// PendingIntent is mutable so the system can add the typed reply under
				// "KEY_TEXT_REPLY".
				int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
				PendingIntent chatPendingIntent = PendingIntent.getBroadcast(context, rq, chatIntent, flags);

                NotificationCompat.Action actionReply = new NotificationCompat.Action.Builder(
                        R.mipmap.ic_launcher, context.getString(R.string.menu_reply), chatPendingIntent)
                        .addRemoteInput(remoteInput)
                        .setAllowGeneratedReplies(true)
                        .build();

				chatIntent.setAction("com.quadatro.viva.NAR_MARK_AS_READ");
				PendingIntent markReadPendingIntent = PendingIntent.getBroadcast(context, rq, chatIntent,
						AppUtils.withImmutableFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
				NotificationCompat.Action markReadAction = new NotificationCompat.Action.Builder(
						R.mipmap.ic_launcher, context.getString(R.string.menu_markasread), markReadPendingIntent)
						.setAllowGeneratedReplies(true)
						.build();

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "Messages_channel");

                mBuilder.setSmallIcon(iconSolid).addAction(actionReply)
                        .addAction(markReadAction)
						.setColor(context.getColor(R.color.accent))
						.setContentTitle(messageItem.title)
						.setAutoCancel(true).setGroup(groupKey);
                mBuilder.setPriority(Notification.PRIORITY_HIGH);

                // updateLastNotifyTime runs after each child, so only the first child of a batch
                // can alert. Example: the first child posts with sound and sets lastNotifyTime; a
                // second child a few milliseconds later sees less than 1500 ms and posts silently.
                if (isAlertAllowed()) {
                    if (isAlert) {
                        mBuilder.setSound(sound);
                    }
                    applyVibration(context, mBuilder);
                }

				if (messageItem.largeIcon != null) {
                    mBuilder.setLargeIcon(messageItem.largeIcon);
				}

                // The tap intent shares request code rq with the action broadcasts, but as an
                // activity PendingIntent it does not collide with them.
                pendingIntent = PendingIntent.getActivity(context, rq, messageItem.intent,
						AppUtils.withImmutableFlag(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setLights(ledColor, 1250, 2500);

                // Inbox style listing every message of the conversation
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(mBuilder);
                for (String m : messageItem.messages) {
                    style.addLine(m);
                }
                if (notificationMessageList.size() == 1) {
                    style.setBigContentTitle(title);
                }
                mBuilder.setContentText(messageItem.messages.get(messageItem.messages.size() - 1));
                mBuilder.setStyle(style);
                notificationManager.notify("MessengerGroupNotifications", currentNotificationId, mBuilder.build());
                updateLastNotifyTime();
                currentNotificationId++;
            }
        }
    }

    /**
     * Posts one untagged, auto-cancelling notification with title as both its content text and its
     * expanded text, and subtitle as the heading when it is non-empty. From Android O the sound
     * and vibration come only from the channel; below O they follow the session and the 1500 ms
     * throttle.
     */
    public static void showSimpleNotification(Context context, int iconSolid, String title, String subtitle, int notificationId, Intent intent,
											  Bitmap thumbnail, Uri sound, int ledColor, boolean isAlert) {
        title = TextUtilsHelper.formatMentionsIfPresent(context, new SpannableStringBuilder(title)).toString();
        if (thumbnail != null) {
            thumbnail = BitmapUtils.toCircleBitmapSafe(thumbnail);
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
		NotificationCompat.BigTextStyle bigTextStyle ;
        // Titles that contain HTML tags are reduced to their plain text, so markup does not appear
        // in the notification.
        if (AppUtils.containsHtmlTag(title)) {
            title = Html.fromHtml(title).toString();
        }
        NotificationCompat.Builder mBuilder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			AppUtils.stopForegroundService(context, BackgroundMessengerService.class);
			createMessagesChannel(context, sound, ledColor);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Messages_channel");
			bigTextStyle = new NotificationCompat.BigTextStyle(builder);
			bigTextStyle.bigText(title);
			builder.setStyle(bigTextStyle);
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setContentText(title);
			builder.setLargeIcon(thumbnail);
			builder.setAutoCancel(true);
			builder.setSmallIcon(iconSolid);

			builder.setColor(context.getResources().getColor(R.color.primaryColor));

			builder.setContentIntent(pendingIntent);
			if (!TextUtils.isEmpty(subtitle)) {
				builder.setContentTitle(subtitle);
			}
			builder.setLights(ledColor, 1250, 2500);
            mNotificationManager.notify(notificationId, builder.build());
			updateLastNotifyTime();

		} else {
		    mBuilder = new NotificationCompat.Builder(context);

			bigTextStyle = new NotificationCompat.BigTextStyle(mBuilder);
			bigTextStyle.bigText(title);
			mBuilder.setStyle(bigTextStyle);
			mBuilder.setContentText(title);
			mBuilder.setLargeIcon(thumbnail);
			mBuilder.setSmallIcon(iconSolid);
			mBuilder.setAutoCancel(true);

			mBuilder.setColor(context.getResources().getColor(R.color.primaryColor));
			if (isAlertAllowed()) {
				if (sound != null && UserSession.getSession(context).isSoundEnabled()) {
					mBuilder.setSound(sound);
				}
				applyVibration(context, mBuilder);
			}
			mBuilder.setContentIntent(pendingIntent);
			if (!TextUtils.isEmpty(subtitle)) {
				mBuilder.setContentTitle(subtitle);
			}
			mBuilder.setLights(ledColor, 1250, 2500);
			mNotificationManager.notify(notificationId, mBuilder.build());
			updateLastNotifyTime();
        }
    }

	// ---- used by the start flow ----

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** One of the app's notifications that the status bar shows, or null when there is none. */
	public static StatusBarNotification getActiveNotification(Context context) {
		List<StatusBarNotification> notifications = getActiveNotifications(context);
		// Picks the first entry in whatever order getActiveNotifications returns them; an empty
		// list gives null.
		return notifications == null || notifications.isEmpty() ? null : notifications.get(0);
	}

	/**
	 * cancelAll removes every notification of the app, tagged or not, including group summaries
	 * and children; groupNotificationCount is left unchanged.
	 */
	public static void cancelNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/** Removes the app's notifications and clears the launcher badge of className. */
	public static void clearNotifications(Context context, Class<?> className) {
		cancelNotifications(context);
		// setBadgeCount always writes 0, so this clears the badge as well as the notifications.
		setBadgeCount(context, className);
	}

	/** Asks the launcher for a home-screen shortcut that opens activityClass. */
	public static void addShortcut(Context context, Class<?> activityClass) {
		Intent shortcutIntent = new Intent(context, activityClass);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		// Uses the launcher's install-shortcut broadcast; only launchers that handle this action
		// add anything, and the sender gets no result.
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
		// The "duplicate" extra set to false asks the launcher not to add a second copy if the
		// shortcut already exists.
		addIntent.putExtra("duplicate", false);
		context.sendBroadcast(addIntent);
	}
}
