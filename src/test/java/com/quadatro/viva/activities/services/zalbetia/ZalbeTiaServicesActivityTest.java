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
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
        int position = Arrays.asList(services.serviceIds).indexOf(R.id.zalbetia_service_contact_us);
        services.recyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        android.view.View row = services.recyclerView.findViewHolderForAdapterPosition(position).itemView;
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
}
