/*
 * Wraps each server request in a typed message object, sends it over a SocketClient and, when the
 * reply passes both the frame check and the message's own response check, copies reply fields into
 * holder objects the caller supplies. Each public request method builds one message and hands it
 * to execute, or to one of the two lower-level send methods with a different timeout. When that
 * call returns false, the method returns false and writes no holder. The send methods share the
 * context, host, port and networkType fields set by the constructor, and networkType is folded
 * into every encoded frame. Each send creates its own SocketClient and disconnects it in a finally
 * block. A server-reported error reaches the caller as ServerException, while other failures
 * during sending or reply checking become generic connection-error exceptions.
 */
package app.net2;

import android.content.Context;

import app.net.ServerErrors.ServerException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.DecimalSetting;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;
import com.quadatro.viva.globaltools.ValueHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.protocol.message.AccountInfo;
import app.protocol.message.AccountMessage;
import app.protocol.message.AckMessage;
import app.protocol.message.AmountMessage;
import app.protocol.message.BatchMessage;
import app.protocol.message.BulkMessage;
import app.protocol.message.CatalogMessage;
import app.protocol.message.CodeMessage;
import app.protocol.message.CommentRequest;
import app.protocol.message.ContactMessage;
import app.protocol.message.ContactRecord;
import app.protocol.message.DateMessage;
import app.protocol.message.DeleteRecord;
import app.protocol.message.EntriesResponse;
import app.protocol.message.FileMessage2;
import app.protocol.message.FlagMessage;
import app.protocol.message.GroupMessage;
import app.protocol.message.GroupRecord;
import app.protocol.message.HistoryEntry;
import app.protocol.message.IdList;
import app.protocol.message.IdListMessage;
import app.protocol.message.IdListMessage2;
import app.protocol.message.InvoiceMessage;
import app.protocol.message.ItemListMessage;
import app.protocol.message.LinkMessage;
import app.protocol.message.ListMessage;
import app.protocol.message.LongListMessage;
import app.protocol.message.NameMessage;
import app.protocol.message.NameQuery;
import app.protocol.message.NoteMessage;
import app.protocol.message.NoteRecord;
import app.protocol.message.Order;
import app.protocol.message.OrderList;
import app.protocol.message.OrderMessage;
import app.protocol.message.PingMessage;
import app.protocol.message.PositionMessage;
import app.protocol.message.ProfileRecord;
import app.protocol.message.RateMessage;
import app.protocol.message.ReceiptMessage;
import app.protocol.message.ReferenceMessage;
import app.protocol.message.RefreshMessage;
import app.protocol.message.ReportRequest;
import app.protocol.message.ResponseMessage;
import app.protocol.message.ScheduledMessage;
import app.protocol.message.ScoreRecord;
import app.protocol.message.SessionRequest;
import app.protocol.message.StatementMessage;
import app.protocol.message.StatementMessage2;
import app.protocol.message.StatusMessage;
import app.protocol.message.SummaryMessage;
import app.protocol.message.SummaryRecord;
import app.protocol.message.SyncRequest;
import app.protocol.message.TokenMessage;
import app.protocol.message.TrailerRecord;
import app.protocol.message.Upload;
import app.protocol.message.ValueMessage;
import app.protocol.message.WalletMessage;
import app.protocol.message.ZoneReply;
import com.quadatro.viva.globaltools.TransactionHolder;

/**
 * Keeps no per-request state. The public fields at the bottom are set by the constructor and read
 * on every send, so assigning host or port later redirects the calls that follow.
 */
public class ServerConnector {
    /**
     * First registers a shared SocketClient instance for the same host and port through the static
     * createInstance call, then asks NotificationHelper for the networkType value. Field
     * initializers run before this body, so networkType already holds -1. If getMaxTextLength
     * throws, the empty catch leaves it at -1 and construction still succeeds.
     */
    public ServerConnector(Context context, String host, int portNumIn) {
        this.context = context;
        SocketClient.createInstance(context, host, portNumIn);
        try {
            this.networkType = NotificationHelper.getMaxTextLength(this.context);
        } catch (Exception e2) {
        }
        this.host = host;
        this.port = portNumIn;
    }

    /**
     * Sends a ValueMessage built from the arguments in order and, on success, copies its code into
     * the code holder. Like every wrapper here, it returns false and leaves the holder unchanged
     * when execute returns false, and exceptions from execute propagate to the caller.
     */
    public boolean requestWithDoubles(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long walletId, double amount, long storeId, int type, TextSetting code) throws Exception {
        ValueMessage m = new ValueMessage(deviceHash, sessionKey, appVersion, walletId, amount, storeId, type);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        code.setText(m.getCode());
        return true;
    }

    /**
     * Same pattern with a NameMessage: the six request values go into the message, and the alias
     * read from the reply goes into trackingToken. The token and enable strings are passed through
     * without any check.
     */
    public boolean requestWithStrings(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a4, String token, String enable, TextSetting trackingToken) throws Exception {
        NameMessage m = new NameMessage(deviceHash, sessionKey, appVersion, a4, token, enable);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        trackingToken.setText(m.getAlias());
        return true;
    }

    /**
     * Passes the untyped ArrayList a6 straight into LongListMessage. On success a7 receives
     * getEndValue as a number.
     */
    public boolean requestWithList(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a4, long a5, ArrayList a6, NumericStringValue a7) throws Exception {
        LongListMessage m = new LongListMessage(deviceHash, sessionKey, appVersion, a4, a5, a6);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a7.setNumber(m.getEndValue());
        return true;
    }

