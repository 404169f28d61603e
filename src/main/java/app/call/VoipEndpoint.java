/*
 * Keeps the base transport-state handling and adds a log of the negotiated TLS cipher name
 * whenever the event carries TLS details.
 */
package app.call;

import com.quadatro.voip.core.Endpoint;
import com.quadatro.voip.core.OnTransportStateParam;

import logging.Logger;

public class VoipEndpoint extends Endpoint {

	@Override
	public void onTransportState(OnTransportStateParam prm) {
		super.onTransportState(prm);
		if (prm.getTlsInfo() != null) {
			Logger.d("Call TLS cipher: %s", prm.getTlsInfo().getCipherName());			
		}
	}
}
