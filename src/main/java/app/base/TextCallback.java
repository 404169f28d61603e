/*
 * Callback that receives a single piece of text.
 */
package app.base;

public interface TextCallback {
    void onText(CharSequence code);
}
