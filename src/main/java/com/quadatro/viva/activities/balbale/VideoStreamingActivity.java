/*
 * Streams one video, given by the "videoUrl" extra, in a custom video view with a media
 * controller, a play button overlay and a loading bar. The flags isPrepared, hasStarted and
 * resumeOnResume are shared by the touch and player listeners and the lifecycle methods to track
 * where playback stands. Until playback is prepared, the view's background shows a thumbnail. It
 * comes either from a preview image loaded through the image loader, or from a frame grabbed on a
 * background thread. After preparation, progressChecker polls once a second through the shared
 * handler. That handler's callbacks are cleared on error, on reload and in onDestroy.
 */
package com.quadatro.viva.activities.balbale;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import android.widget.Space;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import androidx.appcompat.view.ContextThemeWrapper;

import com.quadatro.viva.R;

import java.io.FileInputStream;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class VideoStreamingActivity extends BaseActivity {

	public RelativeLayout rootLayout;
	public FrameLayout videoFrame;
	public MyVideoView videoView;
	public ImageView playButton;
	public Space spacer;
	public ProgressBar loadingBar;
	public VideoMediaController controller;
	public Uri videoUri = null;
	public boolean isPrepared = false;
	public boolean hasStarted = false;
	public boolean resumeOnResume = false;
	public Bitmap thumbnail = null;
	/**
	 * Created on the UI thread, so every Runnable posted here runs on the UI thread.
	 */
	public final Handler handler = new Handler();

	public Thread playerThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_streaming);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		videoFrame = (FrameLayout) findViewById(R.id.frameVideo);
		rootLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		spacer = (Space) findViewById(R.id.space);
		videoView = (MyVideoView) findViewById(R.id.videoView);
		playButton = (ImageView) findViewById(R.id.imgPlay);
		loadingBar = (ProgressBar) findViewById(R.id.pgBar);

		rootLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {

						ViewGroup.LayoutParams params = spacer.getLayoutParams();
						// Sets the spacer to a fraction of the root height. For example, a root of
						// 1800 px gives 400 px.
						params.height = (int) (rootLayout.getHeight() / 4.5);
						spacer.setLayoutParams(params);

						// Removing the listener makes the sizing run only once, on the first draw.
						rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);

						return true;
					}
				});

		/* ------------------------- */
		/* Initialization */
		/* ------------------------- */

		String video = "";

		if (this.getIntent().getExtras() != null && this.getIntent().hasExtra("videoUrl")) {

			video = this.getIntent().getExtras().getString("videoUrl");
			// The preview image is requested from the same URL with a parameter appended, and the
			// result is delivered to thumbnailTarget.
			ImageLoaderHolder.getInstance().load(video + "&preview=true").into(thumbnailTarget);
		}

		if (!TextUtils.isEmpty(video)) {
			videoUri = Uri.parse(video);
		}

		// Null when the extra is absent or empty. Dismissing the non-cancelable dialog leaves the
		// activity.
		if (videoUri == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
			builder.setMessage(this.getString(R.string.no_video_found))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							VideoStreamingActivity.this.onBackPressed();
						}
					}).setCancelable(false).show();

			return;
		}

		try {
			controller = new VideoMediaController(this, rootLayout);
			videoView.setMediaController(controller);
			videoView.setVideoURI(videoUri);
			// Marks loading as begun, so a tap before preparation does not set the URI again.
			hasStarted = true;
			loadingBar.setVisibility(View.VISIBLE);

		} catch (Exception e) {

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
			builder.setMessage(this.getString(R.string.occured_error))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							VideoStreamingActivity.this.onBackPressed();
						}
					}).setCancelable(false).show();
			return;
		}

		loadThumbnail();

		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Before preparation, a tap reloads only when an error has cleared hasStarted.
					// After preparation, a tap toggles pause and play.
					if (!isPrepared) {

						try {
							if (!hasStarted) {
								videoView.setVideoURI(videoUri);
								hasStarted = true;
								handler.removeCallbacksAndMessages(null);
								loadingBar.setVisibility(View.VISIBLE);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					else

					{
						if (videoView.isPlaying()) {

							if (videoView.canPause()) {
								videoView.pause();
							}

						} else {
							videoView.start();
						}
					}
				}

				// Consumes every touch, so the touch does not also go through the view's default
				// handling.
				return true;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				try {
					videoView.setBackgroundColor(VideoStreamingActivity.this.getResources().getColor(
							android.R.color.transparent));
					videoView.requestFocus();
					videoView.start();
					controller.show();
					// Setting isPrepared here enables tap toggling and stops late thumbnails from
					// covering the video. The posted progressChecker then keeps rescheduling
					// itself.
					isPrepared = true;
					videoView.setBackgroundColor(VideoStreamingActivity.this.getResources().getColor(
							android.R.color.transparent));
					handler.post(progressChecker);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				try {
					// Rewinds and shows the play button only when the player allows seeking
					// backward.
					if (videoView.canSeekBackward()) {
						videoView.seekTo(0);
						playButton.setVisibility(View.VISIBLE);
						controller.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				if (isPrepared) {

					try {
						videoView.stopPlayback();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					// Clearing the URI and hasStarted lets the next tap start a fresh load.
					// Removing the handler callbacks stops progressChecker.
					videoView.setVideoURI(null);
					hasStarted = false;

				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.removeCallbacksAndMessages(null);
				loadingBar.setVisibility(View.GONE);

				// Returns false, reporting the error as not handled by this listener.
				return false;
			}
		});

		videoView.setPlayPauseListener(new MyVideoView.PlayPauseListener() {

			@Override
			public void onPlay() {
				playButton.setVisibility(View.GONE);
				controller.show();
			}

			@Override
			public void onPause() {

				videoView.setBackgroundColor(VideoStreamingActivity.this.getResources().getColor(
						android.R.color.transparent));

				playButton.setVisibility(View.VISIBLE);
				controller.show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
		}
		// Every menu item is reported as handled, not only Home.
		return true;
	}

	@Override
	public void onPause() {

		super.onPause();

		// Remembers whether the video was playing, so onResume restarts only what the user left
		// running.
		if (isPrepared && videoView.isPlaying()) {
			resumeOnResume = true;
			videoView.pause();
		}

		else

		{
			resumeOnResume = false;
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		if (isPrepared) {

			// A buffer percentage of 0 is treated as a lost player. The view goes back to its
			// pre-prepared state: thumbnail background, loading bar and no poller.
			if (videoView.getBufferPercentage() > 0) {

				if (resumeOnResume && !videoView.isPlaying()) {
					videoView.start();
				}

			} else {

				isPrepared = false;

				if (thumbnail == null) {
					loadThumbnail();
				}

				else

				{
					videoView.setBackground(new BitmapDrawable(getResources(), thumbnail));
				}

				playButton.setVisibility(View.GONE);
				handler.removeCallbacksAndMessages(null);
				loadingBar.setVisibility(View.VISIBLE);
			}

			controller.show();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public boolean firstFocus = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if (firstFocus) {
			firstFocus = false;
			int height = videoView.getHeight();
			// On first focus the frame is padded to center it on the video. For example, a 600 px
			// video and a 100 px frame give 250 px. Later focus changes use half the video height,
			// 300 px here.
			videoFrame.setPadding(0, height / 2 - videoFrame.getHeight() / 2, 0, 0);

		}

		else

		{
			int height = videoView.getHeight();
			videoFrame.setPadding(0, height / 2, 0, 0);
		}
	}

	public Runnable progressChecker = new Runnable() {

		private int lastPosition = 0;

		@Override
		public void run() {

			int curPosition = videoView.getCurrentPosition();

			// An unchanged position one second apart while playing counts as buffering. For
			// example, 5000 ms then 5000 ms shows the bar.
			if (lastPosition == curPosition && videoView.isPlaying()) {
				loadingBar.setVisibility(View.VISIBLE);
			} else {
				loadingBar.setVisibility(View.GONE);
			}

			lastPosition = curPosition;

			// Reschedules itself, so polling continues until the handler's callbacks are removed.
			handler.postDelayed(progressChecker, 1000);
		}
	};

	/**
	 * Kept in a final field because Picasso holds targets only weakly. Without this reference the
	 * target could be collected before the bitmap arrives.
	 */
	public final Target thumbnailTarget = new Target() {

		@Override
		public void onPrepareLoad(Drawable placeHolderDraw) {
		}

		@Override
		public void onBitmapFailed(Exception e, Drawable errorDraw) {
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Ignored once prepared, so the image never covers a playing video.
			if (!isPrepared) {
				BitmapDrawable background = new BitmapDrawable(bitmap);
				videoView.setBackgroundDrawable(background);
			}
		}

	};

	public final void loadThumbnail() {

		// At most one extraction thread runs at a time, and repeat calls while it is alive do
		// nothing.
		if (playerThread == null || !playerThread.isAlive()) {

			playerThread = new Thread(new Runnable() {

				@Override
				public void run() {

					MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

					try {

						FileInputStream inputStream = new FileInputStream(videoUri.toString());
						try {
							mediaMetadataRetriever.setDataSource(inputStream.getFD());
						} finally {
							inputStream.close();
						}

						// The duration metadata is in milliseconds. For example, 60000 ms yields a
						// frame at 30000000 µs.
						long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
						// frame from the middle of the video, in microseconds
						long timeUs = duration / 2 * 1000;
						thumbnail = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);

						if (thumbnail != null) {

							VideoStreamingActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									// Checked again on the UI thread, because preparation may have
									// finished or the activity may be closing while the frame was
									// being extracted.
									if (!VideoStreamingActivity.this.isFinishing() && !isPrepared) {

										videoView.setBackground(new BitmapDrawable(getResources(), thumbnail));

										if (isPrepared) {
											videoView.setBackgroundColor(VideoStreamingActivity.this
													.getResources().getColor(android.R.color.transparent));

										} else {

											// If preparation finishes within a second, the
											// thumbnail is cleared so the video shows through.
											handler.postDelayed(new Runnable() {

												@Override
												public void run() {

													if (isPrepared) {
														videoView.setBackgroundColor(VideoStreamingActivity.this
																.getResources().getColor(
																		android.R.color.transparent));
													}
												}
											}, 1000);
										}
									}

								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							// The retriever is released even when opening or extraction fails.
							mediaMetadataRetriever.release();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			});

			playerThread.start();
		}
	}

}
