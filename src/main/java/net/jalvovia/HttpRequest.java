/*
 * Describes one HTTP call through OkHttp. A caller constructs it with a method, URL and query
 * parameters, then chains headers and optional multipart form fields or files onto it. execute
 * converts all of this into an OkHttp Request in buildRequest, runs it synchronously on the shared
 * client and wraps the reply as an HttpResponse. The multipart body is created lazily on the first
 * form field; without one the request carries no body.
 */
package net.jalvovia;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {
    /**
     * One client shared by all requests; the 10 second call timeout bounds the whole call,
     * including reading the response.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient()
            .newBuilder()
            .callTimeout(10000, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Null until a form field or file is added, which is what makes buildRequest send no body.
     */
    public MultipartBody.Builder multipartBuilder = null;
    public final String url;
    public final HttpMethod method;
    /**
     * Raw maps whose keys and values are cast to String in buildRequest, so any other type throws
     * ClassCastException there.
     */
    public final Map queryParams;
    public final Map headers;

    public HttpRequest(HttpMethod method, String url, Map queryParams) {
        this.method = method;
        this.url = url;
        this.queryParams = queryParams;
        headers = new HashMap ();
    }

    public final Request buildRequest () {
        Request.Builder builder = new Request.Builder()
                .cacheControl(new CacheControl.Builder()
                        .noCache()
                        .build());

        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, so
        // the url must be one.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url)
                .newBuilder();

        Iterator iterator = queryParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Added as already encoded, so parameter values must be percent-encoded by the caller.
            urlBuilder.addEncodedQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }

        builder.url(urlBuilder.build());

        iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            builder.header((String) entry.getKey(), (String) entry.getValue());
        }

        RequestBody requestBody = multipartBuilder == null
                ? null
                : multipartBuilder.build();
        // OkHttp rejects a body on GET or HEAD and requires one for POST, PUT and PATCH. The
        // method must therefore match whether form fields were added.
        builder.method(method.name(), requestBody);

        return builder.build();
    }

    /**
     * Blocks the calling thread until the response arrives or the call times out.
     */
    public HttpResponse execute () throws IOException {
        Request request = buildRequest();
        Response response = CLIENT
                .newCall(request)
                .execute();
        return HttpResponse.fromResponse(response);
    }

    public final MultipartBody.Builder getMultipartBuilder () {
        if (multipartBuilder == null) {
            // FORM gives multipart/form-data.
            multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }

        return multipartBuilder;
    }

    public HttpRequest addHeader (String field, String value) {
        headers.put(field, value);
        return this;
    }

    public HttpRequest addHeaderEntry (Map.Entry entry) {
        return addHeader((String) entry.getKey(), (String) entry.getValue());
    }

    public String getMethodName () {
        return method.name();
    }

    public HttpRequest addFormField (String key, String value) {
        multipartBuilder = getMultipartBuilder().addFormDataPart(key, value);
        return this;
    }

    public HttpRequest addFormFile (String paramName, String fileName, String mime, File file) {
        // The file is read when the request is sent, not here.
        RequestBody fileBody = RequestBody.create(MediaType.parse(mime), file);
        multipartBuilder = getMultipartBuilder().addFormDataPart(paramName, fileName, fileBody);
        return this;
    }
}
