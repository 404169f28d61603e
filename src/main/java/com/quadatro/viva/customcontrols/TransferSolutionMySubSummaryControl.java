/*
 * Card-style vertical layout that inflates its own child layout and fills it from a
 * MoneyTransferSolution.MyOffer. The constructor calls initViews, which inflates the layout into
 * this view and looks up the text and flag views, so bindOffer can only be used once construction
 * has finished. bindOffer then copies the offer's text fields into those views and picks a flag
 * drawable for each of the two countries.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.CountryFlags;
import com.quadatro.viva.model.MoneyTransferSolution;

import java.util.Locale;

public class TransferSolutionMySubSummaryControl extends LinearLayout {

    public TextView fromCountryName;
    public TextView toCountryName;
    public TextView amountText;
    public TextView dueDateText;
    public TextView statusText;
    public ImageView fromCountryFlag;
    public ImageView toCountryFlag;

    public TransferSolutionMySubSummaryControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public void bindOffer(MoneyTransferSolution.MyOffer offer) {
        fromCountryName.setText(offer.getFromCountryName());
        toCountryName.setText(offer.getToCountryName());
        amountText.setText(offer.getAmountForDisplay());
        dueDateText.setText(offer.getFormalDueDate());
        statusText.setText(offer.getStatusName());

        // The country code is lowercased with Locale.US before the lookup in
        // CountryFlags.flagResources, so "DE" and "de" hit the same key. A code with no entry
        // leaves the image unchanged, while a null or empty code hides the flag view.
        if (!TextUtils.isEmpty(offer.getFromCountryIso2())) {
            Integer flagRes = (Integer) CountryFlags.flagResources.get(offer.getFromCountryIso2().toLowerCase(Locale.US));
            if (flagRes != null) {
                fromCountryFlag.setImageResource(flagRes);
            }
        } else {
            fromCountryFlag.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(offer.getToCountryIso2())) {
            Integer flagRes = (Integer) CountryFlags.flagResources.get(offer.getToCountryIso2().toLowerCase(Locale.US));
            if (flagRes != null) {
                toCountryFlag.setImageResource(flagRes);
            }
        } else {
            toCountryFlag.setVisibility(View.GONE);
        }
    }

    public final void initViews(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        setElevation(AppUtils.dpToPxDensity(4.0F));
        // Passing true attaches the inflated children to this LinearLayout, which is why the
        // findViewById calls below find them on this view.
        LayoutInflater.from(context).inflate(R.layout.custom_transfer_solution_my_sub_summary_control, this, true);

        fromCountryName = findViewById(R.id.tvFromCountry);
        toCountryName = findViewById(R.id.tvToCountry);
        amountText = findViewById(R.id.tvAmount);
        dueDateText = findViewById(R.id.tvDueDate);
        statusText = findViewById(R.id.tvStatus);
        fromCountryFlag = findViewById(R.id.fromCountryFlag);
        toCountryFlag = findViewById(R.id.toCountryFlag);
    }
}
