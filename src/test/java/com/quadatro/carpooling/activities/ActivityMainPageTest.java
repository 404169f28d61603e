package com.quadatro.carpooling.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import app.carpooling.ApiConfig;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.stubs.server.CarpoolServer;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Carpooling from the side menu: the user adds a car, then a trip with it, and both lists show them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainPageTest {

    private CarpoolServer server;
    private ActivityMainPage page;

    @Before
    public void open() throws Exception {
        server = new CarpoolServer();
        server.start();
        ApiConfig.baseUrl = server.baseUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMainPage.class)
                .putExtra("accountId", 4242L).putExtra("firstName", "Rita").putExtra("lastName", "Haddad")
                .putExtra("mobileNumber", "70123456");
        page = Robolectric.buildActivity(ActivityMainPage.class, intent).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    private int rows() {
        return ((ListView) page.findViewById(R.id.lvCarpooling)).getAdapter().getCount();
    }

    private String row(int i) {
        return (String) ((ListView) page.findViewById(R.id.lvCarpooling)).getAdapter().getItem(i);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog openDialog() {
        page.findViewById(R.id.btnCarpoolingAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void addCar() throws InterruptedException {
        page.findViewById(R.id.btnCarpoolingCars).performClick();
        // the brands that the page loads on start fill the picker of the dialog
        AlertDialog dialog = openDialog();
        for (int i = 0; i < 100 && ((Spinner) dialog.findViewById(R.id.spCarBrand)).getCount() < 2; i++) {
            dialog.dismiss();
            waitFor(() -> true);
            Thread.sleep(50);
            dialog = openDialog();
        }
        ((EditText) dialog.findViewById(R.id.etCarPlateNumber)).setText("B 123456");
        ((Spinner) dialog.findViewById(R.id.spCarBrand)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.etCarSeats)).setText("4");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows() == 1);
    }

    @Test
    public void aCarThenATripAreAddedAndListed() throws Exception {
        addCar();
        JsonObject car = server.cars.get(0).getAsJsonObject();
        assertEquals(4242, car.get("VivaUserId").getAsLong());
        assertEquals("Rita", car.get("TaxiFirstName").getAsString());
        assertTrue(row(0), row(0).contains("B 123456") && row(0).contains("Hyundai"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.findViewById(R.id.btnCarpoolingTrips).performClick();
        waitFor(() -> rows() == 0);
        AlertDialog dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.etTripSource)).setText("Beirut");
        ((EditText) dialog.findViewById(R.id.etTripDestination)).setText("Byblos");
        ((EditText) dialog.findViewById(R.id.etTripStartDate)).setText("2030-05-01 08:00");
        ((EditText) dialog.findViewById(R.id.etTripEndDate)).setText("2030-05-01 09:00");
        ((EditText) dialog.findViewById(R.id.etTripSeats)).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows() == 1);

        assertEquals(car.get("CasaId").getAsInt(), server.trips.get(0).getAsJsonObject().get("CarId").getAsInt());
        assertTrue(row(0), row(0).startsWith("Beirut → Byblos") && row(0).contains("3 empty seats"));
    }

    @Test
    public void aTripNeedsACarFirst() {
        page.findViewById(R.id.btnCarpoolingAdd).performClick();
        assertEquals(page.getString(R.string.carpooling_add_car_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.trips.size());
    }

    @Test
    public void aTripWithAMalformedDateIsNotSent() throws Exception {
        addCar();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        page.findViewById(R.id.btnCarpoolingTrips).performClick();
        waitFor(() -> rows() == 0);
        AlertDialog dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.etTripSource)).setText("Beirut");
        ((EditText) dialog.findViewById(R.id.etTripDestination)).setText("Byblos");
        ((EditText) dialog.findViewById(R.id.etTripStartDate)).setText("tomorrow");
        ((EditText) dialog.findViewById(R.id.etTripEndDate)).setText("2030-05-01 09:00");
        ((EditText) dialog.findViewById(R.id.etTripSeats)).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertNotNull(((EditText) dialog.findViewById(R.id.etTripStartDate)).getError());
        assertTrue(dialog.isShowing());
        assertEquals(0, server.trips.size());
    }

    @Test
    public void withoutLocationPermissionItIsAskedFor() throws Exception {
        addCar();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        page.findViewById(R.id.btnCarpoolingTrips).performClick();
        waitFor(() -> rows() == 0);
        page.findViewById(R.id.btnCarpoolingAdd).performClick();
        assertNotNull(shadowOf(page).getLastRequestedPermission());
        assertEquals(0, server.trips.size());
    }
}
