package com.quadatro.viva.activities.services.elections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.model.ElectionsModel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Elections: after the sort is closed, the results switch between the room, the lists and the candidates. */
@RunWith(ServicesTestRunner.class)
public class ElectionsResultsTest extends ServicesTestBase {

    @Test
    public void resultsSwitchToTheListsAndTheCandidates() throws Exception {
        UserSession.saveMobile(RuntimeEnvironment.getApplication(), "96170123456");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setCurrentDelegate(new Gson().fromJson(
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

        main.closeSortButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ElectionsResultsActivity.class.getName(), started.getComponent().getClassName());
        ElectionsResultsActivity results = Robolectric.buildActivity(ElectionsResultsActivity.class, started).setup().get();
        assertEquals(View.GONE, results.listsTitleView.getVisibility());

        results.findViewById(R.id.rbListsSummary).performClick();
        assertTrue(await(() -> rows(results).equals(List.of("List A"))));
        assertEquals(View.VISIBLE, results.listsTitleView.getVisibility());

        results.findViewById(R.id.rbCandidatesSummary).performClick();
        assertTrue(await(() -> rows(results).equals(List.of("Candidate One"))));
        assertEquals(View.GONE, results.listsTitleView.getVisibility());
    }

    private static List<String> rows(ElectionsResultsActivity screen) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < screen.resultsAdapter.getCount(); i++) {
            out.add(screen.resultsAdapter.getItem(i).getResultsKeyName());
        }
        return out;
    }
}
