package com.quadatro.viva;

import java.io.IOException;

/**
 * The start-up work that need not hold up the first screen: it runs once, on its own thread,
 * after the application has been created. It makes the media folders and loads the server
 * configuration when none is stored yet.
 */
public class BackgroundInitializer {

	private static BackgroundInitializer instance;

	private boolean started;

	public static synchronized BackgroundInitializer getInstance() {
		if (instance == null) {
			instance = new BackgroundInitializer();
		}
		return instance;
	}

	public synchronized void start() {
		if (started) {
			return;
		}
		final QuadatroApplication application = QuadatroApplication.getApplicationInstance();
		if (application == null) {
			return;
		}
		started = true;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				VivaAppManager manager = VivaAppManager.getInstance(application);
				try {
					manager.getPhotosPath();
					manager.getVideoPath();
					manager.getAudioPath();
					manager.getGifsPath();
					manager.getFilePath();
					manager.getMediaThumbPath();
					manager.getProfilePicturesPath();
					manager.getProfileThumbPath();
				} catch (IOException e) {
					e.printStackTrace();
				}
				manager.loadServerConfig(false);
			}
		}, "BackgroundInitializer");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
