package com.quadatro.viva.activities.services.zalbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** ZalbeTia's forms, from the side menu's services: each picker row opens its picker when a finger taps it. */
@RunWith(ServicesTestRunner.class)
public class ZalbeTiaPickersTest extends ServicesTestBase {

    /** The services screen from the side menu, that service's row tapped; the screen it opened. */
    private ZalbeTiaServicesActivity services() {
        return Robolectric.buildActivity(ZalbeTiaServicesActivity.class, openMenuCase(R.id.zalbetia_services)).setup().get();
    }

    /** A finger's tap on that service's row, scrolled into sight. */
    private static void tapService(ZalbeTiaServicesActivity services, int service) {
        int position = Arrays.asList(services.serviceIds).indexOf(service);
        services.recyclerView.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        TestSetup.tap(services.recyclerView.findViewHolderForAdapterPosition(position).itemView);
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on the view, a moment after the last; the title of the picker that it opened. */
    private static String pickerTitle(android.app.Activity screen, int view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSetup.tap(screen.findViewById(view));
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        return picker.getStringExtra("Title");
    }

    @Test
    public void theCalculatorsCountryRowOpensTheCountryPicker() throws Exception {
        signIn(77);
        serveRecord("api/zalbetia/countries", "Id", 117, "Name", "Lebanon");
        ZalbeTiaServicesActivity services = services();
        tapService(services, R.id.zalbetia_service_calculator);
        ZalbeTiaCalculatorActivity calculator = next(services, ZalbeTiaCalculatorActivity.class);
        assertTrue(await(() -> calculator.countries != null && !calculator.countries.isEmpty()));
        // the weight tab, shown first, asks for grams
        assertEquals(calculator.getString(R.string.zalbetia_gram), String.valueOf(calculator.amountInput.getHint()));

        assertEquals(calculator.getString(R.string.select_country), pickerTitle(calculator, R.id.llCountry));
    }

    @Test
    public void aShipmentLinksPickerRowsOpenTheirPickers() throws Exception {
        signIn(77);
        ZalbeTiaServicesActivity services = services();
        tapService(services, R.id.zalbetia_service_link_shipments);
        ZalbeTiaShipmentLinkActivity links = next(services, ZalbeTiaShipmentLinkActivity.class);
        TestSetup.tap(links.findViewById(R.id.btnAdd));
        ZalbeTiaShipmentLinkRequestActivity request = next(links, ZalbeTiaShipmentLinkRequestActivity.class);
        // no blank line stands for a service type or a shipment to link, which nothing asks for
        assertFalse(request.findViewById(R.id.tieServiceType).isShown() || request.findViewById(R.id.tieToLink).isShown());

        assertEquals(request.getString(R.string.select_source_type), pickerTitle(request, R.id.llSourceType));
        assertEquals(request.getString(R.string.select_source), pickerTitle(request, R.id.llSource));
        assertEquals(request.getString(R.string.select_address_type), pickerTitle(request, R.id.llAddressType));
    }
}