    /**
     * The result of execute is returned directly and no reply field is read, so true only means
     * the frame check and the message's response check both passed.
     */
    public boolean sendWithList(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, int presence, String a7, String allContacts, ArrayList accountIds, String a10) throws Exception {
        return execute(new CodeMessage(deviceHash, sessionKey, appVersion, a5, presence, a7, allContacts, accountIds, a10), requestMessageType);
    }

    /**
     * Only a4 to a9 are request values. a10 to a15 are output holders, filled in a fixed order:
     * street, latitude, city, region, postal code and distance.
     */
    public boolean requestBulkUpdate(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a4, int a5, String a6, double a7, ArrayList a8, double a9, TextSetting a10, DecimalSetting a11, TextSetting a12, TextSetting a13, TextSetting a14, DecimalSetting a15) throws Exception {
        ReportRequest m = new ReportRequest(deviceHash, sessionKey, appVersion, a4, a5, a6, a7, a8, a9);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a10.setText(m.getStreet());
        a11.setDecimal(m.getLatitude());
        a12.setText(m.getCity());
        a13.setText(m.getRegion());
        a14.setText(m.getPostal());
        a15.setDecimal(m.getDistance());
        return true;
    }

    /**
     * The caller's credentials and order details go into an OrderMessage. On success the client
     * reference, owner name, tag and fee are copied out, and the fee lands in the DecimalSetting
     * named amount.
     */
    public boolean requestDetailedUpdate(int requestMessageType, String userName, String password, String appVersion, int authType, long productId, int quantity, double price, long accountId, ArrayList basket, String paymentXml, String phoneNumber, String mallKey, TextSetting a13, TextSetting a14, TextSetting a15, DecimalSetting amount) throws Exception {
        OrderMessage m = new OrderMessage(userName, password, appVersion, authType, productId, quantity, price, accountId, basket, paymentXml, phoneNumber, mallKey);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a13.setText(m.getClientRef());
        a14.setText(m.getOwnerName());
        a15.setText(m.getTag());
        amount.setDecimal(m.getFee());
        return true;
    }

    /**
     * Default send path. Delegates to executeWithOptions with a timeout of 20000 and a retry value
     * of -1, so it inherits that method's exception handling, including Crashlytics reporting.
     * Every wrapper except requestWithLongTimeout and requestWithShortTimeout goes through here.
     */
    public final boolean execute(FrameMessage frame, int requestMessageType) throws Exception {
        return executeWithOptions(frame, requestMessageType, 20000, -1);
    }

    /**
     * Alternative send path, used only by requestWithLongTimeout. Unlike executeWithOptions, it
     * builds SocketClient without a retry count, records nothing with Crashlytics and uses a fixed
     * English message instead of the localized string. Encoding happens before the try, so an
     * exception from encodeFrame propagates unchanged and no socket is created.
     */
    public final boolean executeWithTimeout(FrameMessage frame, int requestMessageType, int timeout) throws Exception {
        // Never changes; it is only the false fallback used when checkFrame rejects the reply.
        boolean result = false;
        String requestMessage = frame.encodeFrame(requestMessageType, false, this.networkType);
        TransactionHolder responseMessage = new TransactionHolder();
        ParsedResult errorMessage = new ParsedResult();
        SocketClient socketClient = new SocketClient(this.context, this.host, this.port, timeout);
        try {
            // A failed send ignores whatever text errorMessage collected and always throws the
            // same generic exception. The finally block still disconnects.
            if (!socketClient.sendWithRetry(requestMessage, false, responseMessage, true, errorMessage)) {
                new StringBuilder().append("error 7 host ").append(this.host).append(" : ").append(this.port);
                throw new Exception("Please Check your connection");
            }
            boolean result2;
            try {
                // Two checks run in order. checkFrame validates the raw reply, and only if it
                // passes is the text handed to the message's isValidResponse, which decides the
                // return value. A rejected frame yields false rather than an exception.
                result2 = FrameCodec.checkFrame(responseMessage.getText(), this.context) ? frame.isValidResponse(responseMessage.getText()) : result;
            } catch (ServerException serverException) {
                new StringBuilder().append("error 5 host ").append(this.host).append(" : ").append(this.port);
                throw serverException;
            } catch (Exception e2) {
                // Any other exception from checking the reply becomes the generic connection
                // message, and the original exception is not attached.
                new StringBuilder().append("error 6 host ").append(this.host).append(" : ").append(this.port);
                throw new Exception("Please Check your connection");
            }
            return result2;
        } finally {
            // Runs on every exit, including the exception paths, so each call releases the
            // SocketClient it created.
            socketClient.disconnect();
        }
    }

