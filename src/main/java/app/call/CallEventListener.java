package app.call;

import com.quadatro.viva.vcall.AudioVideoCall;
import com.quadatro.voip.core.OnCallMediaEventParam;
import com.quadatro.voip.core.VideoWindow;

/**
 * Engine callbacks. VoipManager.startEngine calls onEngineStarted once the endpoint has started.
 */
public interface CallEventListener {
	void onCallStarted(AudioVideoCall call);
	void onCallStopped(AudioVideoCall call);
	void onTransportEvent(int event, String message, long messageId);
	void onMediaEvent(AudioVideoCall call, OnCallMediaEventParam param);
	void onMessageReceived(AudioVideoCall call, String message, String iosUuid);
	void onCallUpdated(AudioVideoCall call);
	void onVideoWindow(AudioVideoCall call, VideoWindow vr);
	void onEngineStarted();
}
