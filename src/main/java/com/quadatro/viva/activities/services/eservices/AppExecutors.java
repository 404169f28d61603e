/*
 * Supplies three executors: a single-thread one for disk work, a three-thread pool for network
 * work, and one that posts tasks to the main looper. getInstance builds all three together
 * whenever the static field is still null and returns the stored instance.
 */
package com.quadatro.viva.activities.services.eservices;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

	public final Executor diskIO;
	public final Executor networkIO;
	public final Executor mainThread;

	public static AppExecutors instance;
	public static final Object lock = new Object();

	public AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
		this.diskIO = diskIO;
		this.networkIO = networkIO;
		this.mainThread = mainThread;
	}

	public static AppExecutors getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new AppExecutors(Executors.newSingleThreadExecutor(),
						Executors.newFixedThreadPool(3), new MainThreadExecutor());
			}
		}
		return instance;
	}

	public Executor getDiskIO() {
		return diskIO;
	}

	public static class MainThreadExecutor implements Executor {

		public Handler handler = new Handler(Looper.getMainLooper());

		@Override
		public void execute(Runnable command) {
			// post only queues the command, so it runs later on the main thread even when execute
			// is called from the main thread itself.
			handler.post(command);
		}
	}
}
