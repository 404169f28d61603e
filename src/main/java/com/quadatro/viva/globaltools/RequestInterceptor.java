package com.quadatro.viva.globaltools;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the signed-in user's token to every request of the shared OkHttp client. The token can be
 * replaced once the session is refreshed; a request made without a token goes out unchanged.
 */
public class RequestInterceptor implements Interceptor {

	public static final String HEADER_NAME = "Authorization";

	private volatile String token;

	public RequestInterceptor(String token) {
		this.token = token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String current = token;
		if (!TextUtils.isEmpty(current) && request.header(HEADER_NAME) == null) {
			request = request.newBuilder().header(HEADER_NAME, "Bearer " + current).build();
		}
		return chain.proceed(request);
	}
}
