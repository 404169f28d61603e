package app.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.RegistrationCountriesActivity;
import com.quadatro.viva.activities.services.CurrencyListActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.preferences.CustomValuePreference;

import app.media.DividerItemDecoration;

/**
 * Settings screen for the catalog's default currency and ship-to country. Each entry opens a
 * picker activity, and the picked result is shown here and saved to the user session.
 */
public class CatalogPreferencesFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    /**
     * Created in Z. showCurrency and showShipTo post to it, so they must not run before Z.
     */
    public Handler handler;

    public CustomValuePreference currencyPreference;
    public CustomValuePreference shipToPreference;

    @Override
    public void onCreatePreferences(Bundle bundle, String unused) {
        setPreferencesFromResource(R.xml.preferences_catalog, unused);

        // Create a handler associated with main thread
        handler = new Handler();

        // Get the references of the preferences
        currencyPreference = (CustomValuePreference) findPreference("defCurrency");
        shipToPreference = (CustomValuePreference) findPreference("shipTo");

        // register the clicks
        currencyPreference.setOnPreferenceClickListener(this);
        shipToPreference.setOnPreferenceClickListener(this);


    }

    /**
     * Updates the user selected currency on currency preference after a delay of 250ms.
     *
     * @param currency The abbreviation of the currency (e.g. USD)
     * @param isoCode2 The Country code of the currency (e.g. US)
     */
    public final void showCurrency(final String currency, final String isoCode2) {
        // The 250 ms delay only defers the update. The runnable calls getActivity(); onDestroyView
        // removes it, so it runs only while the fragment is attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Update the preference
                currencyPreference.setValueText(currency);

                // If the country code is valid, get a reference of its image
                int flagDrawableId = 0;
                // A null or empty code leaves the icon id at 0. A code with no matching drawable
                // also yields 0, because getIdentifier returns 0 when nothing is found. Drawable
                // names are lowercase, so "US" is looked up as "us".
                if (!TextUtils.isEmpty(isoCode2))
                    flagDrawableId = getResources().getIdentifier(isoCode2.toLowerCase(), "drawable",
                            getActivity().getPackageName());

                // update the flag drawable
                currencyPreference.setValueIcon(flagDrawableId);
            }
        }, 250);
    }

    /**
     * Updates the user selected country on ship to preference after a delay of 250ms.
     *
     * @param countryName The full name of the country
     */
    public final void showShipTo(final String countryName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Update the preference
                shipToPreference.setValueText(countryName);
            }
        }, 250);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Add a divider between items
        getListView().addItemDecoration(new DividerItemDecoration(getResources()
                .getDrawable(R.drawable.line_divider)));
    }

    @Override
    public void onDestroyView() {
        // Drops the pending showCurrency and showShipTo updates; onViewCreated posts them again.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // These keys must match the keys used in Z and in the preference XML. A click on any other
        // key returns false.
        switch (preference.getKey()) {
            case "shipTo":
                Intent selectCountryIntent = new Intent(getActivity(), RegistrationCountriesActivity.class);
                selectCountryIntent.putExtra("Catalog", true);
                // Request code 104 must match the ship-to case in onActivityResult, and 142 must
                // match the currency case.
                startActivityForResult(selectCountryIntent, 104);
                return true;
            case "defCurrency":
                // open currency list
                Intent currencyListIntent = new Intent(getActivity(), CurrencyListActivity.class);
                startActivityForResult(currencyListIntent, 142);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check result first
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 142:
                // Get the parcelable object out of data
                Currency selectedCurrency = data.getParcelableExtra("Currency");
                // If the result has no currency, nothing is shown or saved.
                if (selectedCurrency == null) return;

                // Update the currency preference
                currencyPreference.setValueText(selectedCurrency.Abbreviation);

                // Get the correct flag drawable
                int flagDrawableId = 0;
                if (!TextUtils.isEmpty(selectedCurrency.ISOCode2))
                    flagDrawableId = getResources().getIdentifier(selectedCurrency.ISOCode2.toLowerCase(),
                            "drawable", getActivity().getPackageName());

                // update the flag drawable
                currencyPreference.setValueIcon(flagDrawableId);

                // Save the currency
                UserSession.getSession(getActivity()).saveCurrency(selectedCurrency);
                break;
            case 104:
                // Get the selected country information
                final String countryName = data.getStringExtra("country_name");
                // -1 marks a missing "_id". In that case the shown name and the saved ship-to
                // country both stay unchanged.
                final long countryId = data.getLongExtra("_id", -1);

                // we should have a valid id
                if (countryId != -1) {
                    // Update the preference
                    shipToPreference.setValueText(countryName);

                    // Save the new country
                    UserSession.getSession(getActivity()).saveShipToCountry(countryId);
                }

                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // get the default currency
        final Currency currency = UserSession.getSession(getActivity()).getCurrency();
        // With no saved currency, no text is set here. The repository is asked to apply a default
        // based on the default country id instead.
        if (currency != null) {
            showCurrency(currency.Abbreviation, currency.ISOCode2);
        } else {
            // apply default currency if any
            VivaRepository.getInstance(getActivity()).applyDefaultCurrency(String.valueOf(UserSession.getDefaultCountryId(getActivity())));
        }

        // set the shipTo country information
        long countryId = UserSession.getSession(getActivity()).getShipToCountryId();
        // A negative id means no ship-to country was saved. The default id is saved right away, so
        // later reads return the same country.
        if (countryId < 0) {
            countryId = UserSession.getDefaultCountryId(getActivity());
            UserSession.getSession(getActivity()).saveShipToCountry(countryId);
        }
        // Whatever getCountryNameById returns is what the ship-to entry shows.
        String countryName = AppUtils.getCountryNameById(getActivity(), countryId);
        showShipTo(countryName);

    }
}
