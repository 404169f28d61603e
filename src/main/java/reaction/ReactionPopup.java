package reaction;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadatro.viva.activities.balbale.BalbaleHelper;

/**
 * The reaction bar shown above a like button. It is added to the screen's root layout, placed
 * above the button (or below it near the top), and picks the reaction under the finger: a touch
 * that ends on an icon selects that reaction, one that ends outside dismisses the bar.
 */
public class ReactionPopup extends LinearLayout {

    public static final int[] REACTION_TYPES = {1, 16, 19, 20, 17, 18, 21};

    private final ImageView[] icons = new ImageView[REACTION_TYPES.length];
    private ReactionPopupListener listener;
    private boolean closed;

    /**
     * @param anchorY screen Y of the button, @param anchorHeight its height, @param rootY screen
     *                Y of the root layout the popup is added to.
     */
    public ReactionPopup(Context context, int anchorY, int anchorHeight, int rootY) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        int pad = (int) (4 * density);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(0xF0FFFFFF);
        for (int i = 0; i < REACTION_TYPES.length; i++) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(BalbaleHelper.getReactionIcon(REACTION_TYPES[i]));
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(pad, 0, pad, 0);
            addView(icon, lp);
            icons[i] = icon;
        }
        int barHeight = size + 2 * pad;
        int top = anchorY - rootY - barHeight;
        if (top < 0) {
            top = anchorY - rootY + anchorHeight;
        }
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight);
        params.topMargin = top;
        params.leftMargin = pad;
        setLayoutParams(params);
    }

    public void setListener(ReactionPopupListener listener) {
        this.listener = listener;
    }

    /** Index of the icon under the screen point, or -1. */
    private int iconAt(float rawX, float rawY) {
        int[] pos = new int[2];
        for (int i = 0; i < icons.length; i++) {
            icons[i].getLocationOnScreen(pos);
            if (rawX >= pos[0] && rawX < pos[0] + icons[i].getWidth()
                    && rawY >= pos[1] && rawY < pos[1] + icons[i].getHeight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closed) {
            return false;
        }
        int index = iconAt(event.getRawX(), event.getRawY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < icons.length; i++) {
                    float scale = i == index ? 1.3f : 1f;
                    icons[i].setScaleX(scale);
                    icons[i].setScaleY(scale);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (index >= 0) {
                    closed = true;
                    if (listener != null) {
                        listener.onSelected(new PopupError(REACTION_TYPES[index]));
                    }
                } else {
                    dismiss();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dismiss();
                return true;
            default:
                return true;
        }
    }

    public void dismiss() {
        if (closed) {
            return;
        }
        closed = true;
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
