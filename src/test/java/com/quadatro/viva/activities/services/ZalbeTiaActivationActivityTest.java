package com.quadatro.viva.activities.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.google.gson.JsonObject;
import com.quadatro.viva.TestSetup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** ZalbeTia activation: the user validates an ID with its date, then sees the profile the server returned. */
@RunWith(ServicesTestRunner.class)
public class ZalbeTiaActivationActivityTest extends ServicesTestBase {

    @Test
    public void validatingAnIdSendsTheDateTyped() throws Exception {
        signIn(77);
        ZalbeTiaActivationActivity activity = Robolectric.buildActivity(ZalbeTiaActivationActivity.class).setup().get();

        activity.validIdField.setText("1012345678");
        TestSetup.tap(activity.validDateField);
        ShadowLooper.idleMainLooper();
        activity.validDateField.setText("1410-05-12");
        TestSetup.tap(activity.validateButton);
        ShadowLooper.idleMainLooper();

        assertTrue(await(() -> servers.state.records("api/zalbetiavalidation").size() == 1));
        JsonObject sent = servers.state.records("api/zalbetiavalidation").get(0).getAsJsonObject();
        assertEquals(1012345678L, sent.get("ID").getAsLong());
        assertEquals("citizen", sent.get("name").getAsString());
        assertTrue("the validation carries the date typed: " + sent, sent.has("Date"));
        assertEquals("1410-05-12", sent.get("Date").getAsString());
        assertTrue(await(() -> activity.regLayout.getVisibility() == View.VISIBLE));
    }
}
