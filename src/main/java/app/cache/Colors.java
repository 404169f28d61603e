package app.cache;

import com.quadatro.viva.R;

/**
 * Colour resource ids of the merchant screens.
 */
public abstract class Colors {

    public static final int TlpMerchantLightBlack = R.color.TlpMerchantLightBlack;
    public static final int TlpMerchantWhite = R.color.TlpMerchantWhite;
    public static final int tlpmerchantCard = R.color.tlpmerchantCard;
}
