/*
 * Stand-in for android-transcoder (net.ypresto.androidtranscoder), which the registry does not
 * serve. Written from this app's callers. It does not re-encode: the output is a copy of the
 * input, written on a background thread with progress reported as the library does.
 */
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class MediaTranscoder {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static volatile MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the input to outPath on a background thread. The listener is called on the main
     * thread: progress from 0 to 1, then completed, canceled (the future was cancelled) or failed.
     */
    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       final MediaFormatStrategy outFormatStrategy, final Listener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return executor.submit(() -> {
            try (FileInputStream in = new FileInputStream(inFileDescriptor);
                 FileOutputStream out = new FileOutputStream(outPath)) {
                long total = in.getChannel().size();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(listener::onTranscodeCanceled);
                        return null;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    final double progress = total > 0 ? (double) done / total : -1;
                    handler.post(() -> listener.onTranscodeProgress(progress));
                }
                handler.post(listener::onTranscodeCompleted);
            } catch (IOException e) {
                handler.post(() -> listener.onTranscodeFailed(e));
            }
            return null;
        });
    }
}
