/*
 * Wraps either a MediaPlayer or an ExoPlayer behind one set of playback calls, picking the branch
 * on each call by the runtime type of player. For an ExoPlayer, setDataSource builds mediaSource
 * and prepare hands it to the player, so setDataSource has to run before prepare. The playback
 * speed lives in UserSession rather than in the player: start reapplies it, and cycleSpeed moves
 * it to the next entry of SPEED_OPTIONS, saves it and applies it.
 */
package app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import com.quadatro.viva.UserSession;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One front for either a MediaPlayer or an ExoPlayer. With a null player every call does
 * nothing, and the getters return 0 or false.
 */
public class AudioPlayer {

    public Context context;
    public String dataSourcePath;
    /**
     * The order of this list is the order cycleSpeed steps through: 1.0, then 1.5, then 2.0, then
     * back to 1.0.
     */
    public static final ArrayList<Float> SPEED_OPTIONS;
    static {
        SPEED_OPTIONS = new ArrayList<>();
        SPEED_OPTIONS.add(1.0f);
        SPEED_OPTIONS.add(1.5f);
        SPEED_OPTIONS.add(2.0f);
    }

    public MediaSource mediaSource;
    public Object player;

    /**
     * Casts without a check, so calling it while player holds a MediaPlayer throws
     * ClassCastException; the methods below test isExoPlayer first.
     */
    public final ExoPlayer getExoPlayer() {
        return (ExoPlayer) player;
    }

    public final MediaPlayer getMediaPlayer() {
        return (MediaPlayer) player;
    }

    public boolean isPlayerNull() {
        return player == null;
    }

    public boolean isExoPlayer() {
        return player instanceof ExoPlayer;
    }

    public AudioPlayer(Context context, Object player) {
        // Rejecting every other type here is what lets each method treat a non-null player that is
        // not an ExoPlayer as a MediaPlayer.
        if (player == null || player instanceof MediaPlayer || player instanceof ExoPlayer) {
            this.context = context;
            this.player = player;
        } else {
            throw new IllegalArgumentException("Audio player should be MediaPlayer or ExoPlayer!!!");
        }
    }

    /**
     * On the ExoPlayer branch, a failure from open() is printed and not rethrown. mediaSource is then
     * replaced only when getUri() is non-null, otherwise the previous source is kept.
     */
    public void setDataSource(String path) throws IOException{
        if(isPlayerNull()) return;

        // The path is stored before either branch, so getDataSourcePath returns it even when the
        // ExoPlayer branch fails to open the file.
        this.dataSourcePath = path;

        if (isExoPlayer()) {
            // The file is opened here only to get its Uri, and the source is closed again before
            // the media source is built.
            DataSpec dataSpec = new DataSpec(Uri.fromFile(new File(path)));
            FileDataSource fileDataSource = new FileDataSource();

            try {
                fileDataSource.open(dataSpec);
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
            }
            Uri uri = fileDataSource.getUri();
            fileDataSource.close();

            // The factory hands out a new instance on every call.
            DataSource.Factory dataSourceFactory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return new FileDataSource();
                }
            };

