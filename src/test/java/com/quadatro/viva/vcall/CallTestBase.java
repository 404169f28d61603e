package com.quadatro.viva.vcall;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.database.RecentCallsContentProvider;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import app.call.ServerUrls;
import app.data.ChatLogDbHelper;

/** The call service started as the app starts it, with a stored SIP id and the call host of this machine. */
public abstract class CallTestBase {

    protected Application app;
    protected ServiceController<ManageCallService> serviceController;
    protected ManageCallService service;

    @Before
    public void startCallService() {
        app = RuntimeEnvironment.getApplication();
        ServerUrls.clearCache();
        ChatLogDbHelper.instance = null;
        ManageCallService.currentCall = null;
        ManageCallService.statusText = "";
        // The SIP id the account registers with (nothing in the registration flow stores it yet).
        UserSession.getInstance(app).put("storedid", "1001");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        serviceController = Robolectric.buildService(ManageCallService.class).create().startCommand(0, 1);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ManageCallService.class), service.onBind(null));
        ShadowLooper.idleMainLooper();
    }

    /** The next test's application opens its own chatlog.db: its providers start before its @Before. */
    @After
    public void stopCallService() {
        serviceController.destroy();
        ShadowLooper.idleMainLooper();
        ChatLogDbHelper.instance = null;
    }

    /** The status column of the newest recent-calls row, -1 when there is none; duration in [1]. */
    protected long[] lastRecord() {
        try (Cursor c = app.getContentResolver().query(RecentCallsContentProvider.CONTENT_URI,
                new String[] {RecentCallsContentProvider.STATUS, RecentCallsContentProvider.DURATION,
                        RecentCallsContentProvider.STATUS_ACK_VALUE},
                null, null, RecentCallsContentProvider._ID + " DESC")) {
            if (c == null || !c.moveToFirst()) return new long[] {-1, 0, 0};
            return new long[] {c.getInt(0), c.getLong(1), c.getInt(2)};
        }
    }
}
