/*
 * Holds three executors, one each for disk work, network work and main-thread callbacks, shared
 * through one lazily built instance. The first getInstance call builds it from a single-thread
 * executor, a three-thread pool and a MainThreadExecutor.
 */
package app.wallet.data;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    public static AppExecutors instance;
    public static final Object lock = new Object();
    public final Executor diskIO;
    public final Executor networkIO;
    public final Executor mainThread;

    public static class MainThreadExecutor implements Executor {
        public final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public void execute(Runnable runnable) {
            // The runnable is queued on the main Looper and runs later on the UI thread, never
            // inline on the caller's thread.
            this.handler.post(runnable);
        }
    }

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppExecutors(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3), new MainThreadExecutor());
                }
            }
        }
        return instance;
    }

    public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    public Executor getDiskIO() {
        return this.diskIO;
    }
}