            if (uri != null) {
                this.mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            }
        } else {
            // An IOException from MediaPlayer.setDataSource is not caught and reaches the caller.
            getMediaPlayer().setDataSource(path);
        }
    }

    public void setVolume(float vol) {
        if(isPlayerNull()) return;

        if(isExoPlayer()) {
            getExoPlayer().setVolume(vol);
        } else {
            getMediaPlayer().setVolume(vol, vol);
        }
    }

    public void start() {
        if(isPlayerNull()) return;

        if(isExoPlayer()) {
            getExoPlayer().setPlayWhenReady(true);
        } else {
            getMediaPlayer().start();
        }
        // Runs after playback starts, so the speed saved in UserSession is applied again on every
        // start.
        setSpeed(getSpeed());
    }

    public void reset() {
        if(isPlayerNull()) return;

        if(isExoPlayer()) {
            // The two branches differ: ExoPlayer only seeks back to the beginning and keeps its
            // media, while MediaPlayer.reset returns it to the idle state, after which
            // setDataSource and prepare are needed again.
            getExoPlayer().seekTo(0);
        } else {
            getMediaPlayer().reset();
        }
    }

    /** Frees the native resources of the player; it is not used again after this. */
    public void release() {
        if(isPlayerNull()) return;

        if(isExoPlayer()) {
            getExoPlayer().release();
        } else {
            getMediaPlayer().release();
        }
    }

    public void pause() {
        if(isPlayerNull()) return;

        if(isExoPlayer()){
            getExoPlayer().setPlayWhenReady(false);
        }
        else{
            getMediaPlayer().pause();
        }
    }

    public void stop() {
        if(isPlayerNull()) return;

        if(isExoPlayer()){
            // playWhenReady is cleared before stop so that a later prepare leaves the ExoPlayer
            // paused until start is called.
            getExoPlayer().setPlayWhenReady(false);
            getExoPlayer().stop();
        }
        else{
            getMediaPlayer().stop();
        }
    }

    public void prepare() throws IOException {
        if(isPlayerNull()) return;

        if(isExoPlayer()){
            // Uses the source built by setDataSource; ExoPlayer needs its source set before
            // prepare.
            getExoPlayer().setMediaSource(mediaSource);
            getExoPlayer().prepare();
        }
        else{
            getMediaPlayer().prepare();
        }
    }

    public int getCurrentPosition() {
        if(isPlayerNull()) return 0;

        if(isExoPlayer()){
            // The long millisecond position is narrowed to int, which holds up to
            // Integer.MAX_VALUE ms, about 24.8 days.
            return (int) getExoPlayer().getCurrentPosition();
        }
        else{
           return getMediaPlayer().getCurrentPosition();
        }
    }

    public int getDuration() {
        if(isPlayerNull()) return 0;

        if(isExoPlayer()){
            long duration = getExoPlayer().getDuration();

            // ExoPlayer reports C.TIME_UNSET, a negative value, while the duration is not yet
            // known; that case and zero both give 0.
            return duration > 0 ? (int)duration : 0;
        }
        else{
            return getMediaPlayer().getDuration();
        }
    }

    public void seekTo(int pos) {
        if(isPlayerNull()) return;

        if(isExoPlayer()){
            getExoPlayer().seekTo(pos);
        }
        else{
            getMediaPlayer().seekTo(pos);
        }
    }

    public void setStreamType(int streamType) {
        if(isPlayerNull()) return;

        if(isExoPlayer()){
            // The stream type goes through two steps: STREAM_VOICE_CALL maps to content type 1 and
            // then usage 2, while STREAM_MUSIC maps to 2 and then usage 1.
            int type = mapStreamType(streamType);
            int usage = usageForContentType(type);

            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(type);
            builder.setUsage(usage);

            // Passing false means ExoPlayer does not handle audio focus for these attributes.
            getExoPlayer().setAudioAttributes(builder.build(), false);
        }
        else{
            getMediaPlayer().setAudioStreamType(streamType);
        }
    }

    public void setSpeed(float speed) {
        if(isPlayerNull()) return;

        // Exceptions from either player are printed and not rethrown, so a rejected speed never
        // reaches the caller.
        try{
            if(isExoPlayer()){
                PlaybackParameters playbackParameters = new PlaybackParameters(speed);
                getExoPlayer().setPlaybackParameters(playbackParameters);
            }
            else{
                // Before API 23 (M), where MediaPlayer has no PlaybackParams, the MediaPlayer
                // branch leaves the speed unchanged.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    PlaybackParams playbackParams = getMediaPlayer().getPlaybackParams();

                    getMediaPlayer().setPlaybackParams(playbackParams.setSpeed(speed));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getDataSourcePath() {
        return dataSourcePath;
    }

    // Picks the audio usage for a content type: type 1 gets usage 2, every other type usage 1.
    public int usageForContentType(int type) {
        return type == 1 ? 2 : 1;
    }

    public float getSpeed() {
       return UserSession.getInstance(context).getPlaybackSpeed();
    }

    public boolean isPlaying() {
        if(isPlayerNull()) return false;

        if (isExoPlayer()) {
            return getExoPlayer().isPlaying();
        } else {
            return getMediaPlayer().isPlaying();
        }
    }

    public float cycleSpeed() {
        float speed = getSpeed();

        // The saved speed is found with Float.equals, and a speed missing from the list gives -1,
        // so the next speed is entry 0. For example, 1.5 at index 1 gives 2.0, 2.0 at the last
        // index wraps to 1.0, and 1.25 gives -1 and then 1.0.
        int index = SPEED_OPTIONS.indexOf(speed);

        if (index < (SPEED_OPTIONS.size() - 1))
            speed = SPEED_OPTIONS.get(index + 1);
        else
            speed = SPEED_OPTIONS.get(0);

        // Saved before applying, so later calls to start reapply the new speed.
        UserSession.getInstance(context).setPlaybackSpeed(speed);

        setSpeed(speed);

        return speed;
    }

    // Maps an AudioManager stream type to the player's content type; unknown values pass through.
    public int mapStreamType(int streamType) {
        switch (streamType){
            case AudioManager.STREAM_VOICE_CALL:
                return 1;
            case AudioManager.STREAM_SYSTEM:
            case AudioManager.STREAM_RING:
            case AudioManager.STREAM_ALARM:
            case AudioManager.STREAM_NOTIFICATION:
                return 4;
            case AudioManager.STREAM_MUSIC:
                return 2;
        }

        return streamType;
    }


}
