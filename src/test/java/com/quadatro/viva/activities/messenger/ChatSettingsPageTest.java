package com.quadatro.viva.activities.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.quadatro.viva.activities.MainScreenTestBase;
import com.quadatro.viva.activities.WallPaperActivity;
import com.quadatro.viva.preferences.ChatSettingsPreferences;
import com.quadatro.viva.preferences.PreferencesActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The chat settings of a newly registered user, opened from the drawer's settings button. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatSettingsPageTest extends MainScreenTestBase {

    private PreferencesActivity settings;

    /** Main screen, the drawer header's settings button, then the chat settings entry. */
    private ChatSettingsPreferences chatSettings(String username, String localNumber) throws Exception {
        MessengerMainActivity main = mainScreen(username, localNumber, "Chat User");
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.imgBtnSettings).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
        settings = launch(PreferencesActivity.class, started);
        PreferenceFragmentCompat headers = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        headers.findPreference("ChatSettingsPreferences").performClick();
        ShadowLooper.idleMainLooper();
        ChatSettingsPreferences page = (ChatSettingsPreferences) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page.isResumed());
        return page;
    }

    /** Taps a preference of the page and returns the list of the dialog that it opens. */
    private static ListView choices(ChatSettingsPreferences page, String key) {
        page.findPreference(key).performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((androidx.appcompat.app.AlertDialog) dialog).getListView();
    }

    @Test
    public void chatSettingsOfferTheFourMediaTypes() throws Exception {
        assertEquals(4, choices(chatSettings("carlan", "70111333"), "mobiledata").getCount());
    }

    @Test
    public void chatSettingsTitlesReadAsWords() throws Exception {
        ChatSettingsPreferences page = chatSettings("tilda", "70111555");
        assertTrue(MessengerTestBase.texts(page.getListView()).contains("When roaming"));
    }

    @Test
    public void chatSettingsOfferAMessageTemplateAndAutoReply() throws Exception {
        ChatSettingsPreferences page = chatSettings("tamara", "70111666");
        ListView templates = choices(page, app.getString(R.string.text_template));
        assertEquals(app.getResources().getStringArray(R.array.template_text_array).length, templates.getCount());
        assertEquals("Busy", String.valueOf(templates.getItemAtPosition(1)));
        page.findPreference(app.getString(R.string.Enable_auto_reply)).performClick();
        assertTrue(UserSession.getInstance(app).getBoolean("autoreplyenabled"));
    }

    @Test
    public void aFailedChatBackupIsNotShownAsTheLastBackup() throws Exception {
        chatSettings("bruna", "70111777").findPreference("backup_chats").performClick();
        ShadowLooper.idleMainLooper();
        PreferenceFragmentCompat backup = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        // what the backup service reports when an upload failed
        app.sendBroadcast(new Intent("com.viva.chats.backup.UPLOAD_COMPLETE").setPackage(app.getPackageName())
                .putExtra("upload_success", false).putExtra("sizeRealyUploaded", 2048L).putExtra("workerTime", System.currentTimeMillis()));
        ShadowLooper.idleMainLooper();

        assertFalse(MessengerTestBase.texts(backup.getListView()).contains("2.00 KB"));
    }

    @Test
    public void aPickedWallpaperIsWritten() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // the context menu's second entry: the app's own wallpapers
        ListView menu = choices(chatSettings("walter", "70111444"), "wallpaper");
        menu.performItemClick(menu.getChildAt(1), 1, 2);
        ShadowLooper.idleMainLooper();

        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(WallPaperActivity.class.getName(), pick.getComponent().getClassName());
        WallPaperActivity wallpapers = Robolectric.buildActivity(WallPaperActivity.class, pick).setup().get();
        wallpapers.gallery.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        wallpapers.gallery.layout(0, 0, 1080, 1920);
        wallpapers.gallery.getChildAt(0).performClick();
        shadowOf(settings).receiveResult(pick, shadowOf(wallpapers).getResultCode(), shadowOf(wallpapers).getResultIntent());

        File written = new File(VivaAppManager.getInstance(app).getWallpapersPath(), "WL_Default.png");
        byte[] image = Files.readAllBytes(written.toPath());
        assertTrue(BitmapFactory.decodeByteArray(image, 0, image.length).getWidth() > 0);
    }
}
