package com.quadatro.viva.activities.services.elections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.ServicesTestBase;
import com.quadatro.viva.activities.services.ServicesTestRunner;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.services.ElectionsService;
import norlavel.ElectionsRepository;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Elections: the representative syncs the room's lists from the server, then voting opens. */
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

    /** One record that reads as a voter, a running list and a candidate of room 12. */
    private void serveRoom() {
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
        assertEquals(1, offMain(() -> ElectionsRepository.countTable(context, 3)).intValue());
        // the synced state starts the service that uploads the room's checks
        boolean uploads = false;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            uploads |= ElectionsService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(uploads);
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
