package com.quadatro.viva.activities.services.zalbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.model.ZalbeTia;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** ZalbeTia: the user picks a city from the server's list and has a PO box checked against the known ones. */
@RunWith(ServicesTestRunner.class)
public class ZalbeTiaVerifyPoBoxActivityTest extends ServicesTestBase {

    /** A record of a ZalbeTia kind on the server (cities, poboxes...), with its fields. */
    private void serve(String kind, String... fields) {
        serveRecord("api/zalbetia/" + kind, (Object[]) fields);
    }

    /** Types the box and postal code and checks them; returns the message shown. */
    private static String check(ZalbeTiaVerifyPoBoxActivity activity, String box, String postalCode) throws Exception {
        ShadowDialog.reset();
        // a moment after the last tap, as a user types
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) activity.findViewById(R.id.tieMailboxNumber)).setText(box);
        ((EditText) activity.findViewById(R.id.tiePostalCode)).setText(postalCode);
        activity.findViewById(R.id.acbCheck).performClick();
        assertTrue(await(() -> message() != null && message().length() > 0));
        return message().toString();
    }

    @Test
    public void aPoBoxInAPickedCityIsValidOnlyWhereItIsKnown() throws Exception {
        signIn(77);
        serve("cities", "Id", "3", "Name", "Riyadh");
        serve("cities", "Id", "4", "Name", "Jeddah");
        serve("poboxes", "cityName", "Riyadh", "mailboxNumber", "1234", "postalCode", "11564");
        ZalbeTiaVerifyPoBoxActivity activity = Robolectric.buildActivity(ZalbeTiaVerifyPoBoxActivity.class).setup().get();

        TestSetup.tap(activity.findViewById(R.id.llCity));
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<ZalbeTia.IdName> cities = picker.getParcelableArrayListExtra("IdNames");
        assertEquals(2, cities.size());
        assertEquals("Riyadh", cities.get(0).getName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SelectedItem", cities.get(0)));
        assertEquals("Riyadh", ((EditText) activity.findViewById(R.id.etCity)).getText().toString());

        assertEquals(activity.getString(R.string.zalbetia_verified), check(activity, "1234", "11564"));
        // the same box under another postal code is not one the server knows
        assertEquals(activity.getString(R.string.zalbetia_error_verify_po_box), check(activity, "1234", "11565"));
    }
}
