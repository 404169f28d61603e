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
 * Outgoing server requests. Every method takes an int id first and a ParsedResult last and returns
 * a boolean. There are no default methods, so adding a method here breaks every implementing class
 * until it supplies a body.
 */
public interface ServerRequests {
	
	boolean sendLoginReply(int id, int code, long opcode, String title, TextSetting description, ParsedResult result);
	
	boolean sendProfileUpdate(int id, long puid, long avuid, String uid, String layout, IntCounter ping, ValueHolder prAvatar, ParsedResult result);	
	
	/**
	 * Many parameters in a row share a type, such as several Strings or several TextSettings.
	 * Swapping two of them still compiles, so callers must follow the declared order exactly.
	 */
	boolean sendBookingDetails(int id, String uid, String title, int uidAvatar, long uidBooking, int ping, double coordinateLatitude, long coordinateLongitude, ArrayList uidAddress, String uidPhone, String uidContact, String uidEnclosure, TextSetting uidAdministrator, TextSetting uidDetail, TextSetting uidSetting, DecimalSetting uidValue, ParsedResult result);
	
	/**
	 * ArrayList here and in the methods below is a raw type, so element types are not checked at
	 * compile time. The caller and the implementation must agree on what the list holds. A
	 * mismatch shows up only as a ClassCastException when an element is read.
	 */
	boolean sendListReply(int id, long puid, int ping, ArrayList title, ParsedResult result);
	
	boolean sendPaymentRequest(int id, String uid, String title, int uidAvatar, long uidPayment, long uidLabel, long uidPhone, double uidBilling, double uidDetail, TextSetting uidCountry, DecimalSetting uidRemaining, DecimalSetting uidSubject, ParsedResult result);
	
	boolean sendStatusQuery(int id, long puid, String title, ParsedResult result);
	
	boolean sendCancelRequest(int id, long puid, long avuid, String uid, ParsedResult result);
	
	/**
	 * Date is mutable and passed by reference. A caller that changes it after the call can affect
	 * any implementation that kept the reference.
	 */
	boolean sendScheduleRequest(int id, String uid, String title, int uidAvatar, String time, int uidAdministrator, Date expiry, DecimalSetting uidAddress, DecimalSetting uidReceiver, DecimalSetting uidSupplier, ParsedResult result);

	boolean sendAcknowledge(int id, long puid, long avuid, int opcode, TextSetting ou, ParsedResult result);
	
	boolean sendTransferRequest(int id, long puid, long avuid, IntCounter ping, TextSetting prAvatar, NumericStringValue opcode, ParsedResult result);

	boolean sendFlagUpdate(int id, long puid, ValueHolder opcode, boolean started, ParsedResult result);

	boolean sendGroupRequest(int id, String uid, String title, int uidAvatar, long uidGroup, long uidLabel, ArrayList uidPhone, String uidStatus, DecimalSetting uidAddress, DecimalSetting uidReceiver, DecimalSetting uidSupplier, ValueHolder uidValue, ParsedResult result);

	boolean sendBatchReply(int id, long puid, long avuid, ArrayList title, NumericStringValue code, ParsedResult result);

	boolean sendItemsRequest(int id, long puid, long avuid, String title, int ping, ArrayList prAvatar, ParsedResult result);

	boolean sendObjectQuery(int id, long puid, TextSetting uid, ParsedResult result);

	boolean sendNoteUpdate(int id, long puid, String title, String description, ValueHolder uidAvatar, ParsedResult result);

	boolean sendNameUpdate(int id, long puid, String title, String description, TextSetting uidAvatar, ParsedResult result);

	boolean sendExtendedRequest(int id, String uid, String title, int uidAvatar, long uidExtended, String time, DecimalSetting uidValue, DecimalSetting uidAgent, TextSetting uidType, TextSetting uidStatus, ValueHolder uidField, ParsedResult result);
	
	boolean sendPing(int id, long puid, long avuid, ParsedResult result);

	boolean sendMembersRequest(int id, long puid, int ping, String uid, String uidAvatar, ArrayList uidEnclosure, String title, ParsedResult result);
	
