package com.quadatro.viva.vcall;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.quadatro.viva.R;
import com.quadatro.viva.database.RecentCallsContentProvider;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.util.ArrayList;

import app.base.BaseActivity;

/**
 * The calls of one call session (the "SessionID" extra), newest first, with the contact, date,
 * duration and outcome of each.
 */
public class CallSessionActivity extends BaseActivity {

    public String sessionId;
    public ListView listView;
    public FrameLayout emptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_session);
        setTitle(R.string.call_conference_details);

        sessionId = getIntent().getStringExtra("SessionID");
        listView = (ListView) findViewById(R.id.lstSessionCalls);
        emptyLayout = (FrameLayout) findViewById(R.id.layoutEmptyRecentCalls);

        ArrayList<CallRecords.CallHistoryItem> items = loadSessionCalls();
        if (items.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new RecentCallsAdapter(this, items));
        }
    }

    public ArrayList<CallRecords.CallHistoryItem> loadSessionCalls() {
        ArrayList<CallRecords.CallHistoryItem> items = new ArrayList<>();
        if (TextUtils.isEmpty(sessionId)) {
            return items;
        }
        Cursor c = getContentResolver().query(RecentCallsContentProvider.CONTENT_URI,
                RecentCallsGrouping.callColumns(), "SessionId = ?", new String[]{sessionId},
                RecentCallsGrouping.sortNewestFirst());
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                CallRecords.CallHistoryItem item = new CallRecords.CallHistoryItem();
                item.accountId = c.getLong(1);
                item.status = c.getInt(2);
                item.date = c.getLong(3);
                item.duration = c.getLong(4);
                item.callType = c.getInt(5);
                item.sessionId = c.getString(6);
                ContactInfo2 contact = ContactSyncUtils.loadContact(this, item.accountId);
                item.displayName = contact != null
                        ? contact.getDisplayName(false) : getString(R.string.unknown);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }
}
