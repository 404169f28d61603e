package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.catalog.ShippingAddressListActivity;
import com.quadatro.viva.model.ShippingAddres;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The shop's shipping addresses: each one the user adds is kept, one switched to default as the default, the list shows them all, and a row offers its edit and delete. */
@RunWith(ServicesTestRunner.class)
public class ShippingAddressTest extends ServicesTestBase {

    /**
     * Fills the add-address screen that the list opened, saves it (by the toolbar icon, or switched to default and
     * by its ADD ADDRESS button), and hands its result back to the list.
     */
    static void addAddress(ShippingAddressListActivity list, Intent opened, String caption, String street, boolean asDefault) throws Exception {
        assertEquals(CreateAddressActivity.class.getName(), opened.getComponent().getClassName());
        CreateAddressActivity form = Robolectric.buildActivity(CreateAddressActivity.class, opened).setup().get();
        assertTrue(await(() -> "Lebanon".equals(form.countryInput.getText().toString())));
        assertTrue(form.captionInput.isShown() && form.defaultSwitch.isShown());
        form.captionInput.setText(caption);
        form.recipientInput.setText("Rana Haddad");
        form.stateInput.setText("Mount Lebanon");
        form.cityInput.setText("Jounieh");
        form.streetInput.setText(street);
        form.phoneInput.setText("96170123456");
        if (asDefault) {
            TestSetup.tapInSight(form.defaultSwitch);
            TestSetup.tapInSight(form.addButton);
        } else {
            shadowOf(form).clickMenuItem(R.id.view_contact_item);
        }
        assertTrue(await(form::isFinishing));
        shadowOf(list).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void twoAddressesAddedOneAfterTheOtherAreBothListed() throws Exception {
        signIn(77);
        JsonObject lebanon = new JsonObject();
        lebanon.addProperty("Id", 117);
        lebanon.addProperty("Name", "Lebanon");
        lebanon.addProperty("Code", "+961");
        synchronized (servers.state) {
            servers.state.records("api/shippingaddress").add(lebanon);
        }

        // no address yet: the list opens the add-address screen itself
        Intent intent = new Intent().putExtra("countryID", 117L);
        ShippingAddressListActivity first = Robolectric.buildActivity(ShippingAddressListActivity.class, intent).setup().get();
        addAddress(first, shadowOf(first).getNextStartedActivityForResult().intent, "Parents' house", "Main street", false);
        assertTrue(await(first::isFinishing));
        ArrayList<ShippingAddres> listed = shadowOf(first).getResultIntent().getParcelableArrayListExtra("LISTADDRESS");
        assertEquals(1, listed.size());

        // the second, from the list's add button
        ShippingAddressListActivity second = Robolectric.buildActivity(ShippingAddressListActivity.class,
                new Intent().putExtra("countryID", 117L).putParcelableArrayListExtra("ShippingAddres", listed)).setup().get();
        // a listed address is edited and deleted from its row
        ShadowLooper.idleMainLooper();
        RecyclerView rows = second.findViewById(R.id.recyclerView);
        android.view.View row = rows.getChildAt(0);
        TestSetup.tap(row.findViewById(R.id.rtvedit));
        ShadowLooper.idleMainLooper();
        Intent edit = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals("U", edit.getStringExtra("ACTION"));
        // the name reads as typed in the reopened form
        assertEquals("Parents' house", Robolectric.buildActivity(CreateAddressActivity.class, edit).setup().get().captionInput.getText().toString());
        TestSetup.tap(row.findViewById(R.id.rtvdelete));
        ShadowLooper.idleMainLooper();
        assertEquals(second.getString(R.string.msg_sure_delete_x_confirmation, "Parents' house"), String.valueOf(message()));
        ShadowDialog.getLatestDialog().dismiss();

        TestSetup.tap(second.findViewById(R.id.addNewAddress));
        ShadowLooper.idleMainLooper();
        addAddress(second, shadowOf(second).getNextStartedActivityForResult().intent, "Home & office", "Harbour road", true);

        assertTrue(await(second::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        listed = shadowOf(second).getResultIntent().getParcelableArrayListExtra("LISTADDRESS");
        assertEquals(2, listed.size());
        assertEquals("Parents' house", listed.get(0).CAPTION);
        assertEquals("Main street", listed.get(0).STREET);
        assertEquals("Home & office", listed.get(1).CAPTION);
        assertEquals("Harbour road", listed.get(1).STREET);
        assertEquals(77, listed.get(1).USER_ID);
        // the list shows both names as typed (the second scrolled into sight), and the second reopens as typed
        assertEquals("Parents' house", ((TextView) rows.getChildAt(0).findViewById(R.id.rtvTitleAddress)).getText().toString());
        rows.scrollToPosition(1);
        assertTrue(await(() -> rows.findViewHolderForAdapterPosition(1) != null));
        android.view.View other = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Home & office", ((TextView) other.findViewById(R.id.rtvTitleAddress)).getText().toString());
        TestSetup.tapInSight(other.findViewById(R.id.rtvedit));
        edit = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals("Home & office", Robolectric.buildActivity(CreateAddressActivity.class, edit).setup().get().captionInput.getText().toString());
        // the one switched to default is the default the stand-in keeps, the first one no longer
        synchronized (servers.state) {
            JsonArray saved = servers.state.records("api/catalogaddress");
            assertEquals("Parents' house F", saved.get(0).getAsJsonObject().get("CAPTION").getAsString() + " " + saved.get(0).getAsJsonObject().get("IS_DEFAULT").getAsString());
            assertEquals("Home & office T", saved.get(1).getAsJsonObject().get("CAPTION").getAsString() + " " + saved.get(1).getAsJsonObject().get("IS_DEFAULT").getAsString());
        }
    }
}