	boolean sendBulkRequest(int id, String uid, String title, int uidAvatar, ArrayList uidLabel, ArrayList uidPhone, long uidBulk, int ping, NumericStringValue uidExtended, TextSetting uidAdministrator, DecimalSetting uidValue, DecimalSetting uidDetail, DecimalSetting uidAddress, DecimalSetting uidReceiver, DecimalSetting uidSupplier, ParsedResult result);
	
	boolean sendContactRequest(int id, String uid, String title, int uidAvatar, long uidContact, String time, long uidLabel, long uidPayment, String uidPhone, String prAvatar, String uidStatus, String uidEnclosure, String uidAdministrator, String uidDetail, ParsedResult result);
	
	/**
	 * The byte array is passed by reference like any array. Changes the caller makes after the
	 * call are visible to any implementation that kept it.
	 */
	boolean sendFileUpload(int id, long puid, String uid, long avuid, String layout, String time, byte[] ping, NumericStringValue prAvatar, String opcode, ParsedResult result);

	boolean sendAmountRequest(int id, long puid, double avuid, long ping, int prAvatar, TextSetting opcode, ParsedResult result);
	
	boolean sendDetailQuery(int id, long puid, long avuid, String uid, TextSetting title, ParsedResult result);

	boolean sendOrderRequest(int id, String uid, String title, int uidAvatar, long uidOrder, String uidLabel, String time, String uidPhone, String uidSetting, long uidPayment, TextSetting uidAdministrator, DecimalSetting uidValue, ValueHolder uidField, DecimalSetting uidAddress, DecimalSetting uidReceiver, DecimalSetting uidDetail, DecimalSetting uidSubject, DecimalSetting uidRemaining, ParsedResult result);
	
	boolean sendSessionRequest(int id, long puid, long avuid, String prAvatar, String code, TextSetting phone, NumericStringValue uid, TextSetting uidContact, TextSetting description, ParsedResult result);

	boolean sendPasswordRequest(int id, String uid, String title, int uidAvatar, String opcode, String uidLabel, DecimalSetting uidAddress, ParsedResult result);

	boolean sendTokenRequest(int id, String uid, TextSetting description, ParsedResult result);
	
	boolean sendSettingsUpdate(int id, long puid, boolean uid, ArrayList uidPhone, boolean uidStatus, String title, ParsedResult result);
	
	boolean sendMediaRequest(int id, long puid, String uid, long avuid, TextSetting opcode, ParsedResult result);

	boolean sendReportRequest(int id, long puid, String uid, TextSetting title, ParsedResult result);

	boolean sendHistoryQuery(int id, long puid, String uid, ParsedResult result);
	
	boolean sendSyncRequest(int id, long puid, long avuid, long uidSync, int uidAvatar, String time, byte[] uidPhone, NumericStringValue uidExtended, long uidLabel, String opcode, int uidAdministrator, ParsedResult result);
	
	boolean sendRefreshRequest(int id, long puid, long avuid, String description, ParsedResult result);
	
	boolean sendRatingRequest(int id, long puid, long avuid, ValueHolder opcode, ParsedResult result);
	
	boolean sendLocationUpdate(int id, long puid, long avuid, long uidLocation, float prAvatar, String opcode, ParsedResult result);
	
	boolean sendCheckoutRequest(int id, String uid, long puid, long avuid, String title, long description, String uidEnclosure, String uidAdministrator, String uidDetail, TextSetting uidSetting, ParsedResult result);
	
	/**
	 * The only method that takes nothing besides the id and the result.
	 */
	boolean sendHeartbeat(int id, ParsedResult result);
	
	boolean sendLogoutRequest(int id, long puid, ParsedResult result);
	
	boolean sendPreferenceUpdate(int id, long puid, long avuid, ValueHolder opcode, ParsedResult result);
	
	boolean sendQuoteRequest(int id, long puid, int uidAvatar, String uidLabel, double time, ArrayList expiry, double uidPayment, TextSetting uidContact, DecimalSetting remaining, TextSetting uidPhone, TextSetting subject, TextSetting uidEnclosure, DecimalSetting ping, ParsedResult result);

	/**
	 * HashMap is raw as well, so neither keys nor values are type-checked.
	 */
	boolean sendEventRequest(int id, long puid, Date avuid, int ping, HashMap prAvatar, String opcode, String layout, ArrayList date, NumericStringValue title, ValueHolder description, ParsedResult result);