    /**
     * Main send path, with the timeout and retry value passed on to SocketClient. Failures inside
     * the try all funnel into the outer Throwable catch. A ServerException escapes as is. Anything
     * else, including Errors and the exceptions thrown by the inner branches, is recorded with
     * Crashlytics and replaced by an Exception carrying the localized checkconnectionerror text.
     * Encoding and SocketClient construction sit before the try, so their exceptions bypass this
     * handling.
     */
    public final boolean executeWithOptions(FrameMessage frame, int requestMessageType, int timeout, int maxRetries) throws Exception {
        // Stays false when checkFrame rejects the reply, so a rejected frame returns false without
        // an exception.
        boolean result = false;
        String requestMessage = frame.encodeFrame(requestMessageType, false, this.networkType);
        TransactionHolder responseMessage = new TransactionHolder();
        ParsedResult errorMessage = new ParsedResult();
        SocketClient socketClient = new SocketClient(this.context, this.host, this.port, timeout, maxRetries);
        try {
            // On success the reply text is in responseMessage. The else branch uses whatever text
            // errorMessage holds as its exception message.
            if (socketClient.sendWithRetry(requestMessage, false, responseMessage, true, errorMessage)) {
                try {
                    if (FrameCodec.checkFrame(responseMessage.getText(), this.context)) {
                        // isValidResponse is called on the caller's message object, which is why
                        // the wrappers read reply fields from that same object after a true
                        // result.
                        result = frame.isValidResponse(responseMessage.getText());
                    }
                } catch (ServerException serverException) {
                    new StringBuilder().append("error 1 host ").append(this.host).append(" : ").append(this.port);
                    // Rethrown here and again by the outer catch, so a server error reaches the
                    // caller with its type intact and is not sent to Crashlytics.
                    throw serverException;
                } catch (Exception e) {
                    new StringBuilder().append("error 2 host ").append(this.host).append(" : ").append(this.port);
                    // This message never reaches the caller: the outer catch intercepts it and
                    // replaces it with the localized connection error.
                    throw new Exception("Please Check your connection");
                }
            } else {
                new StringBuilder().append("error 3 host ").append(this.host).append(" : ").append(this.port);
                // Also intercepted by the outer catch, so the errorMessage text appears only in
                // the recorded exception, not in what the caller receives.
                throw new Exception(errorMessage.getText());
            }
        } catch (Throwable e2) {
            new StringBuilder().append("error 4 host ").append(this.host).append(" : ").append(this.port);
            // Checked first, so server errors skip reporting and keep their type.
            if (e2 instanceof ServerException) {
                throw e2;
            }
            // Every non-server failure is reported to Crashlytics before it is replaced. That
            // includes ordinary send failures, not only unexpected errors.
            FirebaseCrashlytics.getInstance().recordException(e2);
            // Example: a send that fails throws Exception with the errorMessage text, lands here
            // and is recorded. The caller then receives an Exception whose message is the
            // checkconnectionerror string resource.
            throw new Exception(this.context.getString(R.string.checkconnectionerror));
        } finally {
            socketClient.disconnect();
        }
        // Reached only when no exception was thrown. True requires both a passing frame check and
        // isValidResponse returning true.
        return result;
    }

    /**
     * NameQuery wrapper: walletId, item and storeId go out, and the reply code is written to code
     * only when execute returns true.
     */
    public boolean requestWithTimestamp(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long walletId, String item, long storeId, TextSetting code) throws Exception {
        NameQuery m = new NameQuery(deviceHash, sessionKey, appVersion, walletId, item, storeId);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        code.setText(m.getCode());
        return true;
    }

    /**
     * Sends two ids and a text through CommentRequest and returns the reply comment in a8.
     */
    public boolean requestWithRange(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, String a7, TextSetting a8) throws Exception {
        CommentRequest m = new CommentRequest(deviceHash, sessionKey, appVersion, a5, a6, a7);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a8.setText(m.getComment());
        return true;
    }

    /**
     * Builds a PositionMessage from a2, a3, appVersion, type, walletId and pin. On success it
     * writes the minimum bid, maximum bid, zone, region and entries object into the five holders,
     * in that order.
     */
    public boolean requestWithCallbacks(int requestMessageType, String a2, String a3, String appVersion, int type, long walletId, String pin, DecimalSetting a8, DecimalSetting a9, TextSetting a10, TextSetting a11, ValueHolder a12) throws Exception {
        PositionMessage m = new PositionMessage(a2, a3, appVersion, type, walletId, pin);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a8.setDecimal(m.getMinBid());
        a9.setDecimal(m.getMaxBid());
        a10.setText(m.getZone());
        a11.setText(m.getRegion());
        a12.setValue(m.getEntries());
        return true;
    }

    /**
     * Sends the pair a5, a6 as an IdList and stores whatever getIds returns in a7.
     */
    public boolean requestWithInterval(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, ValueHolder a7) throws Exception {
        IdList m = new IdList(deviceHash, sessionKey, appVersion, a5, a6);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a7.setValue(m.getIds());
        return true;
    }

    /**
     * The only wrapper using executeWithTimeout, with a timeout of 60000. Under that method's
     * handling, send and reply-check failures produce the plain "Please Check your connection"
     * message and are not reported to Crashlytics. On success neighbours receives the places
     * value.
     */
    public boolean requestWithLongTimeout(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, String latitude, String longitude, ValueHolder neighbours) throws Exception {
        OrderList m = new OrderList(deviceHash, sessionKey, appVersion, a5, latitude, longitude);
        if (!executeWithTimeout(m, requestMessageType, 60000)) {
            return false;
        }
        neighbours.setValue(m.getPlaces());
        return true;
    }

