// Stand-in for Amplituda (linc.com:amplituda), not served here: the pending result of one
// processAudio call, delivered to the listeners on the main thread.
package linc.com.amplituda;

import android.os.Handler;
import android.os.Looper;

import linc.com.amplituda.callback.AmplitudaErrorListener;
import linc.com.amplituda.callback.AmplitudaSuccessListener;
import linc.com.amplituda.exceptions.AmplitudaException;

public class AmplitudaProcessingOutput<T> {
    private final T input;

    AmplitudaProcessingOutput(T input) {
        this.input = input;
    }

    public void get(final AmplitudaSuccessListener<T> successListener, final AmplitudaErrorListener errorListener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                final AmplitudaResult<T> result = Amplituda.decode(input, String.valueOf(input));
                handler.post(() -> successListener.onSuccess(result));
            } catch (final AmplitudaException e) {
                if (errorListener != null) handler.post(() -> errorListener.onError(e));
            }
        }, "amplituda").start();
    }
}
