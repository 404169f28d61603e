package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import com.quadatro.viva.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The group creation screen with an icon, against the stand-in socket server. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest extends MessengerTestBase {

    @Test
    public void aGroupMadeWithAnIconOpensWithTheIconStoredAndSent() throws Exception {
        startServers();
        CreateGroupActivity activity = Robolectric.buildActivity(CreateGroupActivity.class).setup().visible().get();
        // the crop step leaves the chosen icon in a cache file and shows it
        File cropped = File.createTempFile("cropped", ".jpg", app.getCacheDir());
        byte[] icon = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(cropped.toPath(), icon);
        activity.tempPhotoPath = cropped.getPath();
        activity.groupBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        activity.groupIcon.setImageBitmap(activity.groupBitmap);
        ((EditText) activity.findViewById(R.id.group_name)).setText("Book club");
        shadowOf(activity).clickMenuItem(1);
        long group = GroupMembersTest.openedOnceThePictureIsSent(this, activity, icon);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(group, opened.getLongExtra("account_id", 0));
        // the group's own copy of the icon, named after it
        File photo = new File(opened.getStringExtra("PhotoPath"));
        assertEquals(group + ".jpg", photo.getName());
        assertArrayEquals(icon, Files.readAllBytes(photo.toPath()));
    }
}
