package com.quadatro.viva.activities.services.elections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.model.ElectionsModel;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Elections: the representative closes the voting and the sorting, then closes the box and sends the results. */
@RunWith(ServicesTestRunner.class)
public class ElectionsResultsSendTest extends ServicesTestBase {

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void tap(View button) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void closingTheBoxSendsTheResults() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the representative of room 12 as the elections sync stores it
        UserSession.saveMobile(context, "96170123456");
        AppPreferences.getInstance(context).setCurrentDelegate(new Gson().fromJson(
                "{\"KALAM_ID\":12,\"representative_name\":\"Rep One\",\"REPRESENTATIVE_TYPE_ID\":1}",
                ElectionsModel.Delegate.class));
        JsonObject record = new JsonObject();
        record.addProperty("kalamId", "12");
        record.addProperty("KALAM_ID", 12);
        record.addProperty("id", 1);
        record.addProperty("Our_Elector_NB", 5);
        record.addProperty("FullName", "Voter One");
        record.addProperty("CANDIDATE_ID", 7);
        record.addProperty("CANDIDATE_FULL_NAME", "Candidate One");
        record.addProperty("Electoral_List_ID", 3);
        record.addProperty("Electoral_List_Name", "List A");
        synchronized (servers.state) {
            servers.state.records("api/elections").add(record);
        }
        ElectionsMainActivity main = Robolectric.buildActivity(ElectionsMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.elections_sync);
        assertTrue(await(() -> main.voteButton.isEnabled()));

        tap(main.closeVoteButton);
        confirm();
        tap(main.closeSortButton);
        confirm();
        Intent results = null;
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (ElectionsResultsActivity.class.getName().equals(started.getComponent().getClassName())) results = started;
        }
        assertNotNull("closing the sorting opens the results", results);
        ElectionsResultsActivity screen = Robolectric.buildActivity(ElectionsResultsActivity.class, results).setup().get();

        tap(screen.closeButton);
        confirm();
        assertTrue("the results are sent and the close button goes", await(() -> screen.closeButton.getVisibility() == View.GONE));
        assertEquals(7, UserSession.getInstance(context).getElectionsState());
    }
}
