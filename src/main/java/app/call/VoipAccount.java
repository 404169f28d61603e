package app.call;

import com.quadatro.viva.vcall.AudioVideoCall;
import com.quadatro.voip.core.Account;
import com.quadatro.voip.core.AccountConfig;
import com.quadatro.voip.core.OnIncomingCallParam;
import com.quadatro.voip.core.OnRegStateParam;

/**
 * The user's SIP account. An incoming call becomes an AudioVideoCall handed to
 * VoipManager.listener.onCallStarted; a registration result goes to its onTransportEvent as
 * (status code, reason, expiration).
 */
public class VoipAccount extends Account {

	public AccountConfig config;

	public VoipAccount(AccountConfig config) {
		super();
		this.config = config;
	}

	@Override
	public void onIncomingCall(OnIncomingCallParam prm) {
		AudioVideoCall call = new AudioVideoCall(this, prm.getCallId());
		VoipManager.listener.onCallStarted(call);
	}

	@Override
	public void onRegState(OnRegStateParam prm) {
		VoipManager.listener.onTransportEvent(prm.getCode(), prm.getReason(), prm.getExpiration());
	}
}
