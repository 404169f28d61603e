package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.activities.CouponActivity;
import com.quadatro.viva.activities.UpgradeAccountActivity;
import com.quadatro.viva.model.Wallet;
import com.quadatro.viva.stubs.server.ServerState;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** VivaPay: the user's wallets are listed by environment, and a wallet's balance is asked for. */
@RunWith(ServicesTestRunner.class)
public class DisplayWalletsActivityTest extends ServicesTestBase {

    private static List<View> views(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root, new ArrayList<>())) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void listsTheWalletsAndShowsABalance() throws Exception {
        ServerState.Account me = signIn(77);
        serverWallet(me, "Main wallet", 1234.5);
        long savings = serverWallet(me, "Savings", 20).get("Id").getAsLong();
        DisplayWalletsActivity.setBalanceLayout(null);

        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();
        View list = activity.findViewById(R.id.rl_payment);
        assertTrue(await(() -> texts(list).contains("Savings")));
        assertTrue(texts(list).contains("Main wallet"));

        balanceButton(list, savings, activity).performClick();
        assertTrue(await(() -> DisplayWalletsActivity.getBalanceLayout() != null));
        TextView balance = DisplayWalletsActivity.getBalanceLayout().findViewById(R.id.tv_availableBalance);
        assertEquals("20 USD", balance.getText().toString());
    }

    @Test
    public void aWrongWalletPinGetsNoBalance() throws Exception {
        ServerState.Account me = signIn(77);
        me.walletPin = "4321";
        JsonObject wallet = serverWallet(me, "Main wallet", 1234.5);
        wallet.addProperty("additionalInfo", "Wallet PIN");
        long main = wallet.get("Id").getAsLong();

        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();
        View list = activity.findViewById(R.id.rl_payment);
        assertTrue(await(() -> texts(list).contains("Main wallet")));
        balanceButton(list, main, activity).performClick();
        EditText pin = ShadowDialog.getLatestDialog().findViewById(R.id.et_pin);
        pin.setText("1111");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        assertTrue(await(() -> message() != null && message().toString().startsWith(activity.getString(R.string.gettingbalanceerror))));
    }

    @Test
    public void eachOwnWalletAsksForTheWalletPinAndShowsItsBalance() throws Exception {
        ServerState.Account me = signIn(77);
        // the wallet activation, with the PIN sent by SMS, then a card added as a second wallet
        UpgradeAccountActivity upgrade = Robolectric.buildActivity(UpgradeAccountActivity.class).setup().get();
        register(upgrade);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> upgrade.verifyLayout.getVisibility() == View.VISIBLE));
        String sms = servers.lastSms(me.mobile);
        upgrade.pincodeField.setText(sms);
        upgrade.confirmButton.performClick();
        assertTrue(await(upgrade::isFinishing));
        AddWalletsByScanActivity card = Robolectric.buildActivity(AddWalletsByScanActivity.class, new Intent().putExtra("PartnerID", 9L)).setup().get();
        card.cardNumberField.setText("5500123412345678");
        card.pinField.setText("2468");
        shadowOf(card).clickMenuItem(1);
        assertTrue(await(card::isFinishing));

        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();
        View list = activity.findViewById(R.id.rl_payment);
        assertTrue(await(() -> texts(list).contains("Card 5678") && texts(list).contains("User 77 wallet")));
        for (View button : views(list, new ArrayList<>())) {
            if (button.getTag() instanceof Wallet && getString(button).equals(activity.getString(R.string.Balance))) {
                DisplayWalletsActivity.setBalanceLayout(null);
                button.performClick();
                ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pin)).setText(sms);
                ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
                assertTrue(await(() -> DisplayWalletsActivity.getBalanceLayout() != null));
                TextView balance = DisplayWalletsActivity.getBalanceLayout().findViewById(R.id.tv_availableBalance);
                assertEquals("0 USD", balance.getText().toString());
            }
        }
    }

    /** A user with no wallets yet: the screen asks the server once more for them, and then stops. */
    @Test
    public void noWalletsAreAskedForOnceMoreOnly() throws Exception {
        signIn(77);
        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();
        assertTrue(await(() -> loadings() == 2 && !activity.processingDialog.isShowing()));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(2, loadings());
    }

    /** A wallet with no coupons, turned while they load: the turned screen says so once, the screen it replaced says nothing and keeps no loading dialog. */
    @Test
    public void couponsTurnedWhileLoadingSayNoTicketOnce() throws Exception {
        ServerState.Account me = signIn(77);
        JsonObject wallet = serverWallet(me, "Meal wallet", 0);
        synchronized (servers.state) {
            wallet.addProperty("hasCoupon", "T");
        }
        DisplayWalletsActivity activity = Robolectric.buildActivity(DisplayWalletsActivity.class).setup().get();
        View list = activity.findViewById(R.id.rl_payment);
        assertTrue(await(() -> texts(list).contains(activity.getString(R.string.coupon))));
        for (View view : views(list, new ArrayList<>())) {
            if (getString(view).equals(activity.getString(R.string.coupon))) TestSetup.tap(view);
        }
        final ActivityController<CouponActivity> coupons;
        ProgressDialog first;
        // the server answers once the screen has turned
        synchronized (servers.state) {
            coupons = Robolectric.buildActivity(CouponActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            first = coupons.get().processingDialog;
            coupons.recreate();
        }
        assertTrue(await(() -> !coupons.get().processingDialog.isShowing()));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertTrue(!first.isShowing());
    }

    /** The loading dialogs shown so far. */
    private static long loadings() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
    }

    /** The Balance button of that wallet's card. */
    private static View balanceButton(View list, long walletId, DisplayWalletsActivity activity) {
        for (View view : views(list, new ArrayList<>())) {
            if (view.getTag() instanceof Wallet && ((Wallet) view.getTag()).walletId == walletId
                    && getString(view).equals(activity.getString(R.string.Balance))) {
                return view;
            }
        }
        return null;
    }

    private static String getString(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }
}
