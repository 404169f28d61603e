/*
 * Holds a finished HTTP reply as a status code, the whole body as a string and the headers, built
 * from an OkHttp Response by fromResponse.
 */
package net.jalvovia;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse {
    public String body;
    public int code;
    public Headers headers;

    public HttpResponse(int code, String body, Headers headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    public String getHeader(String name) {
        // Returns the last value for the name, or null when absent.
        return headers.get(name);
    }

    /**
     * string() reads the body fully into memory and closes it.
     */
    public static HttpResponse fromResponse(Response response) throws IOException {
        return new HttpResponse(response.code(),
                response.body() == null ? null : response.body().string(),
                response.headers());
    }
}
