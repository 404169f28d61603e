/*
 * Sends the app's requests to a server through one ServerConnector that is created on first use,
 * attaching identity values shared by every instance. The constructor derives three static values
 * from UserSession: an encoded device id, an encrypted session key and the app version. Every send
 * method reads these at call time, so building another instance or a successful sendHistoryQuery
 * changes what all later requests carry. Most methods fetch the connector through getService and
 * forward their arguments with the identity values placed right after requestId. The methods
 * differ in whether they clear the error text first and whether they return the connector's
 * boolean or a fixed true.
 */
package app.net;

import android.content.Context;

import app.net2.ServerConnector;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.Encoder;
import com.quadatro.viva.globaltools.Encryptor;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapts each ServerRequests call to one ServerConnector method. Most requests carry the stored
 * device hash and session key. The others pass the caller's first two strings in those same
 * argument slots. Every request except sendTokenRequest adds appVersion. An Exception becomes a
 * false result, with its message in the ParsedResult; that message can be null.
 */
public class RemoteApiClient implements ServerRequests {

	/**
	 * Holds the application context rather than the one passed in, so a client that lives as long
	 * as its connector does not keep an Activity alive; getService hands this to ServerConnector.
	 */
	public Context appContext;
	/**
	 * Host and port are read only when getService builds the connector, so changing them after the
	 * first request has no effect on the connector already in use.
	 */
	public String host;
	public int port;
	/**
	 * Static, so every instance shares one value and each constructor call overwrites it. It is
	 * null when getDeviceId returns null, because getBytes then throws a NullPointerException that
	 * the Throwable catch absorbs.
	 */
	public static String deviceHash;
	/**
	 * Static key sent by every session-bound request: the constructor sets it to Encryptor output
	 * or null, and sendHistoryQuery can later replace it with a caller's string as passed.
	 */
	public static String sessionKey;
	/**
	 * Static, and read by every send except sendTokenRequest; sendHeartbeat sends it as its only
	 * value besides requestId.
	 */
	public static String appVersion;

	/**
	 * Stays null until getService first runs; because the field is public, a connector assigned
	 * here beforehand is used and none is created.
	 */
	public ServerConnector service = null;

	/**
	 * The identity values are read through the context passed in, while only its application
	 * context is kept. Because they are static, constructing a second client, for example for
	 * another host, also changes what the first client sends.
	 */
	public RemoteApiClient(Context context,String host, int port) {
		this.appContext = context.getApplicationContext();
		this.host = host;
		this.port = port;

		// Overwritten two lines on by the encoded form; this raw id remains only if encoding
		// throws.
		RemoteApiClient.deviceHash = UserSession.getDeviceId(context);

		// The raw device id stays in place if re-encoding its UTF-8 bytes fails
		try {
			// The UTF-8 bytes of the id are turned back into a string by Encoder before being sent
			// with each session-bound request.
			RemoteApiClient.deviceHash = Encoder.bytesToString(
					RemoteApiClient.deviceHash.getBytes("UTF-8"));
		} catch (Throwable e) {
		}

		// If getSessionKey or encrypt throws, sessionKey is set to null, so no key stored for
		// another account is sent.
		try {
			RemoteApiClient.sessionKey = Encryptor.getInstance().encrypt(
					UserSession.getSessionKey(context));
		} catch (Exception e) {
			RemoteApiClient.sessionKey = null;
		}

		// This call is outside any try, so if it throws, the constructor throws after deviceHash
		// and sessionKey have already been replaced for every instance.
		RemoteApiClient.appVersion = UserSession.getAppVersion(context);
	}

