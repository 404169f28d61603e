/*
 * Receives the soft keyboard height, 0 when hidden, and its orientation.
 */
package app.media;

public interface KeyboardHeightListener {
    void onKeyboardHeightChanged(int height, int orientation);
}
