package com.quadatro.viva.vcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.quadatro.viva.R;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Calls placed, answered, missed and declined through the call service and the call screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quadatro.viva.vcall") // call durations follow the looper's clock
public class CallFlowTest extends CallTestBase {

    private CallActivity openCallScreen() {
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertNotNull("the call screen is opened", shown);
        assertEquals(CallActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, shown).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void placedVoiceCallRingsIsAnsweredAndIsRecordedAsOutgoing() {
        assertEquals("the account registered", 200, service.registrationCode);
        assertNull(CallUtils.dialOrRequestPermissions(app, service, "+1 002", false));
        ShadowLooper.idleMainLooper();
        CallActivity screen = openCallScreen();
        assertEquals("+1002", screen.nameText.getText().toString());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.call_chat_desc_status_ringing), screen.statusText.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ManageCallService.CallState.IN_CALL, ManageCallService.callState);
        assertEquals(app.getString(R.string.call_chat_desc_status_in_call_tap_to_return), screen.statusText.getText().toString());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        screen.hangupButton.performClick();
        ShadowLooper.idleMainLooper();
        long[] record = lastRecord();
        assertEquals(CallRecords.CallOutcome.OUTGOING.getValue(), record[0]);
        assertTrue("duration " + record[1], record[1] >= 4);
        assertNull(ManageCallService.currentCall);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue("the call screen closes", screen.isFinishing());
    }

    @Test
    public void videoButtonTurnsTheOutgoingVideoOffAndOn() {
        assertNull(CallUtils.dialOrRequestPermissions(app, service, "1002", true));
        ShadowLooper.idleMainLooper();
        CallActivity screen = openCallScreen();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AudioVideoCall call = ManageCallService.currentCall;
        assertEquals(View.VISIBLE, screen.videoButton.getVisibility());

        screen.videoButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("video stops transmitting", 2, call.getInfo().getMedia().get(1).getDir());
        screen.videoButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("video transmits again", 3, call.getInfo().getMedia().get(1).getDir());
    }

    @Test
    public void incomingCallAnsweredOnTheCallScreenIsRecordedAsIncoming() {
        service.account.incomingCall("sip:1003@localhost", false);
        ShadowLooper.idleMainLooper();
        assertEquals(ManageCallService.CallState.INCOMING_CALL, ManageCallService.callState);
        CallActivity screen = openCallScreen();
        assertEquals("1003", screen.nameText.getText().toString());
        assertEquals(View.VISIBLE, screen.answerButton.getVisibility());
        for (View button : new View[] {screen.answerButton, screen.hangupButton, screen.muteButton, screen.speakerButton}) {
            assertTrue("a button is drawn", button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }

        screen.answerButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ManageCallService.CallState.IN_CALL, ManageCallService.callState);
        assertEquals(View.GONE, screen.answerButton.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen.hangupButton.performClick();
        ShadowLooper.idleMainLooper();
        long[] record = lastRecord();
        assertEquals(CallRecords.CallOutcome.INCOMING.getValue(), record[0]);
        assertTrue(record[1] >= 2);
    }

    @Test
    public void unansweredIncomingCallIsRecordedAsMissedAndUnacknowledged() {
        service.account.incomingCall("sip:1004@localhost", false);
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertNull(ManageCallService.currentCall);
        long[] record = lastRecord();
        assertEquals(CallRecords.CallOutcome.MISSED.getValue(), record[0]);
        assertEquals(CallRecords.McAckStatus.MC_RECEIVED.getValue(), record[2]);
        assertEquals(app.getString(R.string.call_chat_desc_status_no_answer), ManageCallService.statusText);
        assertEquals(1, RecentCallsGrouping.countUnackedCalls(app));
    }

    @Test
    public void incomingCallRejectedBeforeAnswerIsRecordedAsDeclined() {
        service.account.incomingCall("sip:1005@localhost", false);
        ShadowLooper.idleMainLooper();
        service.hangupCall();
        ShadowLooper.idleMainLooper();
        assertEquals(CallRecords.CallOutcome.DECLINED.getValue(), lastRecord()[0]);
        assertEquals(ManageCallService.CallState.DISCONNECTED, ManageCallService.callState);
    }

    @Test
    public void secondIncomingCallDuringACallIsRefusedAndTheFirstGoesOn() {
        CallUtils.dialNumber(service, "1002");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AudioVideoCall first = ManageCallService.currentCall;
        service.account.incomingCall("sip:1006@localhost", false);
        ShadowLooper.idleMainLooper();
        assertSame(first, ManageCallService.currentCall);
        assertEquals(ManageCallService.CallState.IN_CALL, ManageCallService.callState);
        assertEquals("1002", service.remoteNumber);
        assertEquals("nothing recorded for the refused call", -1, lastRecord()[0]);
    }

    @Test
    public void theHeldCallOfAnAudioConferenceGoesOnAsItselfWhenTheOtherEnds() {
        service.account.incomingCall("sip:1003@localhost", false);
        ShadowLooper.idleMainLooper();
        CallActivity screen = openCallScreen();
        com.quadatro.viva.TestSetup.tap(screen.answerButton);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        CallUtils.dialNumberWithOptions(service, "1007", false, true); // as a group chat's call button places it
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        com.quadatro.viva.TestSetup.tap(screen.hangupButton);
        ShadowLooper.idleMainLooper();
        assertEquals(CallRecords.CallOutcome.OUTGOING.getValue(), lastRecord()[0]);
        assertEquals("the held caller is shown", "1003", screen.nameText.getText().toString());

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        com.quadatro.viva.TestSetup.tap(screen.hangupButton);
        ShadowLooper.idleMainLooper();
        long[] record = lastRecord();
        assertEquals(CallRecords.CallOutcome.INCOMING.getValue(), record[0]);
        assertTrue("duration " + record[1], record[1] >= 7);
    }

    /** The texts of the audio outputs' list that the call screen shows. */
    private static java.util.List<String> outputs(CallActivity screen) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < screen.audioOutputList.getChildCount(); i++) {
            collect(screen.audioOutputList.getChildAt(i), out);
        }
        return out;
    }

    private static void collect(View view, java.util.List<String> out) {
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void aBluetoothHeadsetConnectingDuringACallJoinsTheOutputsWithoutFreezingTheScreen() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.NEARBY_WIFI_DEVICES);
        assertNull(CallUtils.dialOrRequestPermissions(app, service, "1002", false));
        ShadowLooper.idleMainLooper();
        CallActivity screen = openCallScreen();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        com.quadatro.viva.TestSetup.tap(screen.speakerButton);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.audioOutputList.getVisibility());
        assertFalse(outputs(screen).contains(app.getString(R.string.call_audio_output_bluetooth)));

        // a headset connects: the system's broadcast reaches the call screen's receiver on the main thread
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setProfileConnectionState(android.bluetooth.BluetoothProfile.HEADSET, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        long start = System.nanoTime();
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55")));
        ShadowLooper.idleMainLooper();
        long busy = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        assertTrue("the main thread was held " + busy + " ms", busy < 1000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(outputs(screen).toString(), outputs(screen).contains(app.getString(R.string.call_audio_output_bluetooth)));
    }

    @Test
    public void noCallIsPlacedWithoutTheMicrophonePermission() {
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        assertNotNull(CallUtils.dialOrRequestPermissions(screen, service, "1002", false));
        ShadowLooper.idleMainLooper();
        assertNull(ManageCallService.currentCall);
        assertFalse(ManageCallService.callState == ManageCallService.CallState.OUTGOING_CALL);
    }
}
