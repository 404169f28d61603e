package app.media;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quadatro.viva.R;

/**
 * Asks for a status text and hands it, trimmed, to the listener when OK is pressed. Cancel closes
 * the dialog without a call.
 */
public class StatusInputDialog extends DialogFragment {

    public interface StatusInputListener {
        void onStatusSubmitted(String status);
    }

    private StatusInputListener statusListener;

    /** lines is the number of text lines the input shows. */
    public static StatusInputDialog newInstance(int lines) {
        StatusInputDialog dialog = new StatusInputDialog();
        Bundle args = new Bundle();
        args.putInt("lines", lines);
        dialog.setArguments(args);
        return dialog;
    }

    public void setStatusListener(StatusInputListener listener) {
        this.statusListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        int lines = getArguments() != null ? getArguments().getInt("lines", 1) : 1;
        input.setSingleLine(lines <= 1);
        input.setLines(Math.max(lines, 1));
        return new AlertDialog.Builder(requireContext())
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (statusListener != null) {
                            statusListener.onStatusSubmitted(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
