package com.quadatro.viva.vcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.quadatro.viva.R;
import com.quadatro.viva.TestSetup;
import com.quadatro.viva.database.AccountsContentProvider;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The recent-calls list of the side menu's calls entry. */
@RunWith(RobolectricTestRunner.class)
public class RecentCallsTest extends CallTestBase {

    private void storeContact(long id, String name) {
        ContentValues values = new ContentValues();
        values.put(AccountsContentProvider._ID, id);
        values.put(AccountsContentProvider.DISPLAY_NAME, name);
        values.put(AccountsContentProvider.IDENTIFIER, "0044" + id);
        values.put(AccountsContentProvider.VIVAPIN, "P" + id);
        values.put(AccountsContentProvider.ISGROUP, "F");
        app.getContentResolver().insert(AccountsContentProvider.CONTENT_URI, values);
    }

    private void storeCall(long userId, CallRecords.CallOutcome outcome, long duration) {
        RecentCallsGrouping.insertCall(app, new CallRecords(userId, outcome, System.currentTimeMillis(), duration,
                CallRecords.McAckStatus.NONE, CallUtils.generateUuid()));
    }

    private ActivityController<FragmentActivity> host;

    /** The fragment as the main screen's side menu adds it, with its list loaded. */
    private RecyclerView showRecentCalls() throws InterruptedException {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        Fragment calls = Fragment.instantiate(activity, CallTabsFragment.class.getName());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, calls).commitNow();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the pager adds the list's page on layout
        RecyclerView list = activity.findViewById(R.id.rcyclerRecentCalls);
        for (int i = 0; i < 100 && ((ViewGroup) activity.findViewById(R.id.layoutProgressLoading)).getChildAt(0).isShown(); i++) {
            Thread.sleep(50); // the loader reads the calls on a background thread
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void listsTheCallsOfTheDayUnderOneHeaderWithTheContactsName() throws Exception {
        storeContact(42, "Rana");
        storeCall(42, CallRecords.CallOutcome.OUTGOING, 65);
        storeCall(42, CallRecords.CallOutcome.MISSED, 0);
        storeCall(0, CallRecords.CallOutcome.INCOMING, 10);

        RecyclerView list = showRecentCalls();
        assertEquals(View.VISIBLE, list.getVisibility());
        // date header, the unknown caller (newest), then Rana's two calls folded into one row
        assertEquals(3, list.getAdapter().getItemCount());
        View unknown = list.getChildAt(1);
        assertEquals(app.getString(R.string.unknown), ((TextView) unknown.findViewById(R.id.txtUsername)).getText().toString());
        View rana = list.getChildAt(2);
        assertEquals("Rana", ((TextView) rana.findViewById(R.id.txtUsername)).getText().toString());
        assertEquals("(2)", ((TextView) rana.findViewById(R.id.txtCount)).getText().toString());
    }

    @Test
    public void withoutCallsTheEmptyViewShows() throws Exception {
        RecyclerView list = showRecentCalls();
        assertEquals(View.GONE, list.getVisibility());
        TextView notice = (TextView) ((android.view.ViewGroup) list.getRootView().findViewById(R.id.layoutEmptyRecentCalls)).getChildAt(0);
        assertTrue(notice.isShown());
        assertEquals("No recent calls", notice.getText().toString());
    }

    /** The action bar of the list's first call row, after a layout pass. */
    private View actionBarOfFirstCall(RecyclerView list) {
        View screen = list.getRootView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ly_action);
    }

    @Test
    public void aCallRowOpensItsActionsAgainAfterTheListIsShownAnew() throws Exception {
        storeContact(42, "Rana");
        storeCall(42, CallRecords.CallOutcome.OUTGOING, 65);
        RecyclerView list = showRecentCalls();
        actionBarOfFirstCall(list);
        TestSetup.tap(list.findViewHolderForAdapterPosition(1).itemView);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, actionBarOfFirstCall(list).getVisibility());

