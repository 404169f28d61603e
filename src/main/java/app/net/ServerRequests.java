/*
 * Declares the set of client-to-server calls as one interface, leaving how they are sent to an
 * implementation. Every method takes an int requestId first and a ParsedResult error last, and
 * returns a boolean. Plain inputs travel as primitives, Strings, Dates, raw lists and byte arrays.
 * Holder objects such as TextSetting, DecimalSetting, NumericStringValue, IntCounter and
 * ValueHolder are mutable objects an implementation can write into, unlike primitives and Strings,
 * whose reassignment inside a method never reaches the caller.
 */
package app.net;

import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Callers written against this type can be handed any implementation, including a test double,
 * without changing their code.
 */
public interface ServerRequests {
	
	boolean sendLoginReply(int requestId, int number, long id, String text, TextSetting transaction, ParsedResult error);
	
	boolean sendProfileUpdate(int requestId, long id, long groupId, String action, String text2, IntCounter memberCount, ValueHolder members, ParsedResult error);	
	
	/**
	 * Credentials arrive as plain userName and password Strings with an int authType. The basket
	 * is a raw ArrayList, so the compiler checks neither its element type nor any cast the
	 * implementation applies to its elements.
	 */
	boolean sendBookingDetails(int requestId, String userName, String password, int authType, long productId, int quantity, double price, long accountId, ArrayList basket, String paymentXml, String phoneNumber, String mallKey, TextSetting transaction, TextSetting transaction2, TextSetting transaction3, DecimalSetting amount, ParsedResult error);
	
	/**
	 * recipientCount is passed separately from recipientIds, so nothing in the signature ties the
	 * count to the list's size; the caller must keep the two in agreement.
	 */
	boolean sendListReply(int requestId, long id, int recipientCount, ArrayList recipientIds, ParsedResult error);
	
	/**
	 * Adjacent parameters of one type (text and text2, id to id3, decimal and decimal2, amount and
	 * amount2) compile in any order, so each call site must follow the declared order exactly.
	 */
	boolean sendPaymentRequest(int requestId, String text, String text2, int number, long id, long id2, long id3, double decimal, double decimal2, TextSetting transaction, DecimalSetting amount, DecimalSetting amount2, ParsedResult error);
	
	boolean sendStatusQuery(int requestId, long id, String text, ParsedResult error);
	
	boolean sendCancelRequest(int requestId, long id, long id2, String text, ParsedResult error);
	
	boolean sendScheduleRequest(int requestId, String userName, String password, int number, String transactionId, int paymentMode, Date date, DecimalSetting amount, DecimalSetting fee, DecimalSetting balance, ParsedResult error);

	boolean sendAcknowledge(int requestId, long id, long contactId, int status, TextSetting reply, ParsedResult error);
	
	boolean sendTransferRequest(int requestId, long id, long accountId, IntCounter presence, TextSetting statusText, NumericStringValue lastMessageTime, ParsedResult error);

	boolean sendFlagUpdate(int requestId, long id, ValueHolder value, boolean flag, ParsedResult error);

	boolean sendGroupRequest(int requestId, String text, String text2, int number, long id, long id2, ArrayList list, String text3, DecimalSetting amount, DecimalSetting amount2, DecimalSetting amount3, ValueHolder value, ParsedResult error);

	boolean sendBatchReply(int requestId, long id, long id2, ArrayList list, NumericStringValue options, ParsedResult error);

	boolean sendItemsRequest(int requestId, long id, long groupId, String invite, int memberCount, ArrayList memberIds, ParsedResult error);

	boolean sendObjectQuery(int requestId, long id, TextSetting transaction, ParsedResult error);

	boolean sendNoteUpdate(int requestId, long id, String latitude, String longitude, ValueHolder neighbours, ParsedResult error);

	boolean sendNameUpdate(int requestId, long id, String token, String enable, TextSetting trackingToken, ParsedResult error);

	boolean sendExtendedRequest(int requestId, String text, String text2, int type, long walletId, String pin, DecimalSetting amount, DecimalSetting amount2, TextSetting transaction, TextSetting transaction2, ValueHolder value, ParsedResult error);
	
	boolean sendPing(int requestId, long id, long id2, ParsedResult error);

	boolean sendMembersRequest(int requestId, long id, int presence, String text, String allContacts, ArrayList accountIds, String text3, ParsedResult error);
	
