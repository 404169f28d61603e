package app.call;

import com.quadatro.viva.vcall.AudioVideoCall;
import com.quadatro.voip.core.OnCallMediaEventParam;
import com.quadatro.voip.core.VideoWindow;

/**
 * Engine callbacks. VoipManager.startEngine calls onEngineStarted once the endpoint has started;
 * AudioVideoCall forwards its call, media and message callbacks; VoipAccount reports incoming
 * calls (onCallStarted) and registration results (onTransportEvent).
 */
public interface CallEventListener {
	void onCallStarted(AudioVideoCall call);
	void onCallMediaState(AudioVideoCall call);
	void onTransportEvent(int event, String message, long messageId);
	void onCallMediaEvent(AudioVideoCall call, OnCallMediaEventParam param);
	void onInstantMessage(AudioVideoCall call, String fromUri, String message);
	void onCallState(AudioVideoCall call);
	void onVideoWindowReceived(AudioVideoCall call, VideoWindow vr);
	void onEngineStarted();
}
