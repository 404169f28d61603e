package app.cache;

import com.quadatro.viva.R;

/**
 * Style resource ids of the merchant dialogs.
 */
public abstract class AppStyles {

    public static final int CustomAlertDialogStyleDefault = R.style.CustomAlertDialogStyleDefault;
}
