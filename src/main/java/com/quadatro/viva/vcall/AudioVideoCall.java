/*
 * Extends the VoIP library's Call to connect each call's media to local devices and to pass its
 * callbacks to VoipManager.listener. On each media state change, active or held audio is wired to
 * the endpoint's capture and playback devices at defaultGain, video presence is recorded, and an
 * incoming video window and a local preview are created. The synchronized video methods and a
 * delayed revert task on the main thread share the flags videoMediaPresent, videoActive,
 * videoRequested and captureDeviceId, which decide when the capture device may be switched. Muting
 * sets audio levels to zero and back to defaultGain. When the call reaches the disconnected state,
 * its preview, its video windows and then the call object itself are deleted.
 */
package com.quadatro.viva.vcall;

import android.os.Handler;
import android.os.Looper;

import com.quadatro.voip.core.Account;
import com.quadatro.voip.core.AudioMedia;
import com.quadatro.voip.core.Call;
import com.quadatro.voip.core.CallInfo;
import com.quadatro.voip.core.CallMediaInfo;
import com.quadatro.voip.core.CallMediaInfoVector;
import com.quadatro.voip.core.CallVidSetStreamParam;
import com.quadatro.voip.core.OnCallMediaEventParam;
import com.quadatro.voip.core.OnCallMediaStateParam;
import com.quadatro.voip.core.OnCallStateParam;
import com.quadatro.voip.core.OnInstantMessageParam;
import com.quadatro.voip.core.VideoPreview;
import com.quadatro.voip.core.VideoPreviewOpParam;
import com.quadatro.voip.core.VideoWindow;

import java.util.ArrayList;

import app.call.VoipManager;

public class AudioVideoCall extends Call  {

    public AudioVideoCall(Account acc, int call_id) {
        super(acc, call_id);
    }

    public enum MuteMode {
        RX,
        TX,
        TWO_SIDES
    }

    /**
     * Static, so one value serves every call; it is the level restored on unmute and applied to
     * audio on each media state change.
     */
    public static float defaultGain = 1.0f;

    /**
     * Raw list of VideoWindow objects gathered in onCallMediaState and onCallMediaEvent; each is
     * deleted and the list cleared when the call disconnects.
     */
    public ArrayList receivedWindows = new ArrayList();
    /**
     * Last capture device that setCaptureDevice applied successfully; switchVideoStream checks it
     * for device 2 to decide whether to set videoRequested.
     */
    public int captureDeviceId = 1;

    /**
     * videoRequested records that enabling video moved capture off device 2, so the revert task
     * can move it back; videoActive is set while transmitting or once a preview is created, and it
     * blocks capture switching.
     */
    public boolean videoRequested = false;
    public boolean videoActive = false;
    public boolean videoMediaPresent = false;


    //================= video capture

