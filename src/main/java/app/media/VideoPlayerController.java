package app.media;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ui.PlayerView;

import d8.l_2;

import f6.c4_2;
import f6.e3_2;
import f6.k2_2;

import i7.q0_2;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Keeps the resume window and position across releasePlayer and initializePlayer. This lets a new
 * player pick up where the old one stopped.
 */
public class VideoPlayerController {

    public static final f8.x_2 sharedDataSourceFactory = new f8.x_2();
    public static final CookieManager cookieManager = new CookieManager();

    public Context context;
    public Uri uri;
    public PlayerView playerView;

    public f6.b0_2 player;
    public f8.q_2.a_2 mediaSourceFactory;
    public l_2 trackSelector;
    public e3_2.d_2 mediaSource;

    public c4_2.d_2 window;

    public boolean playWhenReady   = false;
    public int resumeWindow;
    public long resumePosition;
    public boolean hasResumePosition = false;
    public boolean needsPrepare;

    public boolean stopped = false;

    static {
        // The cookie manager is static and shared by every instance. It accepts cookies only from
        // the server that served the request.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    public VideoPlayerController(Context context, PlayerView playerView, Uri uri, e3_2.d_2 mediaSource) {
        this.context = context;
        this.uri = uri;
        this.mediaSource = mediaSource;
        this.playerView = playerView;

        window = new c4_2.d_2();
    }

    public void initializePlayer() {
        // The player is built only once per release. Later calls only re-prepare it when
        // needsPrepare is set.
        if (player == null) {

            d8.a_2.b_2 trackSelectionFactory = new d8.a_2.b_2();
            f6.w_2 renderersFactory = new f6.w_2(context);
            renderersFactory.j(0);
            l_2.d_2 trackParams = new l_2.e_2(context).z();
            trackSelector = new l_2(context, trackSelectionFactory);
            trackSelector.Z(trackParams);

            f6.b0_2.c_2 builder = new f6.b0_2.c_2(context);
            builder.q(renderersFactory);
            builder.r(this.trackSelector);
            player = builder.h();

            player.V(mediaSource);

            playerView.setPlayer(player);

            if (hasResumePosition) {
                // -9223372036854775807L marks an unset position
                if (resumePosition == -9223372036854775807L) {
                    player.B(resumeWindow);
                } else {
                    player.j(resumeWindow, resumePosition);
                }
            }
            player.A(playWhenReady);

            // Reset after applying, so the next new player starts paused unless a caller sets this
            // again.
            playWhenReady = false;
            needsPrepare = true;

        }
        if (needsPrepare) {
            q0_2 mediaSource = new q0_2.b_2(mediaSourceFactory)
                    .b(k2_2.d(uri));


            // The second argument is true only when no resume position was saved.
            player.e0(mediaSource, !hasResumePosition);

            player.f();

            needsPrepare = false;

        }
    }

    public void releasePlayer() {
        if (player != null) {

            resumeWindow = player.w();
            // Defaults to the unset marker. The real position is kept only when the check below
            // passes.
            resumePosition = -9223372036854775807L;

            c4_2 timeline = player.S();
            if (!timeline.u() && timeline.r(resumeWindow, window).h) {
                resumePosition = player.getCurrentPosition();
            }

            player.release();
            // Clearing the player makes the next initializePlayer build a new one.
            player = null;
            trackSelector = null;

        }
    }

}
