package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import app.media.CollapsibleCardView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.WalletTranferActivity;
import com.quadatro.viva.activities.InitializingProgressActivity;
import com.quadatro.viva.activities.StartFlowTestBase;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.stubs.server.ServerState;
import com.quadatro.viva.vcall.ManageCallService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** A user just registered through the screens finds the first wallet that the server opened for the account. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewUserWalletsTest extends StartFlowTestBase {

    private static List<String> texts(View root, List<String> into) {
        if (root instanceof TextView) {
            into.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }

    /** Forgets the screens started before, which the application's list still holds. */
    private static void drain(Activity screen) {
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            continue;
        }
    }

    @Test
    public void aNewUsersFirstWalletIsListed() throws Exception {
        Intent initializing = createProfile("walter", "70555111", "Walter White");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        InitializingProgressActivity sync = launch(InitializingProgressActivity.class, initializing);
        // the call service that the main screen binds, as the device runs it
        ManageCallService calls = Robolectric.buildService(ManageCallService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ManageCallService.class),
                new ComponentName(app, ManageCallService.class), calls.onBind(new Intent(app, ManageCallService.class)));
        MessengerMainActivity main = launch(MessengerMainActivity.class, awaitStarted(sync, MessengerMainActivity.class));

        // the side menu has no wallets entry now: the screen comes, as the main screen opens it, once
        // the wallet activation that it starts for result (8194) comes back done
        drain(main);
        main.onActivityResult(8194, Activity.RESULT_OK, null);

        // two more wallets that the server keeps for the account
        synchronized (servers.state) {
            for (ServerState.Account account : servers.state.accounts.values()) {
                if ("walter".equals(account.username)) {
                    JsonArray kept = servers.state.records("wallets_" + account.id);
                    for (String name : new String[] {"Savings", "Travel"}) {
                        JsonObject wallet = kept.get(0).getAsJsonObject().deepCopy();
                        wallet.addProperty("Id", servers.state.nextId());
                        wallet.addProperty("wallet_name", name);
                        wallet.addProperty("Balance", name.equals("Savings") ? 140.0 : 0.0);
                        kept.add(wallet);
                    }
                }
            }
        }
        MainWalletsActivity wallets = launch(MainWalletsActivity.class, awaitStarted(main, MainWalletsActivity.class));
        wallets.findViewById(R.id.btnMyWallets).performClick();
        DisplayWalletsActivity mine = launch(DisplayWalletsActivity.class, awaitStarted(wallets, DisplayWalletsActivity.class));
        View list = mine.findViewById(R.id.rl_payment);
        // the screen shows what it loaded after a delay of its own, so the clock goes on with the wait
        for (int i = 0; i < 100 && !texts(list, new ArrayList<>()).contains("walter wallet"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(texts(list, new ArrayList<>()).toString(), texts(list, new ArrayList<>()).contains("walter wallet"));
        // each wallet's card takes the list's width, and its title row shows
        List<CollapsibleCardView> cards = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (((ViewGroup) list).getChildAt(i) instanceof CollapsibleCardView) {
                cards.add((CollapsibleCardView) ((ViewGroup) list).getChildAt(i));
            }
        }
        assertEquals(3, cards.size());
        for (CollapsibleCardView card : cards) {
            assertEquals(list.getWidth(), card.getWidth());
            assertTrue(card.titleView.getText() + " " + card.titleContainer.getHeight(), card.titleContainer.getHeight() > 0 && card.titleView.getHeight() > 0);
        }
        // a card (Savings, which holds 140) opens on a tap on its title, with its actions one under another
        CollapsibleCardView savings = null;
        for (CollapsibleCardView card : cards) {
            savings = card.titleView.getText().toString().equals("Savings") ? card : savings;
        }
        assertEquals(View.GONE, savings.infoContainer.getVisibility());
        TestSetup.tapInSight(savings.titleContainer);
        View first = savings.infoContainer.getChildAt(0);
        View second = savings.infoContainer.getChildAt(1);
        assertTrue(first.isShown() && first.getHeight() > 0 && second.getTop() >= first.getBottom());

        // the card's Transfer asks first for the wallet to send to, then, once converted, for the amounts under the wallet's balance
        View transferButton = null;
        for (int i = 0; i < savings.infoContainer.getChildCount(); i++) {
            if (texts(savings.infoContainer.getChildAt(i), new ArrayList<>()).contains(mine.getString(R.string.wtransfer))) {
                transferButton = ((ViewGroup) savings.infoContainer.getChildAt(i)).findViewById(R.id.button1);
            }
        }
        TestSetup.tapInSight(transferButton);
        WalletTranferActivity transfer = launch(WalletTranferActivity.class, awaitStarted(mine, WalletTranferActivity.class));
        assertTrue(transfer.findViewById(R.id.to_spinner).isShown());
        assertFalse(transfer.findViewById(R.id.et_ToCurrency).isShown());
        synchronized (servers.state) {
            servers.state.records("api/currencyrate").add(JsonParser.parseString("{\"Value\":1}"));
        }
        TestSetup.tapInSight(transfer.findViewById(R.id.btn_doTransfer));
        waitFor(() -> transfer.findViewById(R.id.et_ToCurrency).isShown());
        assertTrue(transfer.findViewById(R.id.et_ToCurrency).isShown());
        assertFalse(transfer.findViewById(R.id.to_spinner).isShown());
        assertEquals("140 USD", ((TextView) transfer.findViewById(R.id.tv_balance)).getText().toString());
        // a zero typed first in the amount to receive goes once a digit follows it
        EditText received = transfer.findViewById(R.id.et_ToCurrency);
        received.setText("0");
        received.append("5");
        assertEquals("5", received.getText().toString());
    }
}
