/*
 * Measures the soft keyboard's height with an invisible, zero-width, full-height popup that
 * resizes when the keyboard opens. Every layout pass of the popup compares the display height with
 * the bottom of its visible frame and passes the result to the listener, keeping separate heights
 * and offsets for portrait and landscape. showPopup must be called once the activity's content
 * view is attached, and dismissAndClearListener ends the reports.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quadatro.viva.R;

public class KeyboardHeightPopup extends PopupWindow {
    public Activity activity;
    public View anchorView;
    public int landscapeHeight;
    public int landscapeOffset;
    public KeyboardHeightListener listener;
    public int portraitHeight;
    public int portraitOffset;
    public View popupView;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        this.popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwindow, null, false);
        setContentView(this.popupView);
        // Adjust-resize with the input method needed lets the keyboard shrink this popup's window,
        // and that shrinking is what the visible frame measures.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.anchorView = activity.findViewById(android.R.id.content);
        // Zero width leaves nothing of the popup on screen, while full height lets its frame
        // follow the keyboard's top edge.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (KeyboardHeightPopup.this.popupView != null) {
                    KeyboardHeightPopup.this.computeKeyboardHeight();
                }
            }
        });
    }

    public void dismissAndClearListener() {
        // The listener is cleared first, so no layout pass after this call reaches it.
        this.listener = null;
        dismiss();
    }

    public final int getOrientation() {
        return this.activity.getResources().getConfiguration().orientation;
    }

    // The keyboard height is the part of the screen hidden below the visible frame
    public final void computeKeyboardHeight() {
        Point size = new Point();
        this.activity.getWindowManager().getDefaultDisplay().getSize(size);
        Rect rect = new Rect();
        this.popupView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // A difference of zero or less means no keyboard, and it is kept as that orientation's
        // offset; e.g. an offset of -48 saved while closed turns a later difference of 700 into a
        // reported height of 748.
        int keyboardHeight = size.y - rect.bottom;
        if (keyboardHeight <= 0) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.portraitOffset = keyboardHeight;
            } else {
                this.landscapeOffset = keyboardHeight;
            }
            notifyListener(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.portraitHeight = keyboardHeight + Math.abs(this.portraitOffset);
            notifyListener(this.portraitHeight, orientation);
        } else {
            this.landscapeHeight = keyboardHeight + Math.abs(this.landscapeOffset);
            notifyListener(this.landscapeHeight, orientation);
        }
    }

    public final void notifyListener(int keyboardHeight, int orientation) {
        if (this.listener != null) {
            this.listener.onKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    public void showPopup() {
        // Nothing happens until the anchor is attached to a window, and a call while already
        // showing is ignored.
        if (!isShowing() && this.anchorView.getWindowToken() != null) {
            // A fully transparent background keeps the popup invisible.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }
}
