package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.InitializingProgressActivity;
import com.quadatro.viva.activities.StartFlowTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** After registering through the screens, the kept connection takes its socket end point from the server configuration. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConnectionAfterRegistrationTest extends StartFlowTestBase {

    /** The screens bind these services, as the app does; the binder is the service's own. */
    private android.app.Service bind(Class<? extends android.app.Service> type) {
        android.app.Service service = org.robolectric.Robolectric.buildService(type).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new android.content.ComponentName(app, type), service.onBind(new Intent(app, type)));
        return service;
    }

    private com.quadatro.viva.services.BackgroundMessengerService messengerService;

    @org.junit.After
    public void stopConnection() {
        MessengerTestBase.stopConnection(com.quadatro.viva.services.BackgroundMessengerService.instance);
        MessengerTestBase.stopConnection(messengerService);
        // its push receiver and connection would otherwise outlive the test
        messengerService.onDestroy();
    }

    @Test
    public void registeredUserConnectsToTheConfiguredSocketServer() throws Exception {
        bind(com.quadatro.viva.vcall.ManageCallService.class);
        messengerService = (com.quadatro.viva.services.BackgroundMessengerService) bind(com.quadatro.viva.services.BackgroundMessengerService.class);
        Intent initializing = createProfile("gianna", "70222333", "Gianna Lo");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        InitializingProgressActivity screen = launch(InitializingProgressActivity.class, initializing);
        launch(MessengerMainActivity.class, awaitStarted(screen, MessengerMainActivity.class));

        QuadatroApplication application = (QuadatroApplication) app;
        waitFor(() -> application.getPort() == servers.web.socketPort);
        assertEquals(servers.web.socketPort, application.getPort());
        assertEquals(servers.web.socketHost, application.getHost());
    }
}
