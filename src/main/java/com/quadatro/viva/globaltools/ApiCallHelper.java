package com.quadatro.viva.globaltools;

import android.content.Context;
import android.text.TextUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Utility methods for executing API calls and handling responses.
 */
public abstract class ApiCallHelper {

    /**
     * Callback used to process successful responses.
     */
    public interface ResponseCallback<T> {
        /**
         * Whatever this returns becomes the return value of execute.
         */
        T onSuccess(Object response);
    }

    /**
     * Executes an API call and resolves the response callback.
     *
     * @param context  current context for error message extraction
     * @param apiCall  API call to execute
     * @param callback success callback to process the response object
     * @return callback result
     * @throws ErrorCodeException when the API call fails (undeclared, as the callbacks rethrow it)
     */
    public static <T> T execute(Context context, Call apiCall, ResponseCallback<T> callback) {
        ErrorCodeException errorCodeException;
        Response apiResponse;

        try {
            apiResponse = apiCall.execute();
            // Only HTTP 200 counts as success; any other status, including other 2xx, is parsed as
            // an error.
            if (apiResponse.code() == HttpURLConnection.HTTP_OK) {
                // The callback runs inside the try, so its exceptions are caught and converted
                // below.
                return callback.onSuccess(apiResponse.body());
            }
            errorCodeException = AppUtils.parseErrorResponse(apiResponse);
        } catch (Exception e) {
            e.printStackTrace();
            // An ErrorCodeException is rethrown as is; any other exception is wrapped with a
            // message derived from it.
            if (e instanceof ErrorCodeException) {
                errorCodeException = (ErrorCodeException) e;
            } else {
                errorCodeException = new ErrorCodeException(AppUtils.getErrorMessage(context, e));
            }
        }

        // An empty message is replaced with the generic text, keeping the original code.
        if (TextUtils.isEmpty(errorCodeException.getMessage())) {
            errorCodeException = new ErrorCodeException(errorCodeException.getCode(), context.getString(R.string.err_error_occurred));
        }
        throw ApiCallHelper.<RuntimeException>rethrow(errorCodeException);
    }

    // Throws any throwable unchecked, as the response callbacks of the callers do.
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

    /**
     * Creates a default error for missing or invalid data.
     *
     * @return default error
     */
    public static ErrorCodeException createDefaultError() {
        return new ErrorCodeException(QuadatroApplication.getInstance().getString(R.string.err_error_occurred));
    }

    /**
     * Casts a response to the expected type.
     *
     * @param response     response object
     * @param expectedType expected type
     * @param <T>          expected type
     * @return response cast to expected type
     * @throws ErrorCodeException when response is missing (undeclared)
     */
    public static <T> T castResponse(Object response, Class<T> expectedType) {
        if (response == null) {
            throw ApiCallHelper.<RuntimeException>rethrow(createDefaultError());
        }
        // A wrong type throws the unchecked IllegalArgumentException, not ErrorCodeException.
        if (!expectedType.isInstance(response)) {
            throw new IllegalArgumentException("Response object is not of expected type: " + expectedType.getName());
        }
        return expectedType.cast(response);
    }
}
