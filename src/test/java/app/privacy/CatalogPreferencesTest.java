package app.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.CurrencyListActivity;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.preferences.PreferencesActivity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The catalog settings page (default currency, ship-to country). No screen of this build opens
 * it, so it is shown in the settings screen's page container, as that screen shows its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogPreferencesTest {

    private static CatalogPreferencesFragment open(ActivityController<PreferencesActivity> settings) {
        CatalogPreferencesFragment page = new CatalogPreferencesFragment();
        settings.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, page).commitNow();
        return page;
    }

    /** A user who picked a currency, then opens the page and leaves it at once. */
    @Test
    public void leavingAtOnceAfterACurrencyWasPickedDoesNotCrash() {
        ActivityController<PreferencesActivity> settings = Robolectric.buildActivity(PreferencesActivity.class).setup();
        CatalogPreferencesFragment page = open(settings);
        page.findPreference("defCurrency").performClick();
        Intent picker = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(CurrencyListActivity.class.getName(), picker.getComponent().getClassName());
        Currency dollar = new Currency();
        dollar.Abbreviation = "USD";
        dollar.ISOCode2 = "US";
        shadowOf(settings.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Currency", dollar));
        settings.get().onBackPressed();
        settings.pause().stop().destroy();

        ActivityController<PreferencesActivity> again = Robolectric.buildActivity(PreferencesActivity.class).setup();
        open(again);
        again.get().onBackPressed();
        again.pause().stop().destroy();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
