package app.cache;

import com.quadatro.viva.R;

/**
 * Style resource ids of the merchant dialogs.
 */
public abstract class StyleRes {

    public static final int CustomAlertDialogStyle = R.style.CustomAlertDialogStyle;
    public static final int CustomAlertDialogStyleDefault = R.style.CustomAlertDialogStyleDefault;
}
