/*
 * Shows one gallery item either as a zoomable image or as a video with player controls, chosen by
 * the item's type in onViewCreated. Video playback goes through a VideoPlayerController held in
 * playbackHelper. The lifecycle methods create, stop and release its player, while the
 * Player.Listener callbacks update the replay button, report errors and unsupported tracks, and
 * request audio focus. Audio focus changes pause and resume that same player, and controller
 * visibility or photo taps hide or show the hosting GalleryActivity's action bar. The item and
 * video URI come from the arguments the first time and from the saved state after recreation.
 */
package app.media;

import app.image.ImageLoaderHolder;

import com.squareup.picasso.NetworkPolicy;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.app.ActionBar;

import app.base.BaseFragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.messenger.GalleryActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

public class MediaViewerFragment extends BaseFragment implements View.OnClickListener, Player.Listener, PlayerControlView.VisibilityListener, AudioManager.OnAudioFocusChangeListener {

    public PhotoView photoView;

    public AudioManager audioManager;
    public PlayerView playerView;
    public ImageButton replayButton;
    /**
     * Null for image items, and for video items until initPlayer runs. Every player-related method
     * checks it before use.
     */
    public VideoPlayerController playbackHelper;
    /**
     * Last track array seen by onTracksChanged. It is reset to null when the video is set up, so
     * the first track callback is always checked.
     */
    public TrackGroupArray trackGroups;
    /**
     * Starts true, so a focus gain before any loss resumes playback. Each negative focus change
     * overwrites it with the player's playWhenReady at that moment.
     */
    public boolean resumeOnFocusGain = true;
    /**
     * Holds only the part of the argument before the first backslash. onSaveInstanceState stores
     * this trimmed form, so a restore parses it without splitting again.
     */
    public Uri videoUri;
    /**
     * Its type field selects video or image handling. Its path is used for image loading.
     */
    public GalleryActivity.MediaItem mediaItem;

