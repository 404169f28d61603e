/*
 * Single-method listener that FileDownloadTask calls with its Boolean result when a download
 * finishes.
 */
package com.quadatro.viva.activities.messenger;

public interface DownloadCallback {
    void onResult(Object result);
}
