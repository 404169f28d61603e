/*
 * Receives each engine log entry and writes its message to the app log only when the user session
 * has logging enabled. The setting is read on every entry, so a change takes effect at once.
 */
package app.call;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.voip.core.LogEntry;
import com.quadatro.voip.core.LogWriter;

public class VoipLogWriter extends LogWriter {

	@Override
	public void write(LogEntry entry) {
		QuadatroApplication context = QuadatroApplication.getInstance();
		boolean isLoggingEnabled = UserSession.getSession(context)
				.isLoggingEnabled();		
		if (isLoggingEnabled) {
			VivaAppManager.writeLog(context, entry.getMsg());
		}
	}
}