    public MediaViewerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.telepatyplayer_activity, null);
    }

    @Override
    public void onDestroy() {
        // audioManager is assigned in onViewCreated. Focus requested in onPlayWhenReadyChanged is
        // given back here.
        audioManager.abandonAudioFocus(this);
        super.onDestroy();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hides the toolbar inside this fragment's layout. The action bar toggled elsewhere
        // belongs to the activity.
        getView().findViewById(R.id.toolbar).setVisibility(View.GONE);


        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        playerView = getView().findViewById(R.id.player_view);
        replayButton = getView().findViewById(R.id.ib_replay);
        photoView = getView().findViewById(R.id.iv_display);

        if (savedInstanceState != null) {
            mediaItem = (GalleryActivity.MediaItem) savedInstanceState.getSerializable("media");
            videoUri = Uri.parse(savedInstanceState.getString("videoUrl"));
        } else {
            mediaItem = (GalleryActivity.MediaItem) getArguments().getSerializable("media");
            // The regex class matches one backslash, so "clip.mp4\extra" becomes "clip.mp4". A
            // string without a backslash is kept whole.
            videoUri = Uri.parse(getArguments().getString("videoUrl").split("[\\\\]")[0]);
        }

        // Before TIRAMISU, a true result from Util.maybeRequestReadExternalStoragePermission leaves the view with neither player nor
        // image set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && Util.maybeRequestReadExternalStoragePermission(getActivity(), videoUri))
            return;

        // Media type 16 marks a video item
        if (mediaItem.type == 16) {
            // Sets up the player view and controller only. The player itself is created later
            // through playbackHelper.initializePlayer in onResume.
            initPlayer();
            trackGroups = null;
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restarts from position 0 and plays. The state change that follows also runs
                    // onPlaybackStateChanged, which hides the replay button again.
                    playbackHelper.player.seekTo(0L);
                    playbackHelper.player.setPlayWhenReady(true);
                    replayButton.setVisibility(View.GONE);
                }
            });
        } else {
            photoView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.GONE);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the photo toggles the gallery controls between hidden and shown.
                    if (((GalleryActivity) getActivity()).getSupportActionBar().isShowing()) {
                        ((GalleryActivity) getActivity()).getSupportActionBar().hide();
                    } else {
                        ((GalleryActivity) getActivity()).getSupportActionBar().show();
                    }
                }
            });
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait, the value passed as the resize width is the activity's
                // statusBarHeight. A height of 0 lets the image loader keep the aspect ratio.
                // OFFLINE keeps the load from going to the network.
                ImageLoaderHolder.getInstance().load("file://" + mediaItem.path.split("[\\\\]")[0])
                        .resize(((GalleryActivity) getActivity()).statusBarHeight, 0)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .placeholder(R.drawable.ic_nomedia)
                        .into(photoView);
            } else {
                // Landscape uses navBarHeight as the target width instead, with the same path
                // trimming and placeholder as the portrait branch.
                ImageLoaderHolder.getInstance().load("file://" + mediaItem.path.split("[\\\\]")[0])
                        .resize(((GalleryActivity) getActivity()).navBarHeight, 0)
                        .placeholder(R.drawable.ic_nomedia)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(photoView);
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    public final void initPlayer() {
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        // The fragment is passed as the callback target for the controller it builds.
        playbackHelper = new VideoPlayerController(getContext(), playerView, videoUri, this);
        // Must run after playbackHelper is assigned, because createDataSourceFactory reads
        // playbackHelper.sharedBandwidthMeter.
        playbackHelper.dataSourceFactory = createDataSourceFactory(true);

        photoView.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        // Forwards each controller visibility change to onControllerVisibilityChanged, which syncs
        // the activity's action bar.
        playerView.setControllerVisibilityListener((visibility) -> MediaViewerFragment.this.onControllerVisibilityChanged(visibility));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Image items and fragments that returned early for the storage permission have no
        // playbackHelper, so nothing happens for them.
        if (mediaItem.type == 16 && playbackHelper != null) {
            // Pairs with onPause and onStop: when Util.SDK_INT is 23 or less the player is released in
            // onPause and rebuilt here; otherwise it is rebuilt if onStop released it or onPause stopped it.
            if (Util.SDK_INT > 23 && playbackHelper.player != null && playbackHelper.stopped) {
                playbackHelper.releasePlayer();
            }
            if (Util.SDK_INT <= 23 || playbackHelper.player == null) {
                playbackHelper.initializePlayer();
            }
        }
    }

    /**
     * Does nothing for image items or when no player exists yet. For a video it only sets
     * playWhenReady, which in turn triggers the audio focus request in onPlayWhenReadyChanged.
     */
    public void resumePlayback() {
        if (mediaItem != null) {
            if (mediaItem.type == 16) {
                if (playbackHelper != null && playbackHelper.player != null) {
                    playbackHelper.player.setPlayWhenReady(true);
                }
            }
        }
    }

    /**
     * Uses the same guards as resumePlayback. It clears playWhenReady and calls pause.
     */
    public void pausePlayback() {
        if (mediaItem != null) {
            if (mediaItem.type == 16) {
                if (playbackHelper != null && playbackHelper.player != null) {
                    playbackHelper.player.setPlayWhenReady(false);
                    playbackHelper.player.pause();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the player as stopped so that onResume can tell it was stopped rather than
        // released. The player is stopped on every SDK level.
        if (mediaItem.type == 16 && playbackHelper != null) {
            if (playbackHelper.player != null) {
                playbackHelper.stopped = true;
                playbackHelper.player.stop();
            }
            // The Util.SDK_INT threshold here matches onResume and onStop; only one of onPause or onStop
            // releases the player.
            if (Util.SDK_INT <= 23) {
                playbackHelper.releasePlayer();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // On SDK levels above 23, the release happens here instead of in onPause. The stopped flag
        // is set first so onResume sees it.
        if (mediaItem.type == 16 && playbackHelper != null) {
            if (playbackHelper.player != null) {
                playbackHelper.stopped = true;
            }

            if (Util.SDK_INT > 23) {
                if (playbackHelper.player != null) {
                    playbackHelper.releasePlayer();
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "media" and "videoUrl" match those read in onViewCreated, so both must change
        // together.
        outState.putSerializable("media", mediaItem);
        outState.putString("videoUrl", videoUri.toString());
    }

    private DataSource.Factory createDataSourceFactory(boolean bandwidthMeter) {

        // When bandwidthMeter is true, the controller's shared bandwidth meter goes to the
        // application's factory; otherwise null is passed. The only caller passes true.
        return ((QuadatroApplication) getActivity().getApplication()).createImageSourceFactory(
                bandwidthMeter ? playbackHelper.sharedBandwidthMeter : null);
    }

    public void showControls() {
        if (mediaItem != null && mediaItem.type == 16) {
            // Image items have no active player view, so the call is skipped for them.
            playerView.showController();
        }
    }

    private void showErrorResource(int resourceId) {
        // Resolves the string resource and shows it as a long toast.
        showToast(getString(resourceId));
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Runs each time playWhenReady becomes true, including when onAudioFocusChange resumes
        // after a gain, so focus is requested again then.
        if (playWhenReady) {
            // Ask for audio focus when playback is about to start.
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

        // Every state change first hides the replay button, so it shows only after the delayed
        // ended-state handler below.
        replayButton.setVisibility(View.GONE);
        // State 4: playback has ended
        if (playbackState == Player.STATE_ENDED) {

            // The controller is hidden at once, then reshown after 50 ms with the play button
            // removed and the replay button visible.
            playerView.hideController();

            playerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can run after the fragment is detached. isAdded stops
                    // getView from being read then.
                    if (isAdded()) {
                        getView().findViewById(com.google.android.exoplayer2.ui.R.id.exo_play).setVisibility(View.GONE);
                        replayButton.setVisibility(View.VISIBLE);
                        playerView.showController();
                    }
                }
            }, 50);

        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Only ExoPlaybackException errors are handled, and only type 1 with a DecoderInitializationException cause yields a message; all
        // other errors show nothing.
        if (!(error instanceof ExoPlaybackException)) {
            return;
        }
        ExoPlaybackException e = (ExoPlaybackException) error;

        String errorString = null;
        // The renderer type is the only one inspected, and only when its cause is a decoder
        // initialization failure.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // When codecInfo is null the message depends on the cause and on secureRequired;
                // otherwise it names codecInfo.name.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        // A failed decoder query takes priority over the secureRequired flag.
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureRequired) {
                        errorString =
                                getString(
                                        R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    // A named codec that could not be created reports its name rather than the
                    // MIME type.
                    errorString =
                            getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
    }

    @Override
    public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
        try {
            // A reference comparison, so an equal but new array still counts as a change. Repeated
            // callbacks with the same instance skip the checks.
            if (trackGroups != this.trackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        playbackHelper.trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Renderer types 2 (video) and 1 (audio); a result of 1 reports unsupported tracks
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        // The video and audio checks are independent, so one change can show two
                        // toasts.
                        showErrorResource(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showErrorResource(R.string.error_unsupported_audio);
                    }
                }
                // Updated only after the checks succeed. If a check throws, the catch below skips
                // this, and the next callback checks again.
                this.trackGroups = trackGroups;
            }
        } catch (Exception ex) {
            // Exceptions from the track check, for example when playbackHelper is not yet set, are
            // caught here and the callback returns normally.
            ex.getMessage();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (playbackHelper != null && playbackHelper.player != null) {
            // Every negative focus change pauses, including transient and duck losses; a later
            // gain resumes only if playback was on when focus was lost.
            if (focusChange < 0) {
                // Lost audio focus, stop playback.
                resumeOnFocusGain = playbackHelper.player.getPlayWhenReady();
                // Only playWhenReady is changed, so the player keeps its position for a later
                // gain.
                playbackHelper.player.setPlayWhenReady(false);
            } else if (resumeOnFocusGain) {
                // Gained audio focus, start playback.
                playbackHelper.player.setPlayWhenReady(true);
            }
        }

    }

    public final void onControllerVisibilityChanged(int visibility) {

        ActionBar playbackController = null;
        // getActivity is null once the fragment is detached. In that case no action bar is
        // touched.
        if (((GalleryActivity) getActivity()) != null) {
            playbackController = ((GalleryActivity) getActivity()).getSupportActionBar();
        }
        if (playbackController != null) {
            // GONE hides the action bar and any other visibility shows it, as the photo tap does.
            if (visibility == View.GONE) {
                playbackController.hide();
            } else {
                playbackController.show();
            }
        }
    }
}