	/**
	 * Five DecimalSetting holders sit in a row at the end: amount, fee, discount, tax and total.
	 * Because they share one type, passing them in another order compiles without warning.
	 */
	boolean sendBulkRequest(int requestId, String userName, String password, int number, ArrayList items, ArrayList extraItems, long id, int paymentMode, NumericStringValue options, TextSetting transactionId, DecimalSetting amount, DecimalSetting fee, DecimalSetting discount, DecimalSetting tax, DecimalSetting total, ParsedResult error);
	
	boolean sendContactRequest(int requestId, String userName, String password, int version, long userId, String action, long addressId, long ownerId, String caption, String recipientName, String email, String phone, String countryId, String address, ParsedResult error);
	
	/**
	 * The picture is passed as a raw byte array. isPublic is a String rather than a boolean, so
	 * the caller must supply it in whatever text form the implementation reads.
	 */
	boolean sendFileUpload(int requestId, long accountId, String action, long groupId, String groupName, String description, byte[] picture, NumericStringValue createdGroupId, String isPublic, ParsedResult error);

	boolean sendAmountRequest(int requestId, long walletId, double amount, long storeId, int type, TextSetting code, ParsedResult error);
	
	boolean sendDetailQuery(int requestId, long id, long id2, String text, TextSetting transaction, ParsedResult error);

	/**
	 * Order details travel as XML text in orderXml, specsXml and paymentXml. The holders amount3
	 * to amount6 share a type and stand together, so their order matters at each call site.
	 */
	boolean sendOrderRequest(int requestId, String userName, String password, int number, long accountId, String orderXml, String specsXml, String couponCode, String paymentXml, long addressId, TextSetting reference, DecimalSetting amount, ValueHolder paymentIds, DecimalSetting couponAmount, DecimalSetting amount3, DecimalSetting amount4, DecimalSetting amount5, DecimalSetting amount6, ParsedResult error);
	
	boolean sendSessionRequest(int requestId, long id, long id2, String programCode, String memberId, TextSetting transaction, NumericStringValue options, TextSetting transaction2, TextSetting transaction3, ParsedResult error);

	boolean sendPasswordRequest(int requestId, String accountKey, String accountSecret, int number, String voucherPin, String walletId, DecimalSetting balance, ParsedResult error);

	boolean sendTokenRequest(int requestId, String text, TextSetting transaction, ParsedResult error);
	
	/**
	 * block and reported are booleans with accountIds between them, so exchanging the two still
	 * compiles.
	 */
	boolean sendSettingsUpdate(int requestId, long id, boolean block, ArrayList accountIds, boolean reported, String reason, ParsedResult error);
	
	boolean sendMediaRequest(int requestId, long walletId, String item, long storeId, TextSetting code, ParsedResult error);

	boolean sendReportRequest(int requestId, long id, String text, TextSetting transaction, ParsedResult error);

	boolean sendHistoryQuery(int requestId, long id, String newSessionKey, ParsedResult error);
	
	/**
	 * Four long ids and two ints appear here; id4 and number2 come after the byte array and the
	 * options holder, not beside id3 and number.
	 */
	boolean sendSyncRequest(int requestId, long id, long id2, long id3, int number, String text, byte[] data, NumericStringValue options, long id4, String text2, int number2, ParsedResult error);
	
	boolean sendRefreshRequest(int requestId, long id, long id2, String text, ParsedResult error);
	
	boolean sendRatingRequest(int requestId, long id, long id2, ValueHolder value, ParsedResult error);
	
	boolean sendLocationUpdate(int requestId, long id, long kind, long ratedAccountId, float rating, String comment, ParsedResult error);
	
	boolean sendCheckoutRequest(int requestId, String program, long walletId, long campaignId, String text2, long id3, String contactData, String items, String isPublic, TextSetting transactionNumber, ParsedResult error);
	
	/**
	 * The smallest call: it carries no data beyond the request id and the error holder.
	 */
	boolean sendHeartbeat(int requestId, ParsedResult error);
	
	boolean sendLogoutRequest(int requestId, long id, ParsedResult error);
	
	boolean sendPreferenceUpdate(int requestId, long id, long id2, ValueHolder value, ParsedResult error);
	
	boolean sendQuoteRequest(int requestId, long id, int number, String text, double decimal, ArrayList list, double decimal2, TextSetting transaction, DecimalSetting amount, TextSetting transaction2, TextSetting transaction3, TextSetting transaction4, DecimalSetting amount2, ParsedResult error);