    /**
     * resultCode receives the state before any other holder. For states other than 0, 2 and 3,
     * only resultCode is written and the call still returns true.
     */
    public boolean requestWithStatusBranch(int requestMessageType, String deviceHash, String sessionKey, String appVersion, int a5, String contactNumber, String note, IntCounter resultCode, NumericStringValue invitationId, NumericStringValue contactId, TextSetting accountKey, TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName, TextSetting pin) throws Exception {
        ProfileRecord m = new ProfileRecord(deviceHash, sessionKey, appVersion, a5, contactNumber, note);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        // The state is stored first and then read back through getValueAsInt to pick the branch,
        // so a caller that gets true must inspect resultCode to know which holders were written.
        // Example: state 2 leaves invitationId untouched and fills contactId through pin, while
        // state 0 fills invitationId only.
        resultCode.setValue(m.getState());
        // state 2 fills the detailed fields; states 0 and 3 fill only the first number
        switch (resultCode.getValueAsInt()) {
            case 0:
            case 3:
                invitationId.setNumber(m.getInvitationId());
                return true;
            case 2:
                contactId.setNumber(m.getAccountId());
                accountKey.setText(m.getAccountKey());
                identifier.setText(m.getIdentifier());
                accountName.setText(m.getAccountName());
                personalMessage.setText(m.getPersonalMessage());
                relationStatus.setValue(m.getRelationStatus());
                quadatroId.setNumber(m.getQuadatroId());
                displayName.setText(m.getDisplayName());
                pin.setText(m.getPin());
                return true;
            default:
                return true;
        }
    }

    /**
     * Detail holders accountId to pin are filled only when accept is exactly "T". Any other value
     * sends the request and leaves them untouched.
     */
    public boolean requestConditional(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long invitationId, String accept, NumericStringValue accountId, TextSetting accountKey, TextSetting identifier, TextSetting accountName, TextSetting personalMessage, IntCounter relationStatus, NumericStringValue quadatroId, TextSetting displayName, TextSetting pin) throws Exception {
        // The accept string is sent in the GroupRecord as given. The comparison below only decides
        // which holders are written afterwards.
        GroupRecord m = new GroupRecord(deviceHash, sessionKey, appVersion, invitationId, accept);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        // Runs after the request has been sent, so a null accept throws NullPointerException even
        // though the server already handled the call.
        if (accept.equals("T")) {
            accountId.setNumber(m.getAccountId());
            accountKey.setText(m.getAccountKey());
            identifier.setText(m.getIdentifier());
            accountName.setText(m.getAccountName());
            personalMessage.setText(m.getPersonalMessage());
            relationStatus.setValue(m.getRelationStatus());
            quadatroId.setNumber(m.getQuadatroId());
            displayName.setText(m.getDisplayName());
            pin.setText(m.getPin());
        }
        return true;
    }

    /**
     * DeleteRecord wrapper with a single id. It returns execute's result and reads nothing from
     * the reply.
     */
    public boolean requestBasic(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5) throws Exception {
        return execute(new DeleteRecord(deviceHash, sessionKey, appVersion, a5), requestMessageType);
    }

    /**
     * Sends a TrailerRecord built from appVersion alone; no device hash or session key is
     * included.
     */
    public boolean requestTrailer(int requestMessageType, String appVersion) throws Exception {
        return execute(new TrailerRecord(appVersion), requestMessageType);
    }

    /**
     * NoteRecord carries the id, the latitude and longitude as strings, and countryId. Nothing is
     * read back.
     */
    public boolean requestWithCode(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, String latitude, String longitude, int countryId) throws Exception {
        return execute(new NoteRecord(deviceHash, sessionKey, appVersion, a5, latitude, longitude, countryId), requestMessageType);
    }

    /**
     * On success only getTransactionNumber is copied out, into transactionNumber.
     */
    public boolean requestWithSessionInfo(int requestMessageType, String deviceHash, String sessionKey, String appVersion, String program, long walletId, long campaignId, String a8, long a9, String contactData, String items, String isPublic, TextSetting transactionNumber) throws Exception {
        ResponseMessage m = new ResponseMessage(deviceHash, sessionKey, appVersion, program, walletId, campaignId, a8, a9, contactData, items, isPublic);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        transactionNumber.setText(m.getTransactionNumber());
        return true;
    }

    /**
     * memberCount and memberIds are passed separately, and this method does not compare the count
     * with the list size.
     */
    public boolean requestWithItems(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long id, long groupId, String invite, int memberCount, ArrayList memberIds) throws Exception {
        return execute(new IdListMessage(deviceHash, sessionKey, appVersion, id, groupId, invite, memberCount, memberIds), requestMessageType);
    }

    /**
     * Sends the group action through ItemListMessage. On success memberCount is written before
     * members, both taken from the same reply.
     */
    public boolean requestWithResultCode(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long groupId, String action, String a8, IntCounter memberCount, ValueHolder members) throws Exception {
        ItemListMessage m = new ItemListMessage(deviceHash, sessionKey, appVersion, a5, groupId, action, a8);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        memberCount.setValue(m.getMemberCount());
        members.setValue(m.getMembers());
        return true;
    }

    /**
     * GroupMessage receives 0 and null for its last two constructor arguments in this path. On
     * success a11 receives getResponses.
     */
    public boolean requestWithMap(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, int sendMode, HashMap recipients, String a8, String a9, ArrayList messages, ValueHolder a11) throws Exception {
        GroupMessage m = new GroupMessage(deviceHash, sessionKey, appVersion, a5, sendMode, recipients, a8, a9, messages, 0, null);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a11.setValue(m.getResponses());
        return true;
    }