    public Runnable revertVideoTask = new Runnable() {
        @Override
        public void run() {
            // Posted 125 ms after video is turned off, or fails to turn on, while videoRequested
            // is set; the flag is cleared first, then capture goes back to device 2, which works
            // only because videoActive is false by then.
            videoRequested = false;
            setCaptureDevice(2);
        }
    };
    /**
     * Main-thread handler that posts and cancels revertVideoTask.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Returns false with no change when the call has no video media or video is active, so the
     * device is swapped only while transmission is stopped; if vidSetStream throws,
     * captureDeviceId keeps its old value.
     */
    public synchronized boolean setCaptureDevice(int devId) {

        if (!isVideoMediaPresent() || videoActive)
            return false;

        CallVidSetStreamParam prm = new CallVidSetStreamParam();

        prm.setCapDev(devId);

        try {
            // switch the capture device of the video stream
            vidSetStream(4, prm);
            captureDeviceId = devId;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Cancels any pending revert first, so an earlier switch-off cannot undo this request. Returns
     * false when there is no video media or the stream operation throws. Example: with
     * captureDeviceId 2 and video off, enabling sets videoRequested, switches capture to device 1
     * and starts transmitting; disabling later stops it, and 125 ms later the revert restores
     * device 2.
     */
    public final synchronized boolean switchVideoStream(boolean videoOn) {
        int streamOp;
        mainHandler.removeCallbacks(revertVideoTask);
        boolean appliedOp = isVideoMediaPresent();

        if (isVideoMediaPresent()) {

            if (videoOn) {
                if (!videoRequested && captureDeviceId == 2)
                    videoRequested = true;
                // setCaptureDevice declines while videoActive is already true, so repeated enables
                // keep the current device.
                setCaptureDevice(1);
            }

            // 5 (start transmitting) when turning video on, 6 (stop transmitting) when turning it off.
            streamOp = videoOn ? 5 : 6;

            CallVidSetStreamParam prm = new CallVidSetStreamParam();

            try {
                vidSetStream(streamOp, prm);
                // Set only after the operation succeeds, so a failure leaves the previous state in
                // place.
                videoActive = videoOn;
                if (!videoOn && videoRequested)
                    mainHandler.postDelayed(revertVideoTask, 125);
            } catch (Exception e) {
                e.printStackTrace();
                appliedOp = false;
                // A failed enable still schedules the revert, so capture does not stay on the
                // switched device.
                if (videoOn && videoRequested)
                    mainHandler.postDelayed(revertVideoTask, 125);
            }
        }
        return appliedOp;
    }

    //=============== audio mutting and unmutting

    public synchronized void applyMuteMode(boolean isMuteCall, MuteMode muteMode) {
        // Mute sets the chosen levels to 0 and unmute restores defaultGain. The method returns
        // early when media info cannot be read or getAudioMedia finds no active or held audio.
        // Only active audio streams are changed, so a stream on remote hold keeps its levels.
        CallMediaInfo[] cmiList;
        AudioMedia[] audList;

        cmiList = this.getMediaInfos();
        audList = this.getAudioMedia();

        if (cmiList == null || audList == null)
            return;

        for (int i = 0; i < cmiList.length; i++) {
            CallMediaInfo cmi = cmiList[i];
            AudioMedia aMedia = (cmi != null && cmi.getType() == 1 && cmi.getStatus() == 1) ?
                    AudioMedia.typecastFromMedia(getMedia(i)) : null;

            // only active audio media
            if (aMedia != null && cmi != null && cmi.getType() == 1 &&
                    cmi.getStatus() == 1) {

                if (isMuteCall) {

                    switch (muteMode) {
                        case RX:
                            aMedia.adjustRxLevel(0f);
                            break;
                        case TX:
                            aMedia.adjustTxLevel(0f);
                            break;
                        case TWO_SIDES:
                            aMedia.adjustRxLevel(0f);
                            aMedia.adjustTxLevel(0f);
                            break;
                    }
                } else {

                    switch (muteMode) {
                        case RX:
                            aMedia.adjustRxLevel(defaultGain);
                            break;
                        case TX:
                            aMedia.adjustTxLevel(defaultGain);
                            break;
                        case TWO_SIDES:
                            aMedia.adjustRxLevel(defaultGain);
                            aMedia.adjustTxLevel(defaultGain);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, when no stream qualifies or anything throws, including a
     * null result from getMediaInfos, which fails at the length check.
     */
    public AudioMedia[] getAudioMedia() {

        CallMediaInfo[] arrayCallMediaInfo = getMediaInfos();
        ArrayList list = new ArrayList();

        try {

            for (int i = 0; i < arrayCallMediaInfo.length; i++) {
                CallMediaInfo cmi = arrayCallMediaInfo[i];
                int cmiType = cmi.getType();
                int mediaStatus = cmi.getStatus();

                // audio media that is active or on remote hold
                if ( cmiType == 1 &&
                        (mediaStatus == 1 ||
                                mediaStatus == 3) ) {

                    list.add( AudioMedia.typecastFromMedia( getMedia(i)) );
                }
            }
            return list.size() == 0 ? null : (AudioMedia[]) list.toArray(new AudioMedia[list.size()]);
        }

        catch (Exception e) {
            return null;
        }
    }

    public VideoWindow incomingWindow = null;
    public VideoPreview preview = null;

    public boolean disableVideoStream() {
        return switchVideoStream(false);
    }

    public boolean enableVideoStream() {
        return switchVideoStream(true);
    }

    /**
     * True only when a preview exists and stops without error; previewStarted and the preview
     * object are left as they are, so disconnect cleanup still deletes it.
     */
    public synchronized boolean stopPreview() {

        if (this.preview != null) {
            try {
                this.preview.stop();
                return true;
            } catch (Exception e) { e.printStackTrace(); }
        }
        return false;
    }

    public int getCaptureDeviceId() {
        return captureDeviceId;
    }

    public boolean isVideoMediaPresent() {
        return videoMediaPresent;
    }

    public void setVideoMediaPresent(boolean videoMediaPresent) {
        this.videoMediaPresent = videoMediaPresent;
    }

    /**
     * True once video media has been seen and both the incoming window and the preview exist.
     */
    public boolean isVideoReady() {
        return videoMediaPresent && incomingWindow != null && preview != null;
    }

    /**
     * Copies the call's media info vector into an array whose index is the media index used by
     * getMedia; returns null if getInfo or the copy throws.
     */
    public CallMediaInfo[] getMediaInfos() {
        try {
            CallMediaInfoVector callMediaInfos = getInfo().getMedia();
            CallMediaInfo[] cmiArr = new CallMediaInfo[ (int) callMediaInfos.size() ];

            for (int i = 0; i < callMediaInfos.size() ; i++)
                cmiArr[i] = callMediaInfos.get(i);

            return cmiArr;
        }
        catch (Exception e) {return null;}
    }

    /**
     * Set when onCallMediaState starts the local preview and cleared before a preview is rebuilt;
     * onCallState reads it to stop the preview on disconnect.
     */
    public boolean previewStarted;
    @Override
    public void onCallState(OnCallStateParam prm) {

        // Before the listener hears of a disconnect, a video call tries to switch capture to
        // device 1 and stops a running preview.
        if (isVideoMediaPresent()) {
            try {
                // call disconnected
                if (getInfo().getState() == 6) {
                    setCaptureDevice(1);
                    if (previewStarted)
                        this.preview.stop();
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }

        // The listener is told before cleanup, so on disconnect it can still reach the preview and
        // windows.
        VoipManager.listener.onCallState(this);

        try {
            if (getInfo().getState() == 6) {

                // Each resource is deleted in its own try, so one failure does not stop the rest
                // of the cleanup; the call object is deleted last.
                try {
                    if (this.preview != null) {
                        this.preview.delete();
                        this.preview = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (this.incomingWindow != null) {
                        this.incomingWindow.delete();
                        this.incomingWindow = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (Object w : receivedWindows) {
                    try {
                        ((VideoWindow) w).delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                receivedWindows.clear();
                this.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override public void onCallMediaEvent(OnCallMediaEventParam prm) {

        // Every media event is forwarded first; the handling below applies only to this event type
        // on the call's video stream index, and only once an incoming window exists.
        VoipManager.listener.onCallMediaEvent(this, prm);

        if ((prm.getEv().getType() == 1212370246) &&
                (prm.getMedIdx() == vidGetStreamIdx())) {

            if (incomingWindow == null)
                return;

            try {
                VideoWindow v;

                // The window is read fresh from call info at the event's media index, kept for
                // deletion on disconnect and reported to the listener.
                v = getInfo().getMedia().get((int)prm.getMedIdx()).getVideoWindow();
                receivedWindows.add(v);
                VoipManager.listener.onVideoWindowReceived(this, v);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every media entry, or returns silently if call info cannot be read; the listener is
     * told of the new state only after all entries are handled.
     */
    @Override public void onCallMediaState(OnCallMediaStateParam prm) {
        CallInfo callInfo;

        try { callInfo = this.getInfo(); }
        catch (Exception e) { return; }

        CallMediaInfoVector cmiv = callInfo.getMedia();

        for (int i = 0; i < cmiv.size(); i++) {

            CallMediaInfo cmi = cmiv.get(i);
            int mediaType = cmi.getType();
            int status = cmi.getStatus();

            // audio media
            if (mediaType == 1) {

                // active or on remote hold
                if (status == 1 ||
                        status == 3) {

                    // Audio is connected both ways, capture device into the call and call into
                    // playback. Both levels go back to defaultGain here, so each media state
                    // change undoes a mute set by applyMuteMode.
                    AudioMedia am = AudioMedia.typecastFromMedia(this.getMedia(i));
                    if (am != null) {
                        try {
                            VoipManager.endpoint.audDevManager().getCaptureDevMedia().startTransmit(am);
                            am.startTransmit(VoipManager.endpoint.audDevManager().getPlaybackDevMedia());

                            am.adjustRxLevel(defaultGain);
                            am.adjustTxLevel(defaultGain);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // video media
            else if (mediaType == 2) {
                // Set for any video entry whatever its status, which lets setCaptureDevice and
                // switchVideoStream act.
                this.videoMediaPresent = true;

                if (status == 1) {

                    // A running preview is stopped and deleted before a new one is built, so
                    // repeated media updates do not leave an old preview running.
                    if (this.previewStarted) {
                        try {
                            this.previewStarted = false;
                            this.preview.stop();
                            this.preview.delete();
                            this.preview = null;
                        } catch (Exception e) {}
                    }

                    // With an id of -1 no window is created and incomingWindow keeps its previous
                    // value.
                    if (cmi.getVideoIncomingWindowId() != -1) {
                        this.incomingWindow = new VideoWindow(cmi.getVideoIncomingWindowId());
                        receivedWindows.add(this.incomingWindow);
                    }

                    // Create video preview for outgoing video
                    if ((cmi.getDir() & 1) != 0) {

                        // The preview uses the capture device given by the media info and starts
                        // with default parameters; if starting fails, the error is printed and
                        // previewStarted stays false.
                        this.preview = new VideoPreview(cmi.getVideoCapDev());
                        videoActive = true;

                        if (!this.previewStarted) {
                            try {
                                VideoPreviewOpParam preview_param = new VideoPreviewOpParam();
                                preview.start(preview_param);
                                this.previewStarted = true;
                            } catch (Exception e) {
                                System.out.println("Failed start video preview" + e.getMessage());
                            }
                        }
                    }
                }
            }
        }

        VoipManager.listener.onCallMediaState(this);
    }

    @Override public void onInstantMessage(OnInstantMessageParam prm) {
        // Passes the sender URI and message body straight to the listener.
        VoipManager.listener.onInstantMessage(this, prm.getFromUri(), prm.getMsgBody());
    }
}
