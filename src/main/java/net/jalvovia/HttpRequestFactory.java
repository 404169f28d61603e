package net.jalvovia;

import java.util.Map;

public class HttpRequestFactory {

    /**
     * Create an HttpRequest given a request method, url and query parameters.
     * @param method Request method (e.g. POST)
     * @param url Request url
     * @param queryParams Query parameters in a map format being key->parameter name, value->parameter value
     * @return HttpRequest
     */
    public HttpRequest create (HttpMethod method, String url, Map queryParams) {
        // Each call returns a new request. The map is retained, not copied.
        return new HttpRequest(method, url, queryParams);
    }
}
