package dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

/**
 * A ProgressDialog that hands out its inner views (bar, texts, title, panel), so screens can
 * restyle the layout after show(). A view the platform layout lacks is returned as null.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog showProcessing(Context context, CharSequence title, CharSequence message,
                                                      boolean indeterminate, boolean cancelable) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static CustomProgressDialog showMessage(Context context, CharSequence title, CharSequence message,
                                                   boolean cancelable) {
        return showProcessing(context, title, message, true, cancelable);
    }

    private View findPlatformView(String name) {
        int id = getContext().getResources().getIdentifier(name, "id", "android");
        return id == 0 ? null : findViewById(id);
    }

    public View getProgressView() {
        return findViewById(android.R.id.progress);
    }

    /** The percentage text of a horizontal bar. */
    public View getPercentView() {
        return findPlatformView("progress_percent");
    }

    /** The "done/max" text of a horizontal bar. */
    public View getNumberView() {
        return findPlatformView("progress_number");
    }

    public View getTitleView() {
        return findPlatformView("alertTitle");
    }

    public View getParentPanel() {
        return findPlatformView("parentPanel");
    }
}