    /**
     * AckMessage wrapper whose reply yields three values: the transaction number, the reference
     * number (written to paymentReference) and the amount.
     */
    public boolean requestWithMetadata(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long walletId, long campaignId, String paymentXml, String a8, String contactData, long a10, String isPublic, TextSetting transactionNumber, TextSetting paymentReference, DecimalSetting amount) throws Exception {
        AckMessage m = new AckMessage(deviceHash, sessionKey, appVersion, walletId, campaignId, paymentXml, a8, contactData, a10, isPublic);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        transactionNumber.setText(m.getTransactionNumber());
        paymentReference.setText(m.getReferenceNumber());
        amount.setDecimal(m.getAmount());
        return true;
    }

    /**
     * PingMessage with two ids; the boolean result is the only outcome.
     */
    public boolean requestWithPeriod(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6) throws Exception {
        return execute(new PingMessage(deviceHash, sessionKey, appVersion, a5, a6), requestMessageType);
    }

    /**
     * TokenMessage wrapper; a8 receives the token from the reply.
     */
    public boolean requestWithFlag(int requestMessageType, String deviceHash, String sessionKey, String appVersion, int a5, long a6, String a7, TextSetting a8) throws Exception {
        TokenMessage m = new TokenMessage(deviceHash, sessionKey, appVersion, a5, a6, a7);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a8.setText(m.getToken());
        return true;
    }

    /**
     * The caller's scheduledDate and recipient map go into a BatchMessage. On success scheduleId
     * gets the schedule id and a13 gets the attributes object. requestWithMap sends similar
     * recipients and messages without a date.
     */
    public boolean requestWithDate(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, Date scheduledDate, int sendMode, HashMap recipients, String a9, String a10, ArrayList messages, NumericStringValue scheduleId, ValueHolder a13) throws Exception {
        BatchMessage m = new BatchMessage(deviceHash, sessionKey, appVersion, a5, scheduledDate, sendMode, recipients, a9, a10, messages);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        scheduleId.setNumber(m.getScheduleId());
        a13.setValue(m.getAttributes());
        return true;
    }

    /**
     * Sends two ids and a string as FileMessage2; no reply field is read.
     */
    public boolean requestWithRange2(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, String a7) throws Exception {
        return execute(new FileMessage2(deviceHash, sessionKey, appVersion, a5, a6, a7), requestMessageType);
    }

    /**
     * WalletMessage carries the partner id, wallet type, card number and pin. On success walletId
     * receives getWallet through a ValueHolder rather than as a number.
     */
    public boolean requestWithTypeAndText(int requestMessageType, String user, String password, String appVersion, long partnerId, int walletType, String cardNumber, String pin, ValueHolder walletId) throws Exception {
        WalletMessage m = new WalletMessage(user, password, appVersion, partnerId, walletType, cardNumber, pin);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        walletId.setValue(m.getWallet());
        return true;
    }

    /**
     * ListMessage over the pair a5, a6; the items from the reply go into a7.
     */
    public boolean requestWithPair(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, ValueHolder a7) throws Exception {
        ListMessage m = new ListMessage(deviceHash, sessionKey, appVersion, a5, a6);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a7.setValue(m.getItems());
        return true;
    }

    /**
     * CatalogMessage wrapper: a8 is passed through as an untyped list and a9 as a string. On
     * success subtotal, tax and total go to a10, a11 and a12, and the lines object goes to a13.
     */
    public boolean requestWithBatch(int requestMessageType, String a2, String a3, String appVersion, int a5, long a6, long a7, ArrayList a8, String a9, DecimalSetting a10, DecimalSetting a11, DecimalSetting a12, ValueHolder a13) throws Exception {
        CatalogMessage m = new CatalogMessage(a2, a3, appVersion, a5, a6, a7, a8, a9);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a10.setDecimal(m.getSubtotal());
        a11.setDecimal(m.getTax());
        a12.setDecimal(m.getTotal());
        a13.setValue(m.getLines());
        return true;
    }

    /**
     * Sends a5 and a6 in a SummaryMessage and returns the reason from the reply through a7.
     */
    public boolean requestWithLabel(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, String a6, TextSetting a7) throws Exception {
        SummaryMessage m = new SummaryMessage(deviceHash, sessionKey, appVersion, a5, a6);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a7.setText(m.getReason());
        return true;
    }

    /**
     * StatusMessage wrapper with two ids and no reply fields.
     */
    public boolean requestWithWindow(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6) throws Exception {
        return execute(new StatusMessage(deviceHash, sessionKey, appVersion, a5, a6), requestMessageType);
    }

    /**
     * LinkMessage wrapper: two ids plus a text, with the result as the only outcome.
     */
    public boolean requestWithWindowAndText(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, String a7) throws Exception {
        return execute(new LinkMessage(deviceHash, sessionKey, appVersion, a5, a6, a7), requestMessageType);
    }

    /**
     * ReceiptMessage carries contactId and an int status; the label from the reply is written to
     * reply.
     */
    public boolean requestWithCount(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long contactId, int status, TextSetting reply) throws Exception {
        ReceiptMessage m = new ReceiptMessage(deviceHash, sessionKey, appVersion, a5, contactId, status);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        reply.setText(m.getLabel());
        return true;
    }

