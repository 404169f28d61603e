/*
 * Callback with three ways to report back: text, an Intent, or a bare action.
 */
package app.base;

import android.content.Intent;

public interface ActionCallback {
    void onText(CharSequence code);
    void onIntent(Intent data);
    void onAction();
}
