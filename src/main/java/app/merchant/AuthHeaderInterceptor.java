/*
 * Adds fixed device and auth headers to every OkHttp request. The token field can be changed
 * through setToken while the interceptor is installed, and each request after that carries the new
 * value.
 */
package app.merchant;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthHeaderInterceptor implements Interceptor {
    public String token;

    public AuthHeaderInterceptor(String token) {
        this.token = token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Header values are read when each request is intercepted, so changes to token or
        // ApiEndpoints.deviceSerial apply to later requests. addHeader appends a header rather
        // than replacing one, so a header already on the request is kept alongside the new one.
        Request.Builder builder = original.newBuilder()
                .addHeader("Authorization", token)
                .addHeader("dType", String.valueOf(2))
                .addHeader("dModel", String.valueOf(17))
                .addHeader("VersionId", String.valueOf(5))
                .addHeader("dSerial", ApiEndpoints.deviceSerial);

        Request request = builder.build();
        return chain.proceed(request);

    }
}