    /**
     * HistoryEntry wrapper taking userName and password in the leading slots. On success four
     * values are copied out: request reference, transaction id, label and amount.
     */
    public boolean requestWithFullDetails(int requestMessageType, String userName, String password, String appVersion, int authType, long productId, long accountId, ArrayList a8, String paymentXml, String phoneNumber, TextSetting reference, TextSetting transactionId, TextSetting a13, DecimalSetting amount) throws Exception {
        HistoryEntry m = new HistoryEntry(userName, password, appVersion, authType, productId, accountId, a8, paymentXml, phoneNumber);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        reference.setText(m.getRequestReference());
        transactionId.setText(m.getTransactionId());
        a13.setText(m.getLabel());
        amount.setDecimal(m.getAmount());
        return true;
    }

    /**
     * AccountMessage asks about accountId. Presence passes through an int cast before it is
     * stored, statusText gets the text and lastMessageTime gets the status date.
     */
    public boolean requestWithCallbacksAndTimes(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a4, long accountId, IntCounter presence, TextSetting statusText, NumericStringValue lastMessageTime) throws Exception {
        AccountMessage m = new AccountMessage(deviceHash, sessionKey, appVersion, a4, accountId);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        presence.setValue((int) m.getPresence());
        statusText.setText(m.getStatusText());
        lastMessageTime.setNumber(m.getStatusDate());
        return true;
    }

    /**
     * All request fields are forwarded to BulkMessage in parameter order. After success walletId
     * takes getFirstValue, verificationId takes getSecondValue and a20 takes the codes object.
     */
    public boolean requestWithManyFields(int requestMessageType, String deviceHash, String sessionKey, String appVersion, String firstName, String lastName, String email, String mobile, String countryId, String a9, String a10, String a11, String password, String partnerCode, String a14, String pin, String a16, String gender, NumericStringValue walletId, NumericStringValue verificationId, ValueHolder a20) throws Exception {
        BulkMessage m = new BulkMessage(deviceHash, sessionKey, appVersion, firstName, lastName, email, mobile, countryId, a9, a10, a11, password, partnerCode, a14, pin, a16, gender);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        walletId.setNumber(m.getFirstValue());
        verificationId.setNumber(m.getSecondValue());
        a20.setValue(m.getCodes());
        return true;
    }

    /**
     * The only wrapper calling executeWithOptions directly, with a timeout of 15000 and a retry
     * value of 2 instead of execute's 20000 and -1. Error handling is otherwise the same as
     * execute. On success a5 receives getHolder.
     */
    public boolean requestWithShortTimeout(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a4, TextSetting a5) throws Exception {
        RefreshMessage m = new RefreshMessage(deviceHash, sessionKey, appVersion, a4);
        if (!executeWithOptions(m, requestMessageType, 15000, 2)) {
            return false;
        }
        a5.setText(m.getHolder());
        return true;
    }

    /**
     * ReferenceMessage wrapper: one id and one string, with the result as the only outcome.
     */
    public boolean requestWithNote(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, String a6) throws Exception {
        return execute(new ReferenceMessage(deviceHash, sessionKey, appVersion, a5, a6), requestMessageType);
    }

    /**
     * FlagMessage takes the block and reported flags, the affected account ids and a reason.
     * Nothing is read back.
     */
    public boolean requestWithFlags(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, boolean block, ArrayList accountIds, boolean reported, String reason) throws Exception {
        return execute(new FlagMessage(deviceHash, sessionKey, appVersion, a5, block, accountIds, reported, reason), requestMessageType);
    }

    /**
     * Sends amount together with the source and target wallet ids. On success the first reply
     * value becomes the transaction number and the second the ticket number.
     */
    public boolean requestWithAmount(int requestMessageType, String user, String a3, String appVersion, long sourceWalletId, long targetWalletId, double amount, String a8, String languageCode, String mobileNumberXml, TextSetting transactionNumber, TextSetting ticketNumber) throws Exception {
        ContactMessage m = new ContactMessage(user, a3, appVersion, sourceWalletId, targetWalletId, amount, a8, languageCode, mobileNumberXml);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        transactionNumber.setText(m.getFirstValue());
        ticketNumber.setText(m.getSecondValue());
        return true;
    }

    /**
     * recipientCount and recipientIds are both sent as given to IdListMessage2, with no check that
     * they agree.
     */
    public boolean requestWithIds(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, int recipientCount, ArrayList recipientIds) throws Exception {
        return execute(new IdListMessage2(deviceHash, sessionKey, appVersion, a5, recipientCount, recipientIds), requestMessageType);
    }

    /**
     * SessionRequest is built from a2 alone, without appVersion. On success a3 receives getUserId.
     */
    public boolean requestByCode(int requestMessageType, String a2, TextSetting a3) throws Exception {
        SessionRequest m = new SessionRequest(a2);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a3.setText(m.getUserId());
        return true;
    }

    /**
     * StatementMessage2 wrapper with two lists and a payment mode. Seven values come back: the
     * account number into a10, then transaction id, amount, fee, discount, tax and total into the
     * remaining holders.
     */
    public boolean requestWithLists(int requestMessageType, String userName, String password, String appVersion, int a5, ArrayList items, ArrayList extraItems, long a8, int paymentMode, NumericStringValue a10, TextSetting transactionId, DecimalSetting amount, DecimalSetting fee, DecimalSetting discount, DecimalSetting tax, DecimalSetting total) throws Exception {
        StatementMessage2 m = new StatementMessage2(userName, password, appVersion, a5, items, extraItems, a8, paymentMode);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a10.setNumber(m.getAccountNo());
        transactionId.setText(m.getTransactionId());
        amount.setDecimal(m.getAmount());
        fee.setDecimal(m.getFee());
        discount.setDecimal(m.getDiscount());
        tax.setDecimal(m.getTax());
        total.setDecimal(m.getTotal());
        return true;
    }

