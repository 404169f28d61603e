/*
 * Wraps the wallet, account and points endpoints as static calls that run through
 * ApiCallHelper.execute. Each request method builds a fresh Retrofit proxy for its call, from
 * either the live configuration or the merchant one given a bearer. It passes the call with a
 * mapper whose return becomes the method's result. Most mappers reject a null body with the
 * default error, pull one string out of a JSON body, or discard the body. Three have side effects:
 * storeAuthResult writes the live account into the UserSession, clearSession erases it, and
 * assignBearers stamps both bearers onto each returned TopUpState.
 */
package app.welvovex;

import android.app.Activity;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiCallHelper;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.ErrorCodeException;
import com.quadatro.viva.model.Identification;
import com.quadatro.viva.model.WelvoVexModel;
import app.wallet.model.TopUpState;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public abstract class WelvoVexApiCalls {
    public static void createWallet(Activity activity, String bearer, WelvoVexModel.CreateWalletRequest request) {
        // The bearer goes into createMerchantRetrofit rather than into the request, which is why
        // the proxy is rebuilt on every call.
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(bearer).create(ApiClient.WelvoVexApi.class);
        ApiCallHelper.execute(activity, api.createWallet(request), WelvoVexApiCalls::discardCreateWalletResult);
    }

    public static void registerMessengerAccount(Activity activity, UserSession session, WelvoVexModel.MessengerAccount account) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        // After the call reaches the mapper the session's live account is cleared. The response
        // body is never read.
        ApiCallHelper.execute(activity, api.registerMessengerAccount(account), r -> WelvoVexApiCalls.clearSession(session, r));
    }

    public static void validateIdentity(Activity activity, WelvoVexModel.IdentityValidation validation) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        ApiCallHelper.execute(activity, api.validateIdentity(validation), WelvoVexApiCalls::discardValidationResult);
    }

    public static boolean hasAccount(Activity activity, String messengerID) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        // alwaysTrue ignores the body, so the mapper never yields false. Whenever execute gets as
        // far as the mapper, the answer is true.
        return ApiCallHelper.execute(activity, api.hasAccount(messengerID, ""), WelvoVexApiCalls::alwaysTrue);
    }

    public static List listTransactions(Activity activity, String bearer, int page) {
        // Unlike getAccountBalance, this uses the live Retrofit and sends the bearer as an
        // argument of the call itself, together with the page number.
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.listTransactions(bearer, page), WelvoVexApiCalls::checkTransactionList);
    }

    public static WelvoVexModel.AccountBalanceResponse getAccountBalance(Activity activity, String bearer, long clientID) {
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(bearer).create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.getAccountBalance(clientID), WelvoVexApiCalls::checkAccountBalanceResponse);
    }

    public static WelvoVexModel.CardNumberResponse getCardNumber(Activity activity, WelvoVexModel.CardNumberRequest request) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.getCardNumber(request), WelvoVexApiCalls::checkCardNumberResponse);
    }

    public static String getPublicAuthCode(Activity activity, Identification scannedCode) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.getPublicAuthCode(scannedCode), WelvoVexApiCalls::parsePublicAuthCode);
    }

    public static void getPointsByScannedTrans(Activity activity, String bearer, WelvoVexModel.GetPointsByScannedTransRequest request) {
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(bearer).create(ApiClient.WelvoVexApi.class);
        ApiCallHelper.execute(activity, api.getPointsByScannedTrans(request), WelvoVexApiCalls::discardPointsResult);
    }

    public static List setPaymentItems(Activity activity, String clientBearer, String merchantBearer, List keys) {
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(merchantBearer).create(ApiClient.WelvoVexApi.class);
        // The merchant bearer configures the Retrofit; assignBearers then copies both bearers onto
        // every returned item.
        return ApiCallHelper.execute(activity, api.setPaymentItems(keys), r -> WelvoVexApiCalls.assignBearers(clientBearer, merchantBearer, r));
    }

    public static List listAccounts(Activity activity, String messengerToken) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.listAccounts(messengerToken), WelvoVexApiCalls::checkAccountList);
    }

    public static List listPoints(Activity activity, String bearer, long clientID) {
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(bearer).create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.listPoints(clientID), WelvoVexApiCalls::checkPointsList);
    }

    public static String getPaymentCode(Activity activity, String bearer, long paymentAmount) {
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(bearer).create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.getPaymentCode(null, paymentAmount), WelvoVexApiCalls::parsePaymentCode);
    }

    public static List listTransfers(Activity activity, String bearer, long liveId, long walletId) {
        // The demo wallet interface comes from a merchant Retrofit created with null. It takes
        // walletId before liveId, the reverse of this method's parameter order.
        ApiClient.WelvoVexApi.DemoWalletApi api = ApiClient.createMerchantRetrofit(null).create(ApiClient.WelvoVexApi.DemoWalletApi.class);
        return ApiCallHelper.execute(activity, api.listTransfers(walletId, liveId), WelvoVexApiCalls::checkTransferList);
    }

    public static List listTransferHistory(Activity activity, String bearer, long liveId, long walletId) {
        ApiClient.WelvoVexApi.DemoWalletApi api = ApiClient.createMerchantRetrofit(null).create(ApiClient.WelvoVexApi.DemoWalletApi.class);
        return ApiCallHelper.execute(activity, api.listTransferHistory(walletId, liveId), WelvoVexApiCalls::checkTransferHistoryList);
    }

    public static void transferWallet(Activity activity, String bearer, long liveId, WelvoVexModel.WalletTransferRequest request) {
        ApiClient.WelvoVexApi.DemoWalletApi api = ApiClient.createMerchantRetrofit(null).create(ApiClient.WelvoVexApi.DemoWalletApi.class);
        ApiCallHelper.execute(activity, api.transferWallet(liveId, request), WelvoVexApiCalls::discardTransferResult);
    }

    public static void updateProfile(Activity activity, String clientBearer, long clientId, WelvoVexModel.ProfileDetails profile) {
        // Here the client bearer, not a merchant one, configures the Retrofit.
        ApiClient.WelvoVexApi api = ApiClient.createMerchantRetrofit(clientBearer).create(ApiClient.WelvoVexApi.class);
        ApiCallHelper.execute(activity, api.updateProfile(clientId, profile), WelvoVexApiCalls::discardUpdateProfileResult);
    }

    public static WelvoVexModel.ReferenceWelvoVexResponse getReferenceWelvoVex(Activity activity, WelvoVexModel.ReferenceWelvoVexRequest request) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        return ApiCallHelper.execute(activity, api.getReferenceWelvoVex(request), WelvoVexApiCalls::checkReferenceWelvoVexResponse);
    }

    public static void addWallet(Activity activity, WelvoVexModel.AddWalletRequest request) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        ApiCallHelper.execute(activity, api.addWallet(request), WelvoVexApiCalls::discardAddWalletResult);
    }

    public static long authenticateLive(Activity activity, UserSession session, WelvoVexModel.MessengerAccount account) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        // Grant type, messenger ID, email and password are sent as separate arguments.
        // storeAuthResult then saves this same account object into the session, and the Long it
        // returns is unboxed to long.
        return ApiCallHelper.execute(activity, api.authenticate(account.grant_type, account.MessengerID, account.Email, account.Password), r -> WelvoVexApiCalls.storeAuthResult(session, account, r));
    }

    public static void requestVerificationCode(Activity activity, String messengerToken) {
        ApiClient.WelvoVexApi api = ApiClient.createLiveRetrofit().create(ApiClient.WelvoVexApi.class);
        // The activity is captured so the mapper can load the error text for a FALSE answer.
        ApiCallHelper.execute(activity, api.requestVerificationCode(messengerToken), r -> WelvoVexApiCalls.checkVerificationCodeResult(activity, r));
    }

    public static Void discardAddWalletResult(Object r) {
        return null;
    }

    public static Void discardUpdateProfileResult(Object r) {
        return null;
    }

    public static WelvoVexModel.ReferenceWelvoVexResponse checkReferenceWelvoVexResponse(Object body) {
        try {
            // Only a null body is rejected; none of the response's fields are checked.
            WelvoVexModel.ReferenceWelvoVexResponse r = (WelvoVexModel.ReferenceWelvoVexResponse) body;
            if (r == null) {
                throw ApiCallHelper.createDefaultError();
            }
            return r;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Void discardValidationResult(Object o) {
        return null;
    }

    /**
     * Returns Boolean.TRUE for any r, null included.
     */
    public static Boolean alwaysTrue(Object r) {
        return Boolean.TRUE;
    }

    public static Void discardCreateWalletResult(Object r) {
        return null;
    }

    public static List checkTransactionList(Object r) {
        try {
            List result = (List) r;
            // A null body raises the default error, but an empty list is returned unchanged, so
            // callers must handle zero items.
            if (result == null)
                throw ApiCallHelper.createDefaultError();
            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static WelvoVexModel.AccountBalanceResponse checkAccountBalanceResponse(Object r) {
        try {
            WelvoVexModel.AccountBalanceResponse response = (WelvoVexModel.AccountBalanceResponse) r;
            // Same rule as the other check mappers: a null body raises the default error, and a
            // body of another type fails on the cast.
            if (response == null)
                throw ApiCallHelper.createDefaultError();
            return response;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static WelvoVexModel.CardNumberResponse checkCardNumberResponse(Object response) {
        try {
            WelvoVexModel.CardNumberResponse r = (WelvoVexModel.CardNumberResponse) response;
            if (r == null)
                throw ApiCallHelper.createDefaultError();
            return r;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static String parsePublicAuthCode(Object response) {
        try {
            ResponseBody r = (ResponseBody) response;
            if (r == null)
                throw ApiCallHelper.createDefaultError();
            // string() reads the whole body as text, and an OkHttp ResponseBody can be consumed
            // only once. An IOException from the read or a JSONException for malformed text is
            // passed on by rethrow.
            JSONObject json = new JSONObject(r.string());
            // getString throws JSONException when the PublicAuthCode key is absent, so a missing
            // code surfaces as an error rather than as null.
            return json.getString("PublicAuthCode");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Void discardPointsResult(Object r) {
        return null;
    }

    public static List assignBearers(String clientBearer, String merchantBearer, Object r) {
        try {
            // The cast is unchecked, so element types are checked only as the loop reads each
            // item; a non-TopUpState element fails there with ClassCastException.
            List<TopUpState> list = (List<TopUpState>) r;
            if (list == null)
                throw ApiCallHelper.createDefaultError();
            // Items are changed in place and the same list is returned. For example, with two
            // items both get clientBearer and bearer set to the two values passed in; an empty
            // list comes back untouched.
            for (TopUpState listItem : list) {
                listItem.clientBearer = clientBearer;
                listItem.bearer = merchantBearer;
            }
            return list;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static List checkAccountList(Object r) {
        try {
            List items = (List) r;
            if (items == null) {
                throw ApiCallHelper.createDefaultError();
            }
            return items;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static List checkPointsList(Object r) {
        try {
            List items = (List) r;
            if (items == null) {
                throw ApiCallHelper.createDefaultError();
            }
            return items;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static String parsePaymentCode(Object response) {
        try {
            ResponseBody r = (ResponseBody) response;
            if (r == null)
                throw ApiCallHelper.createDefaultError();
            JSONObject json = new JSONObject(r.string());
            // As in parsePublicAuthCode, a missing PaymentCode key throws JSONException, which
            // leaves through rethrow.
            return json.getString("PaymentCode");
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static List checkTransferList(Object r) {
        try {
            List response = (List) r;
            if (response == null)
                throw ApiCallHelper.createDefaultError();
            return response;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static List checkTransferHistoryList(Object r) {
        try {
            List response = (List) r;
            if (response == null)
                throw ApiCallHelper.createDefaultError();
            return response;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Void discardTransferResult(Object o) {
        return null;
    }

    public static Long storeAuthResult(UserSession session, WelvoVexModel.MessengerAccount account, Object r) {
        try {
            // The cast and the null check come before any session write, so a null or wrong-typed
            // body leaves the session as it was.
            WelvoVexModel.AuthResponse response = (WelvoVexModel.AuthResponse) r;
            if (response == null)
                throw ApiCallHelper.createDefaultError();
            // These are the three values that clearSession resets: the account, the linked flag
            // and the live ID.
            session.saveMessengerAccount(account);
            session.setLiveLinked(true);
            session.setLiveId(response.getLiveID());
            // The live ID is boxed into the Long that authenticateLive unboxes for its caller.
            return response.getLiveID();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Void checkVerificationCodeResult(Activity activity, Object r) {
        try {
            // == compares references, so only the Boolean.TRUE and Boolean.FALSE instances match.
            // TRUE means success, and the mapper returns null.
            if (r == Boolean.TRUE) {
                return null;
            }
            // FALSE becomes an ErrorCodeException carrying the err_server_129 resource string.
            // Anything else, null included, falls through to the default error.
            if (r == Boolean.FALSE)
                throw new ErrorCodeException(activity.getString(R.string.err_server_129));
            throw ApiCallHelper.createDefaultError();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The result is ignored; the session forgets the live account that storeAuthResult stored
     * whatever the body holds, and keeps the rest.
     */
    public static Void clearSession(UserSession session, Object r) {
        session.saveMessengerAccount(null);
        session.setLiveLinked(false);
        session.setLiveId(null);
        return null;
    }

    // Rethrows any throwable unchecked so callbacks can propagate checked errors.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Always throws its argument itself. The RuntimeException return type only lets callers
        // write throw rethrow(t), so the compiler sees the catch block end.
        throw (T) thrown;
    }
}
