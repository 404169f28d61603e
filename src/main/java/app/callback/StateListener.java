/*
 * Declares a callback that takes an enabled flag and a reset request.
 */
package app.callback;

public interface StateListener {
    void setEnabled(boolean enabled);

    void reset();
}
