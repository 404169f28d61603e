/*
 * Feeds a list of Country objects to a spinner. The closed spinner and its drop-down rows both
 * inflate the same row layout through one shared method and show the flag image loaded with
 * Picasso; the country name is shown only in drop-down rows.
 */
package com.quadatro.viva.activities.services.eservices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<EServicesModel.Country> {

    public final LayoutInflater inflater;

    public CountrySpinnerAdapter(Context context, List<EServicesModel.Country> objects) {
        // Resource ID 0 because the rows are inflated here rather than by ArrayAdapter.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }


    public final View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        // Reuses a recycled row when one is offered, and inflates a new one only otherwise.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.eservices_countries_spinner_row, parent, false);

        ImageView imageView = convertView.findViewById(R.id.image_view_flag);
        TextView textView = convertView.findViewById(R.id.text_view_name);

        EServicesModel.Country country = getItem(position);
        // Skips binding when the list holds a null at this position.
        if (country != null) {
            com.squareup.picasso.Picasso.get().load(country.getCountryFlagImage()).into(imageView);
            textView.setText(country.getCountryName());
        }

        // The closed spinner shows only the flag, with the name hidden and taking no space.
        textView.setVisibility(isDropDown ? View.VISIBLE : View.GONE);

        // Drop-down rows get 8 dp margins on both sides of the flag, converted to pixels for the
        // current screen density.
        if(isDropDown)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            lp.setMargins(AppUtils.dpToPx(getContext(),8.0F), 0, AppUtils.dpToPx(getContext(),8.0F), 0);
            imageView.setLayoutParams(lp);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }
}