        // the user leaves the screen and comes back: the list reloads and shows the row closed
        host.pause().stop().start().resume();
        for (int i = 0; i < 100 && actionBarOfFirstCall(list).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50); // the loader reads the calls on a background thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, actionBarOfFirstCall(list).getVisibility());

        TestSetup.tap(list.findViewHolderForAdapterPosition(1).itemView);
        ShadowLooper.idleMainLooper();
        assertEquals("the tapped row shows its actions", View.VISIBLE, actionBarOfFirstCall(list).getVisibility());
    }

    /** Rana's calls of the day, opened by her row's Call details action in the recent calls. */
    private RecentsCallDetailsActivity openCallDetails() throws Exception {
        AccountManager.get(app).addAccountExplicitly(new Account("me", app.getString(R.string.account_type)), "", null);
        storeContact(42, "Rana");
        storeCall(42, CallRecords.CallOutcome.OUTGOING, 65);
        storeCall(42, CallRecords.CallOutcome.MISSED, 0);
        RecyclerView list = showRecentCalls();
        actionBarOfFirstCall(list);
        TestSetup.tap(list.findViewHolderForAdapterPosition(1).itemView);
        ShadowLooper.idleMainLooper();
        TestSetup.tap(actionBarOfFirstCall(list).findViewById(R.id.viewDetails));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(host.get()).getNextStartedActivity();
        RecentsCallDetailsActivity details = Robolectric.buildActivity(RecentsCallDetailsActivity.class, opened).setup().get();
        ListView calls = details.findViewById(R.id.lstRecentCalls);
        for (int i = 0; i < 100 && calls.getChildCount() < 2; i++) {
            Thread.sleep(50); // the loader reads the calls on a background thread
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, calls.getChildCount());
        return details;
    }

    @Test
    public void theCallDetailsItemOfACallOpensTheContactsCallDetails() throws Exception {
        RecentsCallDetailsActivity details = openCallDetails();
        TestSetup.tap(((ListView) details.findViewById(R.id.lstRecentCalls)).getChildAt(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.call_details), ((TextView) menu.getListView().getChildAt(2)).getText().toString());
        TestSetup.tap(menu.getListView().getChildAt(2));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(RecentsCallDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getLongExtra("account_id", 0));
    }

    @Test
    public void searchingTheCallDetailsKeepsEachCallOnce() throws Exception {
        RecentsCallDetailsActivity details = openCallDetails();
        ListView calls = details.findViewById(R.id.lstRecentCalls);
        RecentCallsAdapter adapter = (RecentCallsAdapter) calls.getAdapter();
        List<CallRecords.CallHistoryItem> held = adapter.displayedItems; // the list the adapter was given
        int[] published = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onInvalidated() {
                published[0]++;
            }
        });
        TestSetup.tap(details.findViewById(R.id.action_search)); // the opened search starts with no words
        ShadowLooper.idleMainLooper();
        TextView search = details.findViewById(androidx.appcompat.R.id.search_src_text);
        String[] typed = {"", "R", "", "Ra"};
        for (int i = 0; i < typed.length; i++) {
            if (i > 0) search.setText(typed[i]);
            for (int wait = 0; wait < 100 && published[0] <= i; wait++) {
                Thread.sleep(50); // the filter runs on its own thread
                ShadowLooper.idleMainLooper();
            }
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frame lays the list out
        assertEquals("both calls match", 2, calls.getChildCount());
        assertEquals(2, held.size());
    }

    @Test
    public void deletingACallOfTheCallDetailsRemovesThatCall() throws Exception {
        RecentsCallDetailsActivity details = openCallDetails();
        ListView calls = details.findViewById(R.id.lstRecentCalls);
        calls.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        TestSetup.tap(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        for (int i = 0; i < 100 && calls.getChildCount() != 1; i++) {
            Thread.sleep(50); // the list reloads on a background thread
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, calls.getChildCount());
        assertEquals(CallRecords.CallOutcome.OUTGOING.getValue(), lastRecord()[0]);
    }
}
