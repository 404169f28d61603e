/*
 * Plays one media item, whose URI comes from the intent's "videoUrl" extra, in an ExoPlayer
 * attached to a PlayerView. initializePlayer builds the player and track selector and then, while
 * playerNeedsInit is set, picks a data source factory, sets the media source and prepares it.
 * releasePlayer saves play-when-ready, media item index and position into the resume fields and
 * sets restorePosition, so the next initializePlayer seeks the new player back there. On API above
 * 23 the player lives from onStart to onStop; on 23 and below it lives from onResume to onPause.
 * Listener callbacks drive the buffering indicator and the replay button, show decoder and
 * unsupported-track errors as toasts, and pause or resume playback on audio focus changes.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.TracksInfo;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

/**
 * An activity that plays media using {@link ExoPlayer}.
 */
public class QuadatroVideoPlayerActvity extends BaseActivity
    implements View.OnClickListener, Player.Listener, PlayerControlView.VisibilityListener, AudioManager.OnAudioFocusChangeListener {

  /**
   * Shared by every instance and installed as the JVM-wide default in onCreate;
   * ACCEPT_ORIGINAL_SERVER accepts only cookies set by the server that sent the response.
   */
  private static final CookieManager cookieManager;

  static {
    cookieManager = new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * One meter for all instances; createCachedDataSourceFactory passes it on only when its flag is
   * true.
   */
  private static final DefaultBandwidthMeter cacheStore = new DefaultBandwidthMeter();

  private PlayerView playerView;
  private DataSource.Factory cachedDataSourceFactory;
  private DataSource.Factory dataSourceFactory;
  private ExoPlayer player;
  private DefaultTrackSelector trackSelector;
  /**
   * Stays false until the first release; after that initializePlayer restores the saved position
   * and does not reset it when setting the media source.
   */
  private boolean restorePosition = false;
  private TrackGroupArray lastTrackGroups;
  private Handler handler;

  /**
   * Set when a new player is built or after a player error; initializePlayer then sets the media
   * source, prepares, and clears it.
   */
  private boolean playerNeedsInit;
  private Timeline.Window timelineWindow;
  private ProgressBar bufferingIndicator;
  /**
   * Starts true in onCreate so the first player begins playing once ready; later it holds the
   * value captured in releasePlayer.
   */
  private boolean resumePlayWhenReady;
  private boolean endPlayer;
  private AudioManager audioManager;
  /**
   * Saved by releasePlayer; resumePosition is C.TIME_UNSET when the window was not seekable.
   */
  private int resumeWindowIndex;
  private long resumePosition;

  private ImageButton replayButton;
  /**
   * Chooses which data source factory initializePlayer uses.
   */
  private boolean fromWink;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    resumePlayWhenReady = true;
    cachedDataSourceFactory = createCachedDataSourceFactory(true);
    dataSourceFactory = getDataSourceFactory();
    handler = new Handler();
    timelineWindow = new Timeline.Window();
    // Installs the shared cookie manager only if it is not already the default, so recreating the
    // activity does not replace it again.
    if (CookieHandler.getDefault() != cookieManager){CookieHandler.setDefault(cookieManager);}
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

    setContentView(R.layout.telepatyplayer_activity);

    Toolbar myToolbar = findViewById(R.id.toolbar);
    myToolbar.bringToFront();
    setSupportActionBar(myToolbar);
    // Non-null here because setSupportActionBar was just called with the toolbar.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("");

    View rootView = findViewById(R.id.root);
    rootView.setOnClickListener(this);

    bufferingIndicator = (ProgressBar) findViewById(R.id.pg_buffer);

    fromWink = getIntent().getBooleanExtra("fromwink ", false);

    playerView = findViewById(R.id.player_view);
    replayButton = (ImageButton) findViewById(R.id.ib_replay);
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();
    bufferingIndicator.setVisibility(View.GONE);

    // When true, the activity finishes as soon as playback reaches STATE_ENDED.
    endPlayer = getIntent().getBooleanExtra("endplayer",false);
    // A null start means the first onTracksChanged call always runs its support check.
    lastTrackGroups = null;

    // The button is shown only after playback ends, so by then a player exists; it restarts from
    // zero and hides itself.
    replayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        player.seekTo(0);
        player.setPlayWhenReady(true);
        replayButton.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // On API 24 and above an activity can be visible while paused in multi-window, so the player
    // follows start and stop there.
    if (Util.SDK_INT > 23) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // On 23 and below this is the only place the player is created; on newer versions it covers a
    // case where onStart left no player.
    if (Util.SDK_INT <= 23 || player == null) {
      initializePlayer();
      if (playerView != null) {
        playerView.onResume();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (Util.SDK_INT <= 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT > 23) {
      if (playerView != null) {
        playerView.onPause();
      }
      releasePlayer();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The earlier initializePlayer returned before preparing and left playerNeedsInit set, so this
    // call skips building and finishes the setup.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initializePlayer();
    } else {
      showMessage(R.string.storage_permission_denied);
      finish();
    }
  }


  // PlayerControlView.VisibilityListener implementation

  @Override
  public void onVisibilityChange(int visibility) {

  }

  // Internal methods

  private void initializePlayer() {
    Intent intent = getIntent();
    // A player is built only when none exists; repeat calls with a live player only prepare when
    // playerNeedsInit is set.
    if (player == null) {
      AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
      // Extension renderers are off, so only the built-in renderers are used.
      renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);

      DefaultTrackSelector.Parameters trackSelectionParameters = new DefaultTrackSelector.ParametersBuilder(hostContext).build();

      trackSelector = new DefaultTrackSelector(hostContext, trackSelectionFactory);
      trackSelector.setParameters(trackSelectionParameters);
      ExoPlayer.Builder exoPlayerBuilder = new ExoPlayer.Builder(hostContext);
      exoPlayerBuilder.setRenderersFactory(renderersFactory);
      exoPlayerBuilder.setTrackSelector(trackSelector);
      player = exoPlayerBuilder.build();
      player.addListener(this);
      playerView.setPlayer(player);
      if (restorePosition)
      {
        // C.TIME_UNSET is saved for a non-seekable window; the player then starts at that window's
        // default position instead of an exact offset.
        if(resumePosition == C.TIME_UNSET) {
          player.seekToDefaultPosition(resumeWindowIndex);
        } else {
          player.seekTo(resumeWindowIndex, resumePosition);
        }
      }
      player.setPlayWhenReady(resumePlayWhenReady);
      playerNeedsInit = true;
    }
    if (playerNeedsInit) {
      // The intent must carry a "videoUrl" string extra.
      Uri uri = Uri.parse(getIntent().getExtras().getString("videoUrl"));
      // Below Android 13 the URI may need a storage permission; if a request was made, this
      // returns with playerNeedsInit still set and onRequestPermissionsResult resumes the setup.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        if (Util.maybeRequestReadExternalStoragePermission(this, uri))
          return;
      }
      ProgressiveMediaSource mediaSource;
      if (fromWink) {
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
      } else {
        mediaSource = new ProgressiveMediaSource.Factory(cachedDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
      }

      // resetPosition is !restorePosition: the first player starts fresh, while a recreated one
      // keeps the seek made above.
      player.setMediaSource(mediaSource, !restorePosition);
      player.prepare();
      playerNeedsInit = false;
    }
  }

  /**
   * Must run before the player reference is dropped, because the resume fields read from the live
   * player.
   */
  private void releasePlayer() {
    if (player != null) {
      resumePlayWhenReady = player.getPlayWhenReady();
      resumeWindowIndex = player.getCurrentMediaItemIndex();
      resumePosition = C.TIME_UNSET;
      Timeline timeline = player.getCurrentTimeline();
      // The empty check guards getWindow; only a seekable window keeps its exact position, e.g.
      // 42,000 ms, otherwise the next player seeks to the default position.
      if (!timeline.isEmpty() && timeline.getWindow(resumeWindowIndex, timelineWindow).isSeekable) {
        resumePosition = player.getCurrentPosition();
      }
      player.release();
      player = null;
      trackSelector = null;
      restorePosition = true;
      // Gives up the focus requested in onPlayWhenReadyChanged.
      audioManager.abandonAudioFocus(this);
    }
  }

  /**
   * onCreate passes true, so the shared meter is handed to the application's factory.
   */
  private DataSource.Factory createCachedDataSourceFactory(boolean bitmapCache) {
    return ((QuadatroApplication) getApplication())
        .createImageSourceFactory(bitmapCache ? cacheStore : null);
  }

  private DataSource.Factory getDataSourceFactory() {
    return ((QuadatroApplication) getApplication()).createCacheFactory();
  }

  private void showMessage(int messageId) {
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    // Hidden on every state change; only the STATE_ENDED branch shows it again.
    replayButton.setVisibility(View.GONE);
    switch (playbackState) {
      case Player.STATE_IDLE:
        break;
      case Player.STATE_BUFFERING:
        bufferingIndicator.setVisibility(View.VISIBLE);
        break;
      case Player.STATE_READY:
        bufferingIndicator.setVisibility(View.GONE);
        break;
      case Player.STATE_ENDED:
        playerView.hideController();
        bufferingIndicator.setVisibility(View.GONE);
        // After 50 ms the play control is hidden and the replay button and controller are shown,
        // replacing play with replay.
        playerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            findViewById(R.id.exo_play).setVisibility(View.GONE);
            replayButton.setVisibility(View.VISIBLE);
            playerView.showController();
          }
        },50);
        if(endPlayer)
          finish();
        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // Home maps to back; true is returned for every item, so every selection is reported as
    // handled.
    if(item.getItemId() == android.R.id.home)
    {
      onBackPressed();
    }
    return true;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Any key shows the controller; the event goes to the normal dispatch first and reaches the
    // player view's media key handling only if nothing consumed it.
    playerView.showController();
    return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
  }


  @Override
  public void onDeviceVolumeChanged(int volume, boolean muted) {
    Player.Listener.super.onDeviceVolumeChanged(volume, muted);
  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason)
  {
    bufferingIndicator.setVisibility(View.GONE);
    // Focus is requested only when playback should start; releasePlayer abandons it.
    if (playWhenReady) {
      audioManager.requestAudioFocus(this,
              AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
  }

  @Override
  public void onAvailableCommandsChanged(Player.Commands availableCommands) {
    Player.Listener.super.onAvailableCommandsChanged(availableCommands);
  }

  @Override
  public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
  }

  @Override
  public void onPlayerErrorChanged(PlaybackException error) {
    Player.Listener.super.onPlayerErrorChanged(error);
  }

  @Override
  public void onEvents(Player player, Player.Events events) {
    Player.Listener.super.onEvents(player, events);
  }

  @Override
  public void onTracksInfoChanged(TracksInfo tracksInfo) {
    Player.Listener.super.onTracksInfoChanged(tracksInfo);
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
  }

  @Override
  public void onSeekProcessed() {
    Player.Listener.super.onSeekProcessed();
  }

  @Override
  public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    Player.Listener.super.onDeviceInfoChanged(deviceInfo);
  }

  @Override
  public void onClick(View v)
  {
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    // Do nothing.
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    Player.Listener.super.onIsPlayingChanged(isPlaying);
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {
    Player.Listener.super.onRepeatModeChanged(repeatMode);
  }

  /**
   * Only renderer errors caused by decoder initialization produce a message; every other error is
   * silent but still marks the player for re-preparation.
   */
  @Override
  public void onPlayerError(PlaybackException e) {
    String errorString = null;
    if (!(e instanceof ExoPlaybackException)) {
      return;
    }

    ExoPlaybackException exoPlaybackException = (ExoPlaybackException) e;
    if (exoPlaybackException.type == ExoPlaybackException.TYPE_RENDERER) {
      Exception cause = exoPlaybackException.getRendererException();
      if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
            (MediaCodecRenderer.DecoderInitializationException) cause;
        // A null codecInfo means no decoder was picked: the query failed, no secure decoder
        // exists, or none exists for the MIME type; otherwise the named decoder failed to
        // instantiate.
        if (decoderInitializationException.codecInfo == null) {
          if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            errorString = getString(R.string.error_querying_decoders);
          } else if (decoderInitializationException.secureRequired) {
            errorString =
                getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
          } else {
            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
          }
        } else {
          errorString =
              getString(R.string.error_instantiating_decoder,
                  decoderInitializationException.codecInfo.name);
        }
      }
    }
    if (errorString != null) {
      showToast(errorString);
    }
    // The next initializePlayer call, e.g. from onResume, sets the media source and prepares again
    // on the existing player.
    playerNeedsInit = true;
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
    Player.Listener.super.onPositionDiscontinuity(reason);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
  }

  @Override
  public void onTracksChanged(
      TrackGroupArray trackGroups,
      TrackSelectionArray trackSelections) {
    try {
      // A reference comparison, so the warnings appear once for each new track group array, not on
      // every callback.
      if (trackGroups != lastTrackGroups)
      {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null)
        {
          // Warns when tracks of the type exist but no renderer can play them; audio is checked
          // the same way below.
          if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showMessage(R.string.error_unsupported_video);
          }
          if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showMessage(R.string.error_unsupported_audio);
          }
        }
        lastTrackGroups = trackGroups;
      }
    }catch (Exception ex) {ex.printStackTrace();}
  }

  @Override
  public void onRenderedFirstFrame() {
    Player.Listener.super.onRenderedFirstFrame();
  }

  @Override
  public void onVolumeChanged(float volume) {
    Player.Listener.super.onVolumeChanged(volume);
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
  }

  @Override
  public void onIsLoadingChanged(boolean isLoading) {
    Player.Listener.super.onIsLoadingChanged(isLoading);
  }

  @Override
  public void onSurfaceSizeChanged(int width, int height) {
    Player.Listener.super.onSurfaceSizeChanged(width, height);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    Player.Listener.super.onTimelineChanged(timeline, reason);
  }

  @Override
  public void onMediaItemTransition(MediaItem mediaItem, int reason) {
    Player.Listener.super.onMediaItemTransition(mediaItem, reason);
  }

  @Override
  public void onCues(List<Cue> cues) {
    Player.Listener.super.onCues(cues);
  }

  @Override
  public void onVideoSizeChanged(VideoSize videoSize) {
    Player.Listener.super.onVideoSizeChanged(videoSize);
  }

  @Override
  public void onMetadata(Metadata metadata) {
    Player.Listener.super.onMetadata(metadata);
  }

  @Override
  public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    Player.Listener.super.onAudioAttributesChanged(audioAttributes);
  }

  @Override
  public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
  }

  private boolean resumeOnFocus = true;

  @Override
  public void onAudioFocusChange(int focusChange) {
    // A released player sets this to null, so focus changes arriving after release are ignored.
    if (player == null)
      return;

    // All focus-loss codes are negative (loss, transient, can-duck), and each pauses.
    // resumeOnFocus records whether playback was on at the loss, so a gain resumes only then.
    if( focusChange < 0) {
      resumeOnFocus = player.getPlayWhenReady();
      player.setPlayWhenReady(false);
    } else {
      if (resumeOnFocus)
        player.setPlayWhenReady(true);
    }
  }

}
