/*
 * Provides a static logging hook whose log method discards every message.
 */
package text;

abstract public class DebugLog {
	// Does nothing
	public static void log (String message) {
	}
}