    /**
     * Order wrapper. On success reference, amount and paymentIds are written, then getFee goes
     * into couponAmount, and rate, discount, tax and total go into a16 to a19.
     */
    public boolean requestWithAllFields(int requestMessageType, String userName, String password, String appVersion, int a5, long accountId, String orderXml, String specsXml, String couponCode, String paymentXml, long addressId, TextSetting reference, DecimalSetting amount, ValueHolder paymentIds, DecimalSetting couponAmount, DecimalSetting a16, DecimalSetting a17, DecimalSetting a18, DecimalSetting a19) throws Exception {
        Order m = new Order(userName, password, appVersion, a5, accountId, orderXml, specsXml, couponCode, paymentXml, addressId);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        reference.setText(m.getOrderReference());
        amount.setDecimal(m.getAmount());
        paymentIds.setValue(m.getPaymentIds());
        couponAmount.setDecimal(m.getFee());
        a16.setDecimal(m.getRate());
        a17.setDecimal(m.getDiscount());
        a18.setDecimal(m.getTax());
        a19.setDecimal(m.getTotal());
        return true;
    }

    /**
     * Forwards a2, a3, a4, a5 and a6 to SyncRequest in order and returns only the result.
     */
    public boolean requestWithText(int requestMessageType, String a2, String a3, String a4, long a5, String a6) throws Exception {
        return execute(new SyncRequest(a2, a3, a4, a5, a6), requestMessageType);
    }

    /**
     * EntriesResponse wrapper sending the list a6, with the result as the only outcome.
     */
    public boolean requestWithItemList(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, ArrayList a6) throws Exception {
        return execute(new EntriesResponse(deviceHash, sessionKey, appVersion, a5, a6), requestMessageType);
    }

    /**
     * ZoneReply carries a boolean a6; on success a7 receives the zones object.
     */
    public boolean requestWithToggle(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, boolean a6, ValueHolder a7) throws Exception {
        ZoneReply m = new ZoneReply(deviceHash, sessionKey, appVersion, a5, a6);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a7.setValue(m.getZones());
        return true;
    }

    /**
     * createdGroupId is an output and is skipped when building the message. isPublic is passed to
     * Upload after the byte array, out of parameter order.
     */
    public boolean requestWithBytes(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long accountId, String action, long groupId, String groupName, String description, byte[] picture, NumericStringValue createdGroupId, String isPublic) throws Exception {
        Upload m = new Upload(deviceHash, sessionKey, appVersion, accountId, action, groupId, groupName, description, picture, isPublic);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        createdGroupId.setNumber(m.getCreatedGroupId());
        return true;
    }

    /**
     * AccountInfo wrapper: programCode and memberId go out, and the token, expiry number, mobile
     * and email come back into a9 to a12.
     */
    public boolean requestWithPayload(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, String programCode, String memberId, TextSetting a9, NumericStringValue a10, TextSetting a11, TextSetting a12) throws Exception {
        AccountInfo m = new AccountInfo(deviceHash, sessionKey, appVersion, a5, a6, programCode, memberId);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a9.setText(m.getToken());
        a10.setNumber(m.getExpires());
        a11.setText(m.getMobile());
        a12.setText(m.getEmail());
        return true;
    }

    /**
     * ContactRecord gets all fourteen request values in parameter order; no reply field is read.
     */
    public boolean requestWithDetails(int requestMessageType, String userName, String password, String appVersion, int version, long userId, String action, long addressId, long ownerId, String caption, String recipientName, String email, String phone, String countryId, String address) throws Exception {
        return execute(new ContactRecord(userName, password, appVersion, version, userId, action, addressId, ownerId, caption, recipientName, email, phone, countryId, address), requestMessageType);
    }

    /**
     * SummaryRecord carries a float rating and a comment for ratedAccountId, with the result as
     * the only outcome.
     */
    public boolean requestWithFloat(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long kind, long ratedAccountId, float rating, String comment) throws Exception {
        return execute(new SummaryRecord(deviceHash, sessionKey, appVersion, a5, kind, ratedAccountId, rating, comment), requestMessageType);
    }

    /**
     * ScoreRecord wrapper in which walletId is a String. On success balance receives getBalance.
     */
    public boolean requestWithSummary(int requestMessageType, String accountKey, String accountSecret, String appVersion, int a5, String voucherPin, String walletId, DecimalSetting balance) throws Exception {
        ScoreRecord m = new ScoreRecord(accountKey, accountSecret, appVersion, a5, voucherPin, walletId);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        balance.setDecimal(m.getBalance());
        return true;
    }

    /**
     * a11 is an output and is skipped when building ScheduledMessage, so a12, a13 and a14 follow
     * a10 in the constructor call. On success a11 receives getReference.
     */
    public boolean requestWithAttachment(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, long a6, long a7, int a8, String a9, byte[] a10, NumericStringValue a11, long a12, String a13, int a14) throws Exception {
        ScheduledMessage m = new ScheduledMessage(deviceHash, sessionKey, appVersion, a5, a6, a7, a8, a9, a10, a12, a13, a14);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a11.setNumber(m.getReference());
        return true;
    }