	@Override
	public boolean sendLoginReply(int requestId, int number, long id, String text, TextSetting transaction, ParsedResult error) {
		// Clearing first keeps text from an earlier failure from being mistaken for a problem with
		// this call, which sets text only in its catch.
		error.setText("");

		try {
			ServerConnector service = getService();
			// Whatever requestWithFlag returns is not used, so true here means only that no
			// Exception was thrown.
			service.requestWithFlag(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion, number, id, text, transaction);
			return true;

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendProfileUpdate(int requestId, long id, long groupId, String action, String text2, IntCounter memberCount, ValueHolder members, ParsedResult error) {
		// With the text cleared first, a false from the connector leaves empty text, while a false
		// from an exception leaves its message, which may be null. The caller can tell the two
		// apart this way.
		error.setText("");

		try {
			ServerConnector service = getService();
			// The connector's boolean is passed through unchanged, so false can mean either a
			// refusal reported by the connector or an exception caught below.
			return service.requestWithResultCode(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion, id, groupId, action, text2, memberCount, members);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendBookingDetails(int requestId, String userName, String password, int authType, long productId, int quantity, double price, long accountId,
			ArrayList basket, String paymentXml, String phoneNumber, String mallKey, TextSetting transaction, TextSetting transaction2,
			TextSetting transaction3, DecimalSetting amount, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// userName and password fill the slots where session-bound requests send deviceHash and
			// sessionKey; the stored values are not sent.
			return service.requestDetailedUpdate(requestId, userName, password, RemoteApiClient.appVersion, authType, productId, quantity, price, accountId, basket, paymentXml,
					phoneNumber, mallKey, transaction, transaction2, transaction3, amount);

		} catch (Exception ex) {
			// Both the exception path and the path where the connector returns false yield false;
			// only the error text differs, empty versus the exception message.
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendListReply(int requestId, long id, int recipientCount, ArrayList recipientIds, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// As in sendLoginReply, the connector's result is not checked; the method reports true
			// whenever requestWithIds returns without throwing.
			service.requestWithIds(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion, id, recipientCount, recipientIds);
			return true;

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendPaymentRequest(int requestId, String text, String text2, int number, long id, long id2, long id3, double decimal,
			double decimal2, TextSetting transaction, DecimalSetting amount, DecimalSetting amount2, ParsedResult error) {
		// Cleared before the call, so a connector refusal leaves empty text even though no stored
		// identity is involved here.
		error.setText("");

		try {
			ServerConnector service = getService();
			// text and text2 fill the hash and key slots, so this request does not depend on what
			// the constructor or sendHistoryQuery stored.
			return service.requestWithRates(requestId, text, text2, RemoteApiClient.appVersion,
				number, id, id2, id3, decimal, decimal2, transaction, amount, amount2);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendStatusQuery(int requestId, long id, String text, ParsedResult error) {
		// The error text is not cleared here, so on success or on a false from the connector it
		// keeps whatever the caller left in it; only an exception overwrites it.
		try {
			ServerConnector service = getService();
			return service.requestWithNote(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
				RemoteApiClient.appVersion, id, text);

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendCancelRequest(int requestId, long id, long id2, String text, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The connector's result is discarded and true follows, so a refused cancellation is
			// reported the same way as an accepted one.
			service.requestWithWindowAndText(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
				RemoteApiClient.appVersion, id, id2, text);
			return true;

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendScheduleRequest(int requestId, String userName, String password, int number, String transactionId, int paymentMode, Date date,
			DecimalSetting amount, DecimalSetting fee, DecimalSetting balance, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// userName and password take the hash and key slots, so the stored values play no part
			// in this request.
			return service.requestWithSchedule(requestId, userName, password, RemoteApiClient.appVersion, number, transactionId, paymentMode, date, amount, fee, balance);

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendAcknowledge(int requestId, long id, long contactId, int status, TextSetting reply, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The caller's int status travels in the slot after contactId, and reply is passed
			// last, after the three identity values and the two ids.
			return service.requestWithCount(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
				RemoteApiClient.appVersion, id, contactId, status, reply);

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendTransferRequest(int requestId, long id, long accountId, IntCounter presence, TextSetting statusText, NumericStringValue lastMessageTime, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// presence, statusText and lastMessageTime are passed in the same order as they
			// arrive; the boolean result comes straight from the connector.
			return service.requestWithCallbacksAndTimes(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, accountId, presence, statusText, lastMessageTime);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendFlagUpdate(int requestId, long id, ValueHolder value, boolean flag, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// flag is passed before value, the reverse of their order in this method's parameters,
			// so a change to either signature must keep this swap.
			return service.requestWithToggle(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, flag, value);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendGroupRequest(int requestId, String text, String text2, int number, long id, long id2, ArrayList list,
			String text3, DecimalSetting amount, DecimalSetting amount2, DecimalSetting amount3, ValueHolder value, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The fourth slot always carries appVersion, whatever text and text2 are; list, text3
			// and the three amounts follow in parameter order.
			return service.requestWithBatch(requestId, text, text2, RemoteApiClient.appVersion, number, id, id2, list, text3, amount, amount2, amount3, value);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendBatchReply(int requestId, long id, long id2, ArrayList list, NumericStringValue options, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// list and options follow the two ids unchanged; the stored hash and key come from
			// whichever instance was constructed last.
			return service.requestWithList(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, id2, list, options);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendItemsRequest(int requestId, long id, long groupId, String invite, int memberCount, ArrayList memberIds, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// memberCount is passed separately from memberIds; nothing here checks that it matches
			// the list's size.
			return service.requestWithItems(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, groupId, invite, memberCount, memberIds);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendObjectQuery(int requestId, long id, TextSetting transaction, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Only the id and transaction are added after the identity values; a false from the
			// connector leaves the text cleared above.
			return service.requestWithShortTimeout(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, transaction);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendNoteUpdate(int requestId, long id, String latitude, String longitude, ValueHolder neighbours, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// requestWithLongTimeout's result is not used, so true is returned whenever the call
			// completes, whether the server accepted the update or not.
			service.requestWithLongTimeout(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, latitude, longitude, neighbours);
			return true;

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendNameUpdate(int requestId, long id, String token, String enable, TextSetting trackingToken, ParsedResult error) {
		// The text is not cleared before the call, so after a successful update the caller's
		// ParsedResult may still hold an earlier message.
		try {
			ServerConnector service = getService();
			return service.requestWithStrings(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, token, enable, trackingToken);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendExtendedRequest(int requestId, String text, String text2, int type, long walletId, String pin,
			DecimalSetting amount, DecimalSetting amount2, TextSetting transaction, TextSetting transaction2,
			ValueHolder value, ParsedResult error) {
		// Neither cleared nor using stored identity: text and text2 go in the hash and key slots,
		// and the catch only sets text before falling through to false.
		try {
			ServerConnector service = getService();
			return service.requestWithCallbacks(requestId, text, text2, RemoteApiClient.appVersion, type, walletId, pin,
					amount, amount2, transaction, transaction2, value);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendPing(int requestId, long id, long id2, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// With just two ids after the identity values, this is the smallest session-bound
			// request besides sendLogoutRequest.
			return service.requestWithPeriod(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2);

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendMembersRequest(int requestId, long id, int presence, String text, String allContacts, ArrayList accountIds, String text3, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The connector method here is sendWithList; text and allContacts are strings passed
			// between presence and the accountIds list.
			return service.sendWithList(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, presence, text, allContacts, accountIds, text3);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendBulkRequest(int requestId, String userName, String password, int number, ArrayList items, ArrayList extraItems,
			long id, int paymentMode, NumericStringValue options, TextSetting transactionId, DecimalSetting amount, DecimalSetting fee,
			DecimalSetting discount, DecimalSetting tax, DecimalSetting total, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// items and extraItems are passed as two separate lists in that order, followed by the
			// id and payment mode before the output holders.
			return service.requestWithLists(requestId, userName, password, RemoteApiClient.appVersion, number, items, extraItems, id, paymentMode, options, transactionId, amount,
					fee, discount, tax, total);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendContactRequest(int requestId, String userName, String password, int version, long userId, String action, long addressId, long ownerId,
			String caption, String recipientName, String email, String phone, String countryId, String address, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The caller's version argument travels after appVersion and is a separate value from
			// it.
			return service.requestWithDetails(requestId, userName, password, RemoteApiClient.appVersion, version, userId, action, addressId, ownerId, caption, recipientName, email,
					phone, countryId, address);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendFileUpload(int requestId, long accountId, String action, long groupId, String groupName, String description, byte[] picture, NumericStringValue createdGroupId,
			String isPublic, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The picture bytes are handed over as given; a null array is not checked here and its
			// handling is left to the connector.
			return service.requestWithBytes(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					accountId, action, groupId, groupName, description, picture, createdGroupId, isPublic);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendAmountRequest(int requestId, long walletId, double amount, long storeId, int type, TextSetting code, ParsedResult error) {
		// No clearing step, so the caller should not read the error text after a true return as
		// meaning anything about this call.
		try {
			ServerConnector service = getService();
			return service.requestWithDoubles(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					walletId, amount, storeId, type, code);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendDetailQuery(int requestId, long id, long id2, String text, TextSetting transaction, ParsedResult error) {
		// Like the other methods without a reset, a connector false here leaves the error text as
		// the caller supplied it.
		try {
			ServerConnector service = getService();
			return service.requestWithRange(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2, text, transaction);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendOrderRequest(int requestId, String userName, String password, int number, long accountId, String orderXml, String specsXml, String couponCode,
			String paymentXml, long addressId, TextSetting reference, DecimalSetting amount, ValueHolder paymentIds, DecimalSetting couponAmount,
			DecimalSetting amount3, DecimalSetting amount4, DecimalSetting amount5, DecimalSetting amount6, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// couponCode and couponAmount are passed in separate places; couponAmount comes after
			// paymentIds, in parameter order.
			return service.requestWithAllFields(requestId, userName, password, RemoteApiClient.appVersion, number, accountId, orderXml, specsXml, couponCode, paymentXml, addressId,
					reference, amount, paymentIds, couponAmount, amount3, amount4, amount5, amount6);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendSessionRequest(int requestId, long id, long id2, String programCode, String memberId, TextSetting transaction,
			NumericStringValue options, TextSetting transaction2, TextSetting transaction3, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// programCode and memberId are plain strings between the ids and the output holders;
			// the result is the connector's boolean.
			return service.requestWithPayload(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2, programCode, memberId, transaction, options, transaction2, transaction3);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendPasswordRequest(int requestId, String accountKey, String accountSecret, int number, String voucherPin, String walletId, DecimalSetting balance,
			ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// accountKey and accountSecret take the hash and key slots, so this request uses the
			// caller's pair and not the stored session.
			return service.requestWithSummary(requestId, accountKey, accountSecret, RemoteApiClient.appVersion, number, voucherPin, walletId, balance);

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendTokenRequest(int requestId, String text, TextSetting transaction, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The only method that reads none of the three static fields: no device hash, no
			// session key and no appVersion go with this request.
			return service.requestByCode(requestId, text, transaction);

		} catch (Exception e) {
			error.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendSettingsUpdate(int requestId, long id, boolean block, ArrayList accountIds, boolean reported, String reason, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// block and reported are two independent booleans, separated by the accountIds list;
			// reason follows last.
			return service.requestWithFlags(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, block, accountIds, reported, reason);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendMediaRequest(int requestId, long walletId, String item, long storeId, TextSetting code, ParsedResult error) {
		// Not cleared first; an exception is the only path that writes the error text.
		try {
			ServerConnector service = getService();
			return service.requestWithTimestamp(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, walletId, item, storeId, code);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendReportRequest(int requestId, long id, String text, TextSetting transaction, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// The label text sits between the id and transaction; a connector false returns false
			// with the caller's text untouched.
			return service.requestWithLabel(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, text, transaction);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendHistoryQuery(int requestId, long id, String newSessionKey, ParsedResult error) {
		error.setText("");

		try {
			// newSessionKey travels in the argument slot after id, while the old stored key still
			// fills the key slot for this request.
			ServerConnector service = getService();
			// The new key replaces the stored one only when the server accepted it
			if (service.requestWithText(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, newSessionKey)) {

				// Stored exactly as passed, without the Encryptor step the constructor applies.
				// Because the field is static, every instance then sends this value. For example,
				// if the server accepts a key passed as k2, the next sendPing from any client
				// sends k2.
				RemoteApiClient.sessionKey = newSessionKey;
			}

			// Reached both when the server accepted the key and when it declined it, so true
			// reports only that no exception occurred; the outcome shows only in whether
			// sessionKey changed.
			return true;

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendSyncRequest(int requestId, long id, long id2, long id3, int number, String text, byte[] data, NumericStringValue options,
			long id4, String text2, int number2, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// data is a byte array passed as given between text and options; there are two ints
			// (number, number2) and four ids in parameter order.
			return service.requestWithAttachment(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2, id3, number, text, data, options, id4, text2, number2);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendRefreshRequest(int requestId, long id, long id2, String text, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Same argument shape as sendDetailQuery apart from the missing transaction holder.
			return service.requestWithRange2(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2, text);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendRatingRequest(int requestId, long id, long id2, ValueHolder value, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// The error text is not reset, so success leaves any earlier message in place.
			return service.requestWithPair(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2, value);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendLocationUpdate(int requestId, long id, long kind, long ratedAccountId, float rating, String comment, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// The float rating is forwarded without a range check, so any value, including NaN,
			// reaches the connector.
			return service.requestWithFloat(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, kind, ratedAccountId, rating, comment);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendCheckoutRequest(int requestId, String program, long walletId, long campaignId, String text2, long id3, String contactData, String items,
			String isPublic, TextSetting transactionNumber, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// program is the first value after appVersion, ahead of walletId and campaignId; no
			// reset happens first.
			return service.requestWithSessionInfo(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, program, walletId, campaignId, text2, id3, contactData, items, isPublic, transactionNumber);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendHeartbeat(int requestId, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// Sends appVersion and nothing else besides requestId, so it does not depend on the
			// device hash or session key being set.
			return service.requestTrailer(requestId, RemoteApiClient.appVersion);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	// The connector is created on first use and reused afterwards
	public final ServerConnector getService() {
		// The field is read once into a local, so the null check and the return use the same
		// value.
		ServerConnector serverConnector = this.service;
		if (serverConnector != null) {
			return serverConnector;
		}

		// Host, port and application context are read at this moment, so later changes to those
		// fields do not reach a connector already built.
		ServerConnector newConnector = new ServerConnector(
				this.appContext, this.host, this.port);
		this.service = newConnector;

		return newConnector;
	}

	@Override
	public boolean sendLogoutRequest(int requestId, long id, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Sends the stored key, but this class does not change sessionKey afterwards, whatever
			// the result, so later requests still carry it.
			return service.requestBasic(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendPreferenceUpdate(int requestId, long id, long id2, ValueHolder value, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// id, id2 and value follow the identity values in parameter order; the result comes
			// straight from the connector.
			return service.requestWithInterval(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, id2, value);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendQuoteRequest(int requestId, long id, int number, String text, double decimal, ArrayList list, double decimal2,
			TextSetting transaction, DecimalSetting amount, TextSetting transaction2, TextSetting transaction3,
			TextSetting transaction4, DecimalSetting amount2, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// Not cleared first; the many output holders are passed in parameter order after id,
			// with id ahead of number.
			return service.requestBulkUpdate(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion, id,
					number, text, decimal, list, decimal2, transaction, amount, transaction2, transaction3, transaction4, amount2);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendEventRequest(int requestId, long id, Date scheduledDate, int sendMode, HashMap recipients, String text, String text2,
			ArrayList messages, NumericStringValue scheduleId, ValueHolder value, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// scheduledDate comes right after id and ahead of sendMode; recipients is a HashMap
			// passed as given.
			return service.requestWithDate(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, scheduledDate, sendMode, recipients, text, text2, messages, scheduleId, value);

		} catch(Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendFullProfileRequest(int requestId, String userName, String password, String text3, TextSetting transaction,
			NumericStringValue options, TextSetting transaction2, DecimalSetting amount, DecimalSetting amount2, DecimalSetting amount3,
			DecimalSetting amount4, TextSetting transaction3, TextSetting transaction4, DecimalSetting amount5, DecimalSetting amount6,
			DecimalSetting amount7, Date date, TextSetting transaction5, TextSetting transaction6, DecimalSetting amount8,
			TextSetting transaction7, TextSetting transaction8, ValueHolder value, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// text3 follows appVersion directly, then the output holders in the same order as this
			// method's long parameter list.
			return service.requestWithProfile(requestId, userName, password, RemoteApiClient.appVersion, text3, transaction, options, transaction2, amount, amount2, amount3, amount4,
					transaction3, transaction4, amount5, amount6, amount7, date, transaction5, transaction6, amount8, transaction7, transaction8, value);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendAddressUpdate(int requestId, String user, String password, long partnerId, int walletType, String cardNumber, String pin, ValueHolder walletId,
			ParsedResult error) {
		try {
			ServerConnector service = getService();
			// user and password fill the identity slots; the error text is not cleared first.
			return service.requestWithTypeAndText(requestId, user, password, RemoteApiClient.appVersion, partnerId, walletType, cardNumber, pin, walletId);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendAppointmentRequest(int requestId, String userName, String password, int authType, long productId, long accountId, ArrayList list,
			String paymentXml, String phoneNumber, TextSetting reference, TextSetting transactionId, TextSetting transaction3,
			DecimalSetting amount, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// authType comes right after appVersion, then productId and accountId, then the list
			// and the output holders.
			return service.requestWithFullDetails(requestId, userName, password, RemoteApiClient.appVersion, authType, productId, accountId, list, paymentXml, phoneNumber, reference, transactionId, transaction3, amount);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendFormSubmit(int requestId, long id, int sendMode, HashMap recipients, String text, String text2,
			ArrayList messages, ValueHolder value, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Same argument shape as sendEventRequest without scheduledDate and scheduleId.
			return service.requestWithMap(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, sendMode, recipients, text, text2, messages, value);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendAccountRequest(int requestId, long invitationId, String accept, NumericStringValue accountId, TextSetting accountKey,
			TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId,
			TextSetting displayName, TextSetting pin, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// accept is a string passed right after invitationId; the remaining values are output
			// holders in parameter order.
			return service.requestConditional(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, invitationId, accept, accountId, accountKey, identifier, accountName, personalMessage, relationStatus, quadatroId, displayName, pin);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendVerifyRequest(int requestId, int number, String contactNumber, String note, IntCounter resultCode, NumericStringValue invitationId,
			NumericStringValue contactId, TextSetting accountKey, TextSetting identifier, TextSetting accountName,
			TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName,
			TextSetting pin, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// number comes first after the identity values, followed by contactNumber and note,
			// then the output holders.
			return service.requestWithStatusBranch(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, number, contactNumber, note, resultCode, invitationId, contactId, accountKey, identifier, accountName, personalMessage,
					relationStatus, quadatroId, displayName, pin);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendInvoiceRequest(int requestId, String user, String text2, long sourceWalletId, long targetWalletId, double amount, String text3, String languageCode,
			String mobileNumberXml, TextSetting transactionNumber, TextSetting ticketNumber, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// user and text2 fill the identity slots, and the error text is not reset first.
			return service.requestWithAmount(requestId, user, text2, RemoteApiClient.appVersion, sourceWalletId, targetWalletId, amount, text3, languageCode, mobileNumberXml, transactionNumber, ticketNumber);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendBatchQuery(int requestId, long id, ArrayList list, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// Only id and list follow the identity values; the error text is not reset first.
			return service.requestWithItemList(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, list);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendCreditRequest(int requestId, String text, String text2, int number, long id, long id2, double decimal, DecimalSetting amount,
			ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// text and text2 take the identity slots; the error text is cleared before the call.
			return service.requestWithRate(requestId, text, text2, RemoteApiClient.appVersion, number, id, id2, decimal, amount);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendRemoveRequest(int requestId, long id, String text, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Argument shape matches sendStatusQuery, but here the error text is cleared first.
			return service.requestWithNotice(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, id, text);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendShareRequest(int requestId, long id, String latitude, String longitude, int countryId, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// countryId arrives as an int here, while sendContactRequest and
			// sendRegistrationRequest take it as a string.
			return service.requestWithCode(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, latitude, longitude, countryId);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendSubscribeRequest(int requestId, long id, long id2, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Only the two ids follow the identity values; the result is the connector's boolean.
			return service.requestWithWindow(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey, RemoteApiClient.appVersion,
					id, id2);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendMessageRequest(int requestId, long walletId, long campaignId, String paymentXml, String text2, String contactData, long id3, String isPublic,
			TextSetting transactionNumber, TextSetting paymentReference, DecimalSetting amount, ParsedResult error) {
		try {
			ServerConnector service = getService();
			// walletId is the first value after appVersion; the error text is not reset first.
			return service.requestWithMetadata(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, walletId, campaignId, paymentXml, text2, contactData, id3, isPublic, transactionNumber, paymentReference, amount);

		} catch (Exception e) {
			error.setText(e.getMessage());
		}

		return false;
	}

	@Override
	public boolean sendSearchRequest(int requestId, String text, ArrayList list, NumericStringValue options, Date date, DecimalSetting amount,
			DecimalSetting amount2, TextSetting transaction, TextSetting transaction2, DecimalSetting amount3, DecimalSetting amount4,
			ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// No id precedes text here, unlike most session-bound requests; text is the first
			// value after appVersion.
			return service.requestWithDateRange(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, text, list, options, date, amount, amount2, transaction, transaction2, amount3, amount4);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}

	@Override
	public boolean sendRegistrationRequest(int requestId, String firstName, String lastName, String email, String mobile, String countryId, String text6,
			String text7, String text8, String password, String partnerCode, String text11, String pin, String text13, String gender,
			NumericStringValue walletId, NumericStringValue verificationId, ValueHolder value, ParsedResult error) {
		error.setText("");

		try {
			ServerConnector service = getService();
			// Sends the stored hash and key even though a password is among the arguments;
			// password travels as an ordinary field in its parameter position.
			return service.requestWithManyFields(requestId, RemoteApiClient.deviceHash, RemoteApiClient.sessionKey,
					RemoteApiClient.appVersion, firstName, lastName, email, mobile, countryId, text6, text7, text8, password, partnerCode, text11, pin, text13, gender,
					walletId, verificationId, value);

		} catch (Exception ex) {
			error.setText(ex.getMessage());
			return false;
		}
	}
}
