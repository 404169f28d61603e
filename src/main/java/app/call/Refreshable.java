/*
 * A single-method contract for anything that can be told to refresh itself.
 */
package app.call;

public interface Refreshable {

	void refresh();
	
}
