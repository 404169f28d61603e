/*
 * Wraps an OkHttp RequestBody so that writing it reports upload progress. writeTo sends the
 * delegate's bytes through a ProgressOutputStream that calls the listener, and the listener turns
 * each update into a local broadcast tagged with progressId. Length and media type come from the
 * delegate.
 */
package app.media;

import android.content.Context;
import android.content.Intent;

import com.quadatro.viva.QuadatroApplication;

import java.io.IOException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {

    public final RequestBody delegate;
    public final ProgressListener progressListener;
    public final String progressId;

    public ProgressRequestBody(RequestBody requestBody, String progressId) {
        this.delegate = requestBody;
        // The listener is made before progressId is set, which works because it reads progressId
        // from this object only when onProgress runs.
        this.progressListener = createProgressListener();
        this.progressId = progressId;
    }

    public final ProgressListener createProgressListener() {
        return new ProgressListener() {
            public Context context = QuadatroApplication.getInstance();

            @Override
            public void onProgress(long bytesRead, long contentLength, int percentage) {
                // Receivers register for this action with LocalBroadcastManager, so the updates
                // stay inside the app process.
                Intent intent = new Intent("com.quadatro.viva.upload.PROGRESS_REQUEST_BODY");
                intent.putExtra("progressId", progressId);
                intent.putExtra("bytesRead", bytesRead);
                intent.putExtra("contentLength", contentLength);
                intent.putExtra("percentage", percentage);

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        };
    }

    @Override
    public long contentLength() {
        try {
            return delegate.contentLength();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // -1 is how OkHttp marks an unknown length; the same value is passed to the progress
            // stream as the total.
            return -1;
        }
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if(progressListener == null){
            delegate.writeTo(sink);
        } else {
            BufferedSink bufferedSink = Okio.buffer(Okio.sink(
                    new ProgressOutputStream(sink.outputStream(), progressListener, contentLength())));

            delegate.writeTo(bufferedSink);
            // Okio.buffer holds written bytes in memory, so without this flush the end of the body
            // could stay behind and never reach sink.
            bufferedSink.flush();
        }
    }

    public interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, int percentage);
    }

}