	/**
	 * recipients is a raw HashMap and messages a raw ArrayList, so their key and element types are
	 * not checked at compile time.
	 */
	boolean sendEventRequest(int requestId, long id, Date scheduledDate, int sendMode, HashMap recipients, String text, String text2, ArrayList messages, NumericStringValue scheduleId, ValueHolder value, ParsedResult error);

	/**
	 * text and text2 are Strings here, where most methods take a long id first. A caller's long id
	 * must be converted before it can be passed to this method.
	 */
	boolean sendFullProfileRequest(int requestId, String userName, String password, String text3, TextSetting transaction, NumericStringValue options, TextSetting transaction2, DecimalSetting amount, DecimalSetting amount2, DecimalSetting amount3, DecimalSetting amount4, TextSetting transaction3, TextSetting transaction4, DecimalSetting amount5, DecimalSetting amount6, DecimalSetting amount7, Date date, TextSetting transaction5, TextSetting transaction6, DecimalSetting amount8, TextSetting transaction7, TextSetting transaction8, ValueHolder value, ParsedResult error);
	
	boolean sendAddressUpdate(int requestId, String user, String password, long partnerId, int walletType, String cardNumber, String pin, ValueHolder walletId, ParsedResult error);
	
	boolean sendAppointmentRequest(int requestId, String userName, String password, int authType, long productId, long accountId, ArrayList list, String paymentXml, String phoneNumber, TextSetting reference, TextSetting transactionId, TextSetting transaction3, DecimalSetting amount, ParsedResult error);
	
	/**
	 * Shares sendMode, recipients, text, text2 and messages with sendEventRequest, but takes
	 * neither scheduledDate nor the scheduleId holder.
	 */
	boolean sendFormSubmit(int requestId, long id, int sendMode, HashMap recipients, String text, String text2, ArrayList messages, ValueHolder value, ParsedResult error);

	/**
	 * accept is a String, not a boolean. The run of holders from accountKey through pin matches,
	 * in the same order, the one that sendVerifyRequest takes.
	 */
	boolean sendAccountRequest(int requestId, long invitationId, String accept, NumericStringValue accountId, TextSetting accountKey, TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName, TextSetting pin, ParsedResult error);

	/**
	 * number is an int here where most methods take a long id first, so a long value must be
	 * narrowed explicitly to fit.
	 */
	boolean sendVerifyRequest(int requestId, int number, String contactNumber, String note, IntCounter resultCode, NumericStringValue invitationId, NumericStringValue contactId, TextSetting accountKey, TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName, TextSetting pin, ParsedResult error);

	/**
	 * mobileNumberXml carries XML text, and the two TextSetting holders before error can be
	 * written by the implementation.
	 */
	boolean sendInvoiceRequest(int requestId, String user, String text2, long sourceWalletId, long targetWalletId, double amount, String text3, String languageCode, String mobileNumberXml, TextSetting transactionNumber, TextSetting ticketNumber, ParsedResult error);

	boolean sendBatchQuery(int requestId, long id, ArrayList list, ParsedResult error);

	boolean sendCreditRequest(int requestId, String text, String text2, int number, long id, long id2, double decimal, DecimalSetting amount, ParsedResult error);

	boolean sendRemoveRequest(int requestId, long id, String text, ParsedResult error);

	/**
	 * countryId is an int here, while sendContactRequest and sendRegistrationRequest take
	 * countryId as a String, so values cannot move between them without conversion.
	 */
	boolean sendShareRequest(int requestId, long id, String latitude, String longitude, int countryId, ParsedResult error);

	boolean sendSubscribeRequest(int requestId, long id, long id2, ParsedResult error);

	boolean sendMessageRequest(int requestId, long walletId, long campaignId, String paymentXml, String text2, String contactData, long id3, String isPublic, TextSetting transactionNumber, TextSetting paymentReference, DecimalSetting amount, ParsedResult error);

	boolean sendSearchRequest(int requestId, String text, ArrayList list, NumericStringValue options, Date date, DecimalSetting amount, DecimalSetting amount2, TextSetting transaction, TextSetting transaction2, DecimalSetting amount3, DecimalSetting amount4, ParsedResult error);
	
	/**
	 * Fourteen String parameters stand in a row, from firstName to gender, so a misplaced argument
	 * compiles unnoticed. Only requestId, the three holders and error differ in type.
	 */
	boolean sendRegistrationRequest(int requestId, String firstName, String lastName, String email, String mobile, String countryId, String text6, String text7, String text8, String password, String partnerCode, String text11, String pin, String text13, String gender, NumericStringValue walletId, NumericStringValue verificationId, ValueHolder value, ParsedResult error);
}
