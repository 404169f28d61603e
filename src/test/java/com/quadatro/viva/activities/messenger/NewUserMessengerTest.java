package com.quadatro.viva.activities.messenger;

import static org.robolectric.Shadows.shadowOf;

import app.data.ChatLogDbHelper;
import app.data.ChatRepository;
import app.net.ServerConnection;
import android.content.Intent;
import android.view.View;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.MainScreenTestBase;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.stubs.server.ServerState;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** A user registered through the screens who receives files. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewUserMessengerTest extends MainScreenTestBase {

    /** A device that has received no message yet, as MessengerTestBase leaves it: no earlier test's frames, chats or chatlog.db. */
    @org.junit.Before
    public void newDevice() {
        BackgroundMessengerService.lastReceivedId = 0;
        ServerConnection.receivedQueue.clear();
        ServerConnection.messageQueue.clear();
        ChatRepository.instance = null;
    }

    @org.junit.After
    public void forgetDatabase() {
        ChatLogDbHelper.instance = null;
    }

    /** An account of someone else on the server. */
    private void account(long id, String name, String mobile) {
        ServerState.Account account = new ServerState.Account();
        account.id = id;
        account.displayName = name;
        account.username = name.toLowerCase().replace(' ', '.');
        account.mobile = mobile;
        synchronized (servers.state) {
            servers.state.accounts.put(id, account);
        }
    }

    /** The messenger service that the main screen started, with its kept connection. */
    private void startMessenger() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !BackgroundMessengerService.class.getName().equals(started.getComponent().getClassName())) { }
        Robolectric.buildService(BackgroundMessengerService.class, started).create().startCommand(0, 1);
    }

    /** The chats tab's row with that name, tapped once the list takes taps; returns the intent it started. */
    private Intent tapChat(MessengerMainActivity main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        MessengerTestBase.await(() -> ChatScreenTestBase.rowOf(root, name) != null);
        // the list ignores taps within a second of the last one
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        ChatScreenTestBase.rowOf(root, name).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void twoFilesSentWithATextAreListedWholeInTheChat() throws Exception {
        MessengerMainActivity main = mainScreen("farah", "70444111", "Farah Files");
        // Alice, whom the user's phone book lacks
        account(911, "Alice Doe", "0096170444911");
        long me = UserSession.getUserId(app);
        // the three come in one frame of the kept connection
        synchronized (servers.state) {
            servers.state.addMessage(911, me, 2, "the minutes and the budget", null);
            servers.state.addMessage(911, me, 42, "minutes_of_the_march_meeting.pdf", null);
            servers.state.addMessage(911, me, 42, "budget_for_the_year_2026.xlsx", null);
        }
        startMessenger();

        ChatsActivity chat = launch(ChatsActivity.class, tapChat(main, app.getString(R.string.unknown)));
        View root = chat.getWindow().getDecorView();
        MessengerTestBase.await(() -> MessengerTestBase.texts(root).containsAll(Arrays.asList(
                "the minutes and the budget", "minutes_of_the_march_meeting.pdf", "budget_for_the_year_2026.xlsx")));
    }
}
