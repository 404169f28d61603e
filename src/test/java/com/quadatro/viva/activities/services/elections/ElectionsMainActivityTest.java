package com.quadatro.viva.activities.services.elections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import com.quadatro.viva.services.ElectionsService;
import java.time.Duration;
import norlavel.ElectionsRepository;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Elections: the representative syncs the room's voters, lists and candidates from the server, then voting opens. */
@RunWith(ServicesTestRunner.class)
public class ElectionsMainActivityTest extends ServicesTestBase {

    private Context context;

    @Before
    public void representative() {
        context = RuntimeEnvironment.getApplication();
        UserSession.saveMobile(context, "96170123456");
        AppPreferences.getInstance(context).setCurrentDelegate(new Gson().fromJson(
                "{\"KALAM_ID\":12,\"representative_name\":\"Rep One\",\"REPRESENTATIVE_TYPE_ID\":1}",
                ElectionsModel.Delegate.class));
    }

    /** A record of the room's (KALAM_ID) kind on the server, with its fields. */
    private void serve(String kind, int room, Object... fields) {
        JsonObject record = new JsonObject();
        record.addProperty("KALAM_ID", room);
        for (int i = 0; i < fields.length; i += 2) {
            record.add((String) fields[i], new Gson().toJsonTree(fields[i + 1]));
        }
        synchronized (servers.state) {
            servers.state.records("api/elections/" + kind).add(record);
        }
    }

    /** Room 12: a voter and one list with two candidates; room 13 has a list and a candidate of its own. */
    private void serveRoom() {
        serve("voters", 12, "Our_Elector_NB", 5, "FullName", "Voter One");
        serve("runninglists", 12, "Electoral_List_ID", 3, "Electoral_List_Name", "List A");
        serve("candidates", 12, "CANDIDATE_ID", 7, "CANDIDATE_FULL_NAME", "Candidate One", "Electoral_List_ID", 3);
        serve("candidates", 12, "CANDIDATE_ID", 8, "CANDIDATE_FULL_NAME", "Candidate Two", "Electoral_List_ID", 3);
        serve("runninglists", 13, "Electoral_List_ID", 4, "Electoral_List_Name", "List B");
        serve("candidates", 13, "CANDIDATE_ID", 9, "CANDIDATE_FULL_NAME", "Candidate Three", "Electoral_List_ID", 4);
    }

    @Test
    public void syncStoresTheRoomAndOpensVoting() throws Exception {
        serveRoom();
        ElectionsMainActivity activity = Robolectric.buildActivity(ElectionsMainActivity.class).setup().get();
        assertEquals("Rep One", activity.nameView.getText().toString());
        assertFalse(activity.voteButton.isEnabled());

        shadowOf(activity).clickMenuItem(R.id.elections_sync);

        assertTrue(await(() -> activity.voteButton.isEnabled()));
        assertEquals("متزامن", activity.syncView.getText().toString());
        assertEquals(1, offMain(() -> ElectionsRepository.countTable(context, 1)).intValue());
        // the room's one list and its two candidates
        assertEquals(1, offMain(() -> ElectionsRepository.countTable(context, 2)).intValue());
        assertEquals(2, offMain(() -> ElectionsRepository.countTable(context, 3)).intValue());
        // the synced state starts the service that uploads the room's checks
        boolean uploads = false;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            uploads |= ElectionsService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(uploads);
    }

    @Test
    public void aVoterWhoHasVotedIsShownTheNotice() throws Exception {
        serveRoom();
        ElectionsMainActivity main = Robolectric.buildActivity(ElectionsMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.elections_sync);
        assertTrue(await(() -> main.voteButton.isEnabled()));
        main.voteButton.performClick();
        bind(ElectionsService.class);
        ElectionsVotingActivity voting = Robolectric.buildActivity(ElectionsVotingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        voting.electorInput.setText("5");
        voting.searchButton.performClick();
        voting.voteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> voting.voterCard.getVisibility() == View.GONE));

        // a moment later, the same number again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        voting.electorInput.setText("5");
        voting.searchButton.performClick();
        assertTrue(voting.alreadyVotedText.isShown());
        assertEquals("هذا الناخب اقترع من قبل", voting.alreadyVotedText.getText().toString());
    }

    @Test
    public void aRoomWithNoVotersStaysUnsynced() throws Exception {
        ElectionsMainActivity activity = Robolectric.buildActivity(ElectionsMainActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.elections_sync);

        assertTrue(await(() -> ElectionsSyncHelper.progressDialog != null && !ElectionsSyncHelper.progressDialog.isShowing()));
        assertFalse(activity.voteButton.isEnabled());
        assertEquals(0, offMain(() -> ElectionsRepository.countTable(context, 1)).intValue());
    }
}
