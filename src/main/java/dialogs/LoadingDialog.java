package dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * A dialog that only shows a spinning progress indicator while work runs. It cannot be cancelled
 * by the user; the owner dismisses it.
 */
public class LoadingDialog extends AlertDialog {

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(0, padding, 0, padding);
        CircularProgressIndicator progressIndicator = new CircularProgressIndicator(context);
        progressIndicator.setIndeterminate(true);
        layout.addView(progressIndicator);
        setView(layout);
        setCancelable(false);
    }
}
