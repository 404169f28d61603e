package com.quadatro.viva.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.ProductBasketActivity;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.activities.services.ShippingAddressActivity;
import com.quadatro.viva.model.ShippingAddres;
import com.quadatro.viva.objects.OrderItem;
import com.quadatro.viva.preferences.PreferencesActivity;
import com.quadatro.viva.services.LocationWorker;
import com.quadatro.viva.stubs.server.ServerState;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account-side requests as their screens make them: shipping addresses added and edited on
 * their form and deleted from the basket, the location the device reports, the service check of
 * the about screen and its store link on a device without a store app.
 */
@RunWith(ServicesTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountRequestsTest extends ServicesTestBase {

    /** The signed-in user, with the user name, password and session token that the login keeps. */
    private ServerState.Account user() {
        ServerState.Account me = signIn(77);
        me.password = servers.state.secret(8);
        UserSession.savePassword(RuntimeEnvironment.getApplication(), me.password);
        return me;
    }

    private JsonArray addresses() {
        return servers.state.records("api/shippingaddresslist");
    }

    /** The address form as the basket opens it, with the country picked in SelectCountry. */
    private ShippingAddressActivity form(Intent intent) {
        ShippingAddressActivity form = Robolectric.buildActivity(ShippingAddressActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), ShippingAddressActivity.class)).setup().get();
        form.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("_id", 1)
                .putExtra("country_code", "+961").putExtra("country_name", "Lebanon"));
        return form;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void anAddressAddedOnItsFormIsStoredForTheUser() throws Exception {
        ServerState.Account me = user();
        ShippingAddressActivity form = form(new Intent().putExtra("ACTION", "A"));
        type(form, R.id.et_addresscaption, "Home");
        type(form, R.id.et_rescipientname, "Rana Haddad");
        type(form, R.id.et_email, "rana@mail.example");
        type(form, R.id.et_phone, "3123456");
        type(form, R.id.et_address, "Hamra street 5");

        form.findViewById(R.id.b_regissddress).performClick();

        assertTrue(await(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(1, addresses().size());
        JsonObject address = addresses().get(0).getAsJsonObject();
        assertEquals(me.id, address.get("USER_ID").getAsLong());
        assertEquals("Home", address.get("CAPTION").getAsString());
        assertEquals("+9613123456", address.get("PHONE_NB").getAsString());
        assertEquals("1", address.get("COUNTRY_ID").getAsString());
    }

    /** An address of owner on the server, as an earlier add left it. */
    private JsonObject storedAddress(ServerState.Account owner) {
        JsonObject stored = new JsonObject();
        stored.addProperty("DEST_ADDRESS_ID", 5001);
        stored.addProperty("USER_ID", owner.id);
        stored.addProperty("CAPTION", "Home");
        stored.addProperty("RECEIPIENT_NAME", "Rana Haddad");
        stored.addProperty("PHONE_NB", "+9613123456");
        stored.addProperty("COUNTRY_ID", "1");
        stored.addProperty("ADDRESS_DESCRIPTION", "Hamra street 5");
        addresses().add(stored);
        return stored;
    }

    @Test
    public void anAddressEditedOnItsFormChangesTheStoredOne() throws Exception {
        JsonObject stored = storedAddress(user());
        ShippingAddres address = new Gson().fromJson(stored, ShippingAddres.class);
        ShippingAddressActivity form = form(new Intent().putExtra("ACTION", "U").putExtra("ADDRESS", address));
        type(form, R.id.et_email, "rana@mail.example");
        type(form, R.id.et_addresscaption, "Office");

        form.findViewById(R.id.b_regissddress).performClick();

        assertTrue(await(form::isFinishing));
        assertEquals(1, addresses().size());
        assertEquals("Office", stored.get("CAPTION").getAsString());
        assertEquals("Hamra street 5", stored.get("ADDRESS_DESCRIPTION").getAsString());
    }

    @Test
    public void anAddressDeletedFromTheBasketIsGone() throws Exception {
        storedAddress(user());
        JsonObject theirs = new JsonObject(); // another user's address, which the basket doesn't list
        theirs.addProperty("DEST_ADDRESS_ID", 5002);
        theirs.addProperty("USER_ID", 78);
        theirs.addProperty("CAPTION", "Their home");
        addresses().add(theirs);
        OrderItem product = new OrderItem();
        product.id = 301;
        product.title = "Coffee beans";
        product.price = 12;
        product.rating = 1;
        ProductBasketActivity basket = Robolectric.buildActivity(ProductBasketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductBasketActivity.class)
                        .putExtra("CartProduct", product).putExtra("BranchID", 5L).putExtra("PartnerID", 4L))
                .setup().get();
        Spinner spinner = basket.findViewById(R.id.sp_address);
        assertTrue(await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 1));

        // the address menu, tapped by a finger, its third entry (delete), then OK on the confirmation
        TestSetup.tap(basket.findViewById(R.id.img_editadd));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null));
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(await(() -> addresses().size() == 1));
        // the basket tells the user so
        assertTrue(await(() -> basket.getString(R.string.msg_delete_succeeded).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** The device's geocoder, which places every point in Lebanon. */
    @Implements(Geocoder.class)
    public static class LebanonGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.US);
            place.setCountryCode("LB");
            place.setCountryName("Lebanon");
            return Collections.singletonList(place);
        }
    }

    @Test
    @Config(shadows = LebanonGeocoder.class)
    public void theLocationTheDeviceSendsIsKeptForTheUser() throws Exception {
        ServerState.Account me = user();
        LocationWorker.lastSendTime = 0;
        Location location = new Location("fused");
        location.setLatitude(33.8938);
        location.setLongitude(35.5018);

        new LocationWorker.SendLocationTask(RuntimeEnvironment.getApplication(), location)
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[0]);

        assertTrue(await(() -> servers.state.records("Positions").size() == 1));
        JsonObject kept = servers.state.records("Positions").get(0).getAsJsonObject();
        assertEquals(me.id, kept.get("Id").getAsLong());
        assertEquals(33.8938, kept.get("Latitude").getAsDouble(), 1e-6);
        assertEquals(35.5018, kept.get("Longitude").getAsDouble(), 1e-6);
        assertEquals(117, kept.get("CountryId").getAsInt());
    }

    @Test
    public void theServiceCheckReportsWhichCallPortsAnswer() throws Exception {
        user();
        ServerSocket listening = null;
        for (int port = 10002; listening == null && port <= 10020; port++) {
            try {
                listening = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
            } catch (Exception taken) {
                // another program has it: try the next
            }
        }
        try {
            PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                    new Intent().putExtra("frgToLoad", "AboutPreferences")).setup().get();
            PreferenceFragmentCompat about = (PreferenceFragmentCompat)
                    settings.getSupportFragmentManager().findFragmentById(R.id.container);
            about.findPreference("checkServiceAvailability").performClick();
            AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) pin.findViewById(R.id.edtCardPin)).setText("3443");
            pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            assertTrue(await(() -> servers.state.records("api/sipport").size() == 1));
            JsonArray items = servers.state.records("api/sipport").get(0).getAsJsonObject().getAsJsonArray("items");
            assertEquals(19, items.size());
            boolean open = false;
            for (JsonElement item : items) {
                open |= item.getAsJsonObject().get("Port").getAsInt() == listening.getLocalPort()
                        && item.getAsJsonObject().get("Open").getAsBoolean();
            }
            assertTrue(open);
        } finally {
            listening.close();
        }
    }

    /** On a device without a store app, the about screen's "Rate us" says that it failed, and the screen stays. */
    @Test
    public void rateUsWithoutAStoreAppSaysItFailed() {
        user();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent().putExtra("frgToLoad", "AboutPreferences")).setup().get();
        PreferenceFragmentCompat about = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = about.getListView();
        int row = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("rateUs");
        list.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        TestSetup.tapInSight(list.findViewHolderForAdapterPosition(row).itemView);

        assertEquals(settings.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }
}