    /**
     * Only a5 and a6 are sent. a7 to a14 are outputs, and a8 is a caller-owned Date updated in
     * place through setTime; a null created date in the reply throws after the request succeeded
     * and after a7 was written. a9 receives the maximum amount, written last, and a10 the minimum.
     */
    public boolean requestWithDateRange(int requestMessageType, String deviceHash, String sessionKey, String appVersion, String a5, ArrayList a6, NumericStringValue a7, Date a8, DecimalSetting a9, DecimalSetting a10, TextSetting a11, TextSetting a12, DecimalSetting a13, DecimalSetting a14) throws Exception {
        StatementMessage m = new StatementMessage(deviceHash, sessionKey, appVersion, a5, a6);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a7.setNumber(m.getSequence());
        a8.setTime(m.getCreatedDate().getTime());
        a10.setDecimal(m.getMinAmount());
        a11.setText(m.getLabel());
        a12.setText(m.getReference());
        a13.setDecimal(m.getMinRate());
        a14.setDecimal(m.getMaxRate());
        a9.setDecimal(m.getMaxAmount());
        return true;
    }

    /**
     * AmountMessage wrapper with two doubles. The label, minimum and maximum values from the reply
     * go to a11, a12 and a13.
     */
    public boolean requestWithRates(int requestMessageType, String a2, String a3, String appVersion, int a5, long a6, long a7, long a8, double a9, double a10, TextSetting a11, DecimalSetting a12, DecimalSetting a13) throws Exception {
        AmountMessage m = new AmountMessage(a2, a3, appVersion, a5, a6, a7, a8, a9, a10);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a11.setText(m.getLabel());
        a12.setDecimal(m.getMinValue());
        a13.setDecimal(m.getMaxValue());
        return true;
    }

    /**
     * RateMessage carries the double a8; the amount from the reply is written to a9.
     */
    public boolean requestWithRate(int requestMessageType, String a2, String a3, String appVersion, int a5, long a6, long a7, double a8, DecimalSetting a9) throws Exception {
        RateMessage m = new RateMessage(a2, a3, appVersion, a5, a6, a7, a8);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a9.setDecimal(m.getAmount());
        return true;
    }

    /**
     * Only userName to a4 are request inputs. Every later parameter is an output holder, and a17 is a
     * caller-owned Date updated in place.
     */
    public boolean requestWithProfile(int requestMessageType, String userName, String password, String appVersion, String a4, TextSetting a5, NumericStringValue a6, TextSetting a7, DecimalSetting a8, DecimalSetting a9, DecimalSetting a10, DecimalSetting a11, TextSetting a12, TextSetting a13, DecimalSetting a14, DecimalSetting a15, DecimalSetting a16, Date a17, TextSetting a18, TextSetting a19, DecimalSetting a20, TextSetting a21, TextSetting a22, ValueHolder a23) throws Exception {
        InvoiceMessage m = new InvoiceMessage(userName, password, appVersion, a4);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        a5.setText(m.getChatType());
        a18.setText(m.getCode());
        a6.setNumber(m.getSequence());
        a8.setDecimal(m.getTotal());
        a19.setText(m.getLabel());
        a7.setText(m.getCustomer());
        a14.setDecimal(m.getAmount());
        a11.setDecimal(m.getDiscount());
        a16.setDecimal(m.getWeight());
        a15.setDecimal(m.getFee());
        a20.setDecimal(m.getRate());
        a21.setText(m.getMediaText());
        a22.setText(m.getDateText());
        a13.setText(m.getNote());
        a12.setText(m.getReference());
        // setTime changes the caller's Date object itself. A null parsed date throws here, after
        // all the holders above have already been written.
        a17.setTime(m.getParsedDate().getTime());
        a23.setValue(m.getItems());
        return true;
    }

    /**
     * DateMessage is built from transactionId and paymentMode. On success the caller's date and
     * three decimals are filled.
     */
    public boolean requestWithSchedule(int requestMessageType, String userName, String password, String appVersion, int a5, String transactionId, int paymentMode, Date date, DecimalSetting amount, DecimalSetting fee, DecimalSetting balance) throws Exception {
        DateMessage m = new DateMessage(userName, password, appVersion, a5, transactionId, paymentMode);
        if (!execute(m, requestMessageType)) {
            return false;
        }
        // date is updated in place. A missing timestamp in the reply throws after the request
        // succeeded.
        date.setTime(m.getTimestamp().getTime());
        amount.setDecimal(m.getAmount());
        fee.setDecimal(m.getFee());
        balance.setDecimal(m.getBalance());
        return true;
    }

    /**
     * NoteMessage wrapper: one id and one string, with the result as the only outcome.
     */
    public boolean requestWithNotice(int requestMessageType, String deviceHash, String sessionKey, String appVersion, long a5, String a6) throws Exception {
        return execute(new NoteMessage(deviceHash, sessionKey, appVersion, a5, a6), requestMessageType);
    }

    /**
     * Used for string resources in error messages, for the NotificationHelper lookup and for each
     * SocketClient.
     */
    public Context context;
    public String host;
    /**
     * Stays -1 if the constructor's lookup throws, and is passed to every encodeFrame call.
     */
    public int networkType = -1;
    public int port;
}
