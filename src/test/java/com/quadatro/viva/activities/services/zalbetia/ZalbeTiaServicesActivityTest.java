package com.quadatro.viva.activities.services.zalbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.activities.services.ZalbeTiaSupportListActivity;
import com.quadatro.viva.database.AccountsContentProvider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** ZalbeTia's services, from the side menu: the rows that a user taps and the screens that they open. */
@RunWith(ServicesTestRunner.class)
public class ZalbeTiaServicesActivityTest extends ServicesTestBase {

    @Test
    public void theContactUsRowOpensZalbeTiasSupportContacts() throws Exception {
        signIn(77);
        // a ZalbeTia support account among the user's contacts, as the contact sync keeps it
        ContentValues support = new ContentValues();
        support.put(AccountsContentProvider._ID, 501L);
        support.put(AccountsContentProvider.DISPLAY_NAME, "ZalbeTia care");
        support.put(AccountsContentProvider.PROFILE_TYPE, 4);
        support.put(AccountsContentProvider.PARTNER_ID, 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(AccountsContentProvider.CONTENT_URI, support);

        ZalbeTiaServicesActivity services = Robolectric.buildActivity(ZalbeTiaServicesActivity.class,
                openMenuCase(R.id.zalbetia_services)).setup().get();
        android.view.View row = row(services, R.id.zalbetia_service_contact_us);
        assertEquals(services.getString(R.string.zalbetia_contact_us),
                ((android.widget.TextView) row.findViewById(R.id.tv_ServiceName)).getText().toString());
        TestSetup.tap(row);
        ShadowLooper.idleMainLooper();

        ZalbeTiaSupportListActivity contacts = next(services, ZalbeTiaSupportListActivity.class);
        assertTrue(await(() -> contacts.adapter.getItemCount() == 1));
        ShadowLooper.idleMainLooper();
        android.view.View contact = contacts.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ZalbeTia care", ((android.widget.TextView) contact.findViewById(R.id.displayname)).getText().toString());
        TestSetup.tap(contact);
        ShadowLooper.idleMainLooper();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatsActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(501L, chat.getLongExtra("account_id", 0));
    }

    /** Each tab's address check, its screen left (turned) before the server drops it: the app stays up. */
    @Test
    public void addressChecksOfScreensLeftBeforeTheServerFailsKeepTheAppUp() throws Exception {
        signIn(77);
        ZalbeTiaServicesActivity services = Robolectric.buildActivity(ZalbeTiaServicesActivity.class,
                openMenuCase(R.id.zalbetia_services)).setup().get();
        TestSetup.tap(row(services, R.id.zalbetia_service_verify_address));
        ShadowLooper.idleMainLooper();
        Intent verify = shadowOf(services).getNextStartedActivity();
        List<ZalbeTiaVerificationActivity> screens = new ArrayList<>();
        synchronized (servers.state) {
            // the checks wait at the server until their screens are gone; then it stops
            for (int tab = 0; tab < 2; tab++) {
                ActivityController<ZalbeTiaVerificationActivity> screen = Robolectric.buildActivity(ZalbeTiaVerificationActivity.class, verify).setup();
                screen.get().viewPager.setCurrentItem(tab, false);
                android.view.View page = screen.get().adapter.getItem(tab).getView();
                for (int field : new int[] {R.id.tieAddress, R.id.tieBuildingNumber, R.id.tieStreetName, R.id.tieCity,
                        R.id.tieDistrict, R.id.tiePostalCode, R.id.tieAdditionalCode}) {
                    if (page.findViewById(field) != null) ((android.widget.EditText) page.findViewById(field)).setText("12");
                }
                TestSetup.tapInSight(page.findViewById(R.id.btnCheck));
                screen.pause().stop().destroy();
                screens.add(screen.get());
            }
            servers.web.stop();
        }
        assertTrue(await(() -> !screens.get(0).progressDialog.isShowing() && !screens.get(1).progressDialog.isShowing()));
    }

    /** The services list's row of that service, scrolled to. */
    private static android.view.View row(ZalbeTiaServicesActivity services, int service) {
        int position = Arrays.asList(services.serviceIds).indexOf(service);
        services.recyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return services.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
