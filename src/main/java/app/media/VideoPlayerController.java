/*
 * Owns an ExoPlayer shown in a PlayerView for one Uri. initializePlayer builds the player once,
 * attaches the listener and view, restores any saved position and then prepares a progressive
 * media source. releasePlayer saves the current item and position before freeing the player, so
 * calling releasePlayer and then initializePlayer, as when a screen goes away and comes back,
 * rebuilds the player at the saved place.
 */
package app.media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.net.CookieManager;
import java.net.CookiePolicy;

public class VideoPlayerController {

    public static final DefaultBandwidthMeter sharedBandwidthMeter = new DefaultBandwidthMeter();
    public static final CookieManager cookieManager = new CookieManager();

    public Context context;
    public Uri uri;
    public PlayerView playerView;

    public ExoPlayer player;
    public DataSource.Factory dataSourceFactory;
    public DefaultTrackSelector trackSelector;
    public Player.Listener playerListener;

    public Timeline.Window window;

    public boolean playWhenReady   = false;
    public int resumeWindow;
    public long resumePosition;
    public boolean hasResumePosition = false;
    public boolean needsPrepare;

    public boolean stopped = false;

    static {
        // Accepts cookies only from the server that was contacted.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public VideoPlayerController(Context context, PlayerView playerView, Uri uri, Player.Listener playerListener) {
        this.context = context;
        this.uri = uri;
        this.playerListener = playerListener;
        this.playerView = playerView;

        window = new Timeline.Window();
    }

    public void initializePlayer() {
        // Only the first call after construction or after releasePlayer builds a player; later
        // calls only prepare again when needsPrepare is set.
        if (player == null) {

            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            DefaultTrackSelector.Parameters trackParams = new DefaultTrackSelector.ParametersBuilder(context).build();
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            trackSelector.setParameters(trackParams);

            ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
            builder.setRenderersFactory(renderersFactory);
            builder.setTrackSelector(this.trackSelector);
            player = builder.build();

            player.addListener(playerListener);

            playerView.setPlayer(player);

            if (hasResumePosition) {
                // -9223372036854775807L marks an unset position
                if (resumePosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(resumeWindow);
                } else {
                    player.seekTo(resumeWindow, resumePosition);
                }
            }
            // The requested playWhenReady is applied and then cleared, so it affects only this
            // build of the player.
            player.setPlayWhenReady(playWhenReady);

            playWhenReady = false;
            needsPrepare = true;

        }
        // dataSourceFactory is never assigned in this class, so it has to be set before the first
        // call.
        if (needsPrepare) {
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));


            // The second argument resets the position only when nothing was saved; after a release
            // it keeps the seek made above.
            player.setMediaSource(mediaSource, !hasResumePosition);

            player.prepare();

            needsPrepare = false;

        }
    }

    public void releasePlayer() {
        if (player != null) {

            resumeWindow = player.getCurrentMediaItemIndex();
            resumePosition = C.TIME_UNSET;

            Timeline timeline = player.getCurrentTimeline();
            // The position is kept only for a seekable window; otherwise it stays C.TIME_UNSET and
            // the next build uses the window's default position.
            if (!timeline.isEmpty() && timeline.getWindow(resumeWindow, window).isSeekable) {
                resumePosition = player.getCurrentPosition();
            }

            hasResumePosition = true;
            player.release();
            // Setting player to null is what makes the next initializePlayer build a new one.
            player = null;
            trackSelector = null;

        }
    }

}
