// Stand-in for the Giphy SDK's CompletionHandler (com.giphy.sdk:core), not served here.
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {
    void onComplete(T result, Throwable error);
}