	/**
	 * puid and avuid are Strings here, while most methods take them as long. A caller's long id
	 * must be converted before it can be passed to this method.
	 */
	boolean sendFullProfileRequest(int id, String puid, String avuid, String uid, TextSetting title, NumericStringValue layout, TextSetting time, DecimalSetting expiry, DecimalSetting uidPayment, DecimalSetting remaining, DecimalSetting subject, TextSetting uidAvatar, TextSetting uidCountry, DecimalSetting uidLabel, DecimalSetting uidPhone, DecimalSetting uidStatus, Date uidAdministrator, TextSetting uidAddress, TextSetting uidDetail, DecimalSetting uidSetting, TextSetting uidEnclosure, TextSetting uidExtended, ValueHolder opcode, ParsedResult result);
	
	boolean sendAddressUpdate(int id, String puid, String avuid, long uid, int layout, String time, String expiry, ValueHolder uidPayment, ParsedResult result);
	
	boolean sendAppointmentRequest(int id, String puid, String avuid, int uid, long layout, long time, ArrayList expiry, String uidPayment, String uidLabel, TextSetting uidAdministrator, TextSetting uidAddress, TextSetting uidDetail, DecimalSetting uidSetting, ParsedResult result);
	
	boolean sendFormSubmit(int id, long puid, int ping, HashMap prAvatar, String opcode, String layout, ArrayList date, ValueHolder title, ParsedResult result);

	boolean sendAccountRequest(int id, long puid, String title, NumericStringValue description, TextSetting avuid, TextSetting uid, TextSetting layout, TextSetting time, IntCounter expiry, NumericStringValue uidPayment, TextSetting uidAvatar, TextSetting uidCountry, ParsedResult result);

	/**
	 * puid is an int here rather than a long, so a long value must be narrowed explicitly to fit.
	 */
	boolean sendVerifyRequest(int id, int puid, String avuid, String uid, IntCounter layout, NumericStringValue time, NumericStringValue expiry, TextSetting uidPayment, TextSetting uidAvatar, TextSetting uidCountry, TextSetting uidLabel, IntCounter uidPhone, NumericStringValue uidStatus, TextSetting uidAdministrator, TextSetting uidAddress, ParsedResult result);

	boolean sendInvoiceRequest(int id, String uid, String title, long uidInvoice, long uidLabel, double uidPayment, String time, String uidContact, String uidBilling, TextSetting uidCountry, TextSetting uidDetail, ParsedResult result);

	boolean sendBatchQuery(int id, long puid, ArrayList avuid, ParsedResult result);

	boolean sendCreditRequest(int id, String uid, String title, int uidAvatar, long uidCredit, long uidLabel, double uidPayment, DecimalSetting uidDetail, ParsedResult result);

	boolean sendRemoveRequest(int id, long puid, String avuid, ParsedResult result);

	boolean sendShareRequest(int id, long puid, String avuid, String uid, int time, ParsedResult result);

	boolean sendSubscribeRequest(int id, long puid, long avuid, ParsedResult result);

	boolean sendMessageRequest(int id, long puid, long avuid, String uid, String title, String description, long uidAvatar, String uidLabel, TextSetting uidPhone, TextSetting uidStatus, DecimalSetting uidAddress, ParsedResult result);

	boolean sendSearchRequest(int id, String uid, ArrayList title, NumericStringValue description, Date avuid, DecimalSetting uidValue, DecimalSetting layout, TextSetting time, TextSetting expiry, DecimalSetting uidPayment, DecimalSetting uidAvatar, ParsedResult result);
	
	/**
	 * Fourteen String parameters come in a row, followed by two NumericStringValues and a
	 * ValueHolder. Within that run of Strings, only their position tells them apart at compile
	 * time.
	 */
	boolean sendRegistrationRequest(int id, String uid, String title, String description, String puid, String avuid, String uidSetting, String uidPayment, String uidAvatar, String uidCountry, String uidStatus, String uidLabel, String uidPhone, String uidContact, String uidEnclosure, NumericStringValue uidAdministrator, NumericStringValue uidExtended, ValueHolder uidAddress, ParsedResult result);
}
