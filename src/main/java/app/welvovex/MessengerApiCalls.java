/*
 * Wraps the messenger endpoints as static calls. Each public request method pairs a call from the
 * shared api proxy with a mapper and passes both to ApiCallHelper.execute, then returns or drops
 * the result. The mappers receive the response as Object. The check mappers cast it and reject a
 * null or incomplete body with ApiCallHelper.createDefaultError(). The to mappers delegate to
 * ApiCallHelper.castResponse, and the discard mappers return null when the body is not needed. Any
 * failure inside a check mapper, including a failed cast, leaves through rethrow unchanged.
 */
package app.welvovex;

import android.content.Context;
import android.text.TextUtils;

import com.quadatro.viva.globaltools.ApiCallHelper;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.MessengerApiModel;

public abstract class MessengerApiCalls {
    /**
     * Created once, when the class initializes, from ApiClient.createLiveRetrofit(), and shared by
     * every request method below, so no per-call bearer or configuration can be applied to it.
     */
    public static final ApiClient.MessengerApi api = ApiClient.createLiveRetrofit().create(ApiClient.MessengerApi.class);

    public static MessengerApiModel.LoginResponse login(Context context, MessengerApiModel.LoginRequest request) {
        // checkLoginResponse is the mapper, so a body without a positive client ID ends as a
        // thrown error rather than a returned response.
        return ApiCallHelper.execute(context, api.login(request), MessengerApiCalls::checkLoginResponse);
    }

    public static void changeStatus(Context context, MessengerApiModel.ChangeStatusRequest request) {
        ApiCallHelper.execute(context, api.changeStatus(request), MessengerApiCalls::discardChangeStatusResult);
    }

    public static void uploadProfilePicture(Context context, MessengerApiModel.UploadProfilePictureRequest request) {
        ApiCallHelper.execute(context, api.uploadProfilePicture(request), MessengerApiCalls::discardUploadResult);
    }

    public static MessengerApiModel.AccountInfoResponse getAccountInfo(Context context, MessengerApiModel.AccountInfoRequest request) {
        return ApiCallHelper.execute(context, api.getAccountInfo(request), MessengerApiCalls::toAccountInfoResponse);
    }

    public static MessengerApiModel.MobileRegistrationResponse registerMobile(Context context, MessengerApiModel.MobileRegistrationRequest request) {
        return ApiCallHelper.execute(context, api.registerMobile(request), MessengerApiCalls::toMobileRegistrationResponse);
    }

    public static MessengerApiModel.MobileVerificationResponse verifyMobile(Context context, MessengerApiModel.MobileVerificationRequest request) {
        return ApiCallHelper.execute(context, api.verifyMobile(request), MessengerApiCalls::toMobileVerificationResponse);
    }

    public static MessengerApiModel.OneTimeTokenResponse getOneTimeToken(Context context, MessengerApiModel.OneTimeTokenRequest request) {
        return ApiCallHelper.execute(context, api.getOneTimeToken(request), MessengerApiCalls::checkOneTimeTokenResponse);
    }

    public static void sendDeviceInfo(Context context, MessengerApiModel.DeviceInfoRequest request) {
        ApiCallHelper.execute(context, api.sendDeviceInfo(request), MessengerApiCalls::discardDeviceInfoResult);
    }

    public static void sendSocialInteraction(Context context, MessengerApiModel.SocialInteractionObjectRequest request) {
        ApiCallHelper.execute(context, api.sendSocialInteraction(request), MessengerApiCalls::discardSocialResult);
    }

    /**
     * Accepts only a non-null response with a positive client ID. For example, a clientID of 0 or
     * -1 raises the default error, while 1 or more returns the same object unchanged.
     */
    public static MessengerApiModel.LoginResponse checkLoginResponse(Object response) {
        try {
            // A body of any other type fails on this cast with ClassCastException, which the catch
            // below passes on as is.
            MessengerApiModel.LoginResponse r = (MessengerApiModel.LoginResponse) response;
            if (r == null || r.getClientID() <= 0)
                throw ApiCallHelper.createDefaultError();
            return r;
        } catch (Throwable t) {
            // rethrow always throws, so this throw never runs itself. It only lets the compiler
            // see that the branch ends, and the original throwable propagates unwrapped.
            throw rethrow(t);
        }
    }

    /**
     * A Void mapper returns null so execute still has a value to hand back; the body is ignored,
     * and the calling method returns nothing.
     */
    public static Void discardChangeStatusResult(Object o) {
        return null;
    }

    public static Void discardUploadResult(Object o) {
        return null;
    }

    public static MessengerApiModel.AccountInfoResponse toAccountInfoResponse(Object response) {
        // Conversion is left to ApiCallHelper.castResponse with the target class; unlike the check
        // mappers, no null or field test is made here.
        return ApiCallHelper.castResponse(response, MessengerApiModel.AccountInfoResponse.class);
    }

    public static MessengerApiModel.MobileRegistrationResponse toMobileRegistrationResponse(Object response) {
        return ApiCallHelper.castResponse(response, MessengerApiModel.MobileRegistrationResponse.class);
    }

    public static MessengerApiModel.MobileVerificationResponse toMobileVerificationResponse(Object response) {
        return ApiCallHelper.castResponse(response, MessengerApiModel.MobileVerificationResponse.class);
    }

    public static MessengerApiModel.OneTimeTokenResponse checkOneTimeTokenResponse(Object o) {
        try {
            MessengerApiModel.OneTimeTokenResponse r = (MessengerApiModel.OneTimeTokenResponse) o;
            // TextUtils.isEmpty treats both a null token and a zero-length one as missing, so
            // either case raises the default error.
            if (r == null || TextUtils.isEmpty(r.getToken()))
                throw ApiCallHelper.createDefaultError();
            return r;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static Void discardDeviceInfoResult(Object o) {
        return null;
    }

    public static Void discardSocialResult(Object o) {
        return null;
    }

    // Rethrows any throwable unchecked so callbacks can propagate checked errors.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime and cannot fail. At each call site T is inferred as
        // an unchecked type, so a checked exception such as IOException passes without a throws
        // clause.
        throw (T) thrown;
    }
}
