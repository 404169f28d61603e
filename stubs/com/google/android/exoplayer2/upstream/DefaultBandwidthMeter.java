/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which the registry does not serve.
 * Written from this app's callers; playback runs on android.media.MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/** Estimates the network bitrate from the bytes the network sources report. */
public final class DefaultBandwidthMeter implements TransferListener {

    private final long startMs = SystemClock.elapsedRealtime();
    private long totalBytes;

    public DefaultBandwidthMeter() {
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        if (isNetwork) {
            totalBytes += bytesTransferred;
        }
    }

    /** Bits per second since this meter was made. */
    public synchronized long getBitrateEstimate() {
        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startMs);
        return totalBytes * 8000L / elapsed;
    }
}
