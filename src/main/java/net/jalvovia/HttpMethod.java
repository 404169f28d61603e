package net.jalvovia;

/**
 * The request methods an HttpRequest can use; the name is sent as the HTTP method.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD
}
