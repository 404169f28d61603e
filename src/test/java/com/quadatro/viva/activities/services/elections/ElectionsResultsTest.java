package com.quadatro.viva.activities.services.elections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.services.ElectionsService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Elections sorting: a ballot counted from the sort screen; after the sort is closed, the results switch between the room, the lists and the candidates, and closing the box sends them. */
@RunWith(ServicesTestRunner.class)
public class ElectionsResultsTest extends ServicesTestBase {

    @Test
    public void resultsSwitchToTheListsAndTheCandidates() throws Exception {
        // more candidates than the screen holds
        for (int i = 2; i <= 12; i++) {
            serve("candidates", "CANDIDATE_ID", 100 + i, "CANDIDATE_FULL_NAME", "Candidate " + i, "Electoral_List_ID", 3);
        }
        ElectionsMainActivity main = syncedRoom();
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
        assertTrue(await(() -> rows(results).size() == 12 && rows(results).contains("Candidate One")));
        assertEquals(View.GONE, results.listsTitleView.getVisibility());
        // the choices and the close-box button stay on the screen under the list
        View screen = results.findViewById(android.R.id.content);
        for (int id : new int[] {R.id.rbListsSummary, R.id.rbCandidatesSummary, R.id.btnClose}) {
            View choice = results.findViewById(id);
            int[] at = new int[2];
            choice.getLocationInWindow(at);
            assertTrue(choice.getHeight() > 0 && at[1] + choice.getHeight() <= screen.getBottom());
        }
    }

    /** A record of room 12's kind on the server, with its fields. */
    private void serve(String kind, Object... fields) {
        JsonObject record = new JsonObject();
        record.addProperty("KALAM_ID", 12);
        for (int i = 0; i < fields.length; i += 2) {
            record.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
        }
        synchronized (servers.state) {
            servers.state.records("api/elections/" + kind).add(record);
        }
    }

    /** The representative's room synced from the server, on the elections main screen. */
    private ElectionsMainActivity syncedRoom() throws Exception {
        // the elections database of this test's application, not of the one before
        norlavel.NorlaVelHelper.instance = null;
        UserSession.saveMobile(RuntimeEnvironment.getApplication(), "96170123456");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setCurrentDelegate(new Gson().fromJson(
                "{\"KALAM_ID\":12,\"representative_name\":\"Rep One\",\"REPRESENTATIVE_TYPE_ID\":1}",
                ElectionsModel.Delegate.class));
        serve("voters", "Our_Elector_NB", 5, "FullName", "Voter One");
        serve("runninglists", "Electoral_List_ID", 3, "Electoral_List_Name", "List A");
        serve("candidates", "CANDIDATE_ID", 7, "CANDIDATE_FULL_NAME", "Candidate One", "Electoral_List_ID", 3);
        ElectionsMainActivity main = Robolectric.buildActivity(ElectionsMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.elections_sync);
        assertTrue(await(() -> main.voteButton.isEnabled()));

        return main;
    }

    @Test
    public void aBlankBallotIsCountedFromTheSortScreen() throws Exception {
        ElectionsMainActivity main = syncedRoom();
        main.sortButton.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ElectionsFarzActivity.class.getName(), started.getComponent().getClassName());
        // the sort screen binds the uploading service, as the app does; the binder is the service's own
        ElectionsService service = Robolectric.buildService(ElectionsService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), ElectionsService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), ElectionsService.class),
                service.onBind(new Intent(RuntimeEnvironment.getApplication(), ElectionsService.class)));
        ElectionsFarzActivity sort = Robolectric.buildActivity(ElectionsFarzActivity.class, started).setup().get();
        RadioButton blank = sort.findViewById(R.id.rbBlank);
        assertTrue(blank.getText().toString(), blank.getText().toString().endsWith("(0)"));

        blank.performClick();
        sort.findViewById(R.id.btnSendFarz).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertTrue(await(() -> blank.getText().toString().endsWith("(1)")));
    }

    /** The sort screen's lists: each name is drawn inside the row that bears its list's colour. */
    @Test
    public void theSortScreensListNamesReadOnTheirColours() throws Exception {
        serve("runninglists", "Electoral_List_ID", 4, "Electoral_List_Name", "Cedars Union", "Electoral_List_Color_Code", "#2E7D32");
        serve("runninglists", "Electoral_List_ID", 5, "Electoral_List_Name", "Mountain Voice", "Electoral_List_Color_Code", "#1565C0");
        ElectionsMainActivity main = syncedRoom();
        main.sortButton.performClick();
        bind(ElectionsService.class);
        ElectionsFarzActivity sort = Robolectric.buildActivity(ElectionsFarzActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        android.widget.ListView lists = sort.findViewById(R.id.lvElections);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lists.getChildCount(); i++) {
            View row = lists.getChildAt(i);
            android.widget.TextView name = row.findViewById(R.id.txtFarzRowItemDescription);
            View coloured = row.findViewById(R.id.llFarzRowItem);
            int[] text = new int[2];
            int[] band = new int[2];
            name.getLocationInWindow(text);
            coloured.getLocationInWindow(band);
            assertTrue(name.getText() + " lies inside its coloured row", name.getHeight() > 0
                    && text[1] >= band[1] && text[1] + name.getHeight() <= band[1] + coloured.getHeight());
            names.add(name.getText().toString());
        }
        assertTrue(names.toString(), names.contains("Cedars Union (0)") && names.contains("Mountain Voice (0)"));
    }

    /** After the voting and the sorting are closed, closing the box sends the results. */
    @Test
    public void closingTheBoxSendsTheResults() throws Exception {
        ElectionsMainActivity main = syncedRoom();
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
        assertEquals(7, UserSession.getInstance(RuntimeEnvironment.getApplication()).getElectionsState());
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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

    private static List<String> rows(ElectionsResultsActivity screen) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < screen.resultsAdapter.getCount(); i++) {
            out.add(screen.resultsAdapter.getItem(i).getResultsKeyName());
        }
        return out;
    }
}
