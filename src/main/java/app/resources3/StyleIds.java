package app.resources3;

import com.quadatro.viva.R;

/**
 * Style ids used by the carpooling dialogs: the progress dialog of CarpoolingRepository.runTask and
 * the alert theme of ErrorUtils.showAlertDialog.
 */
public abstract class StyleIds {

    public static final int CustomAlertDialogStyle = R.style.CustomAlertDialogStyle;

    public static final int AlertDialog_AppCompat = R.style.AlertDialog_AppCompat;

}
