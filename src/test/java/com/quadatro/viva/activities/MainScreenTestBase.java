package com.quadatro.viva.activities;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.ExpandableListView;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.services.BackgroundMessengerService;
import com.quadatro.viva.vcall.ManageCallService;
import org.junit.After;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A user registered through the screens (start flow against the stand-in servers) who reaches the main screen. */
public abstract class MainScreenTestBase extends StartFlowTestBase {

    private BackgroundMessengerService messenger;

    /** Registration, profile, first sync; returns the main screen that the first sync opens. */
    protected MessengerMainActivity mainScreen(String username, String localNumber, String displayName) throws Exception {
        Intent initializing = createProfile(username, localNumber, displayName);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.POST_NOTIFICATIONS);
        InitializingProgressActivity sync = launch(InitializingProgressActivity.class, initializing);
        Intent main = awaitStarted(sync, MessengerMainActivity.class);
        bind(ManageCallService.class);
        messenger = bind(BackgroundMessengerService.class);
        return launch(MessengerMainActivity.class, main);
    }

    /** The main screen binds these services, as the app does; the binder is the service's own. */
    private <T extends Service> T bind(Class<T> type) {
        T service = Robolectric.buildService(type).create().get();
        IBinder binder = service.onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), new ComponentName(app, type), binder);
        return service;
    }

    @After
    public void stopMessenger() {
        for (BackgroundMessengerService service : new BackgroundMessengerService[] {messenger, BackgroundMessengerService.instance}) {
            com.quadatro.viva.activities.messenger.MessengerTestBase.stopConnection(service);
        }
        if (messenger != null) messenger.onDestroy();
        com.quadatro.viva.TestSetup.awaitContactsCheck();
    }

    /** Taps an entry under the drawer's Invitations (0 groups, 2 forwards), as the drawer lays it out. */
    public static void tapInvitationsEntry(MessengerMainActivity main, int child) {
        ExpandableListView menu = main.findViewById(R.id.lv_items);
        int invitations = Arrays.asList(main.menuIds).indexOf(R.id.side_invitations);
        menu.expandGroup(invitations);
        menu.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 800, 1920);
        int entry = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(invitations, child));
        menu.performItemClick(menu.getChildAt(entry - menu.getFirstVisiblePosition()), entry, menu.getItemIdAtPosition(entry));
        ShadowLooper.idleMainLooper();
    }
}
