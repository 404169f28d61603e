package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import androidx.preference.PreferenceFragmentCompat;
import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.WallPaperActivity;
import com.quadatro.viva.preferences.PreferencesActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A chat wallpaper picked from the app's own in the chat settings is written as the default wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatWallpaperTest extends MessengerTestBase {

    @Test
    public void aPickedWallpaperIsWritten() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // media download choices as the chat settings' own dialogs save them: the page reads them
        // at its start, and UserSession gives null for choices never saved (issue 20 mends that)
        UserSession session = UserSession.getInstance(app);
        session.setMobileDataMedia(new LinkedHashMap<>());
        session.setWifiMedia(new LinkedHashMap<>());
        session.setRoamingMedia(new LinkedHashMap<>());
        // the settings screen as the side drawer's settings button opens it (the drawer's layout
        // doesn't hold that button yet)
        Intent settings = new Intent(app, PreferencesActivity.class).putExtra(PreferencesActivity.class.getName(), true);
        PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
        PreferenceFragmentCompat headers = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().findFragmentById(R.id.container);
        headers.findPreference("ChatSettingsPreferences").performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat chat = (PreferenceFragmentCompat) preferences.getSupportFragmentManager().findFragmentById(R.id.container);
        chat.findPreference("wallpaper").performClick();
        ShadowLooper.idleMainLooper();
        // the context menu's second entry: the app's own wallpapers
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 2);
        ShadowLooper.idleMainLooper();

        Intent pick = shadowOf(preferences).getNextStartedActivityForResult().intent;
        assertEquals(WallPaperActivity.class.getName(), pick.getComponent().getClassName());
        WallPaperActivity wallpapers = Robolectric.buildActivity(WallPaperActivity.class, pick).setup().get();
        wallpapers.gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        wallpapers.gallery.layout(0, 0, 1080, 1920);
        wallpapers.gallery.getChildAt(0).performClick();
        shadowOf(preferences).receiveResult(pick, shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());

        File written = new File(VivaAppManager.getInstance(app).getWallpapersPath(), "WL_Default.png");
        byte[] image = Files.readAllBytes(written.toPath());
        assertTrue(image.length > 0);
        assertTrue(BitmapFactory.decodeByteArray(image, 0, image.length).getWidth() > 0);
    }
}
