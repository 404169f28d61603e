/*
 * A chat settings screen that loads its preferences from XML, wires change and click listeners,
 * and mirrors most choices into UserSession. A theme change that flips dark mode restarts
 * PreferencesActivity on this screen. Changing the translation language or provider re-checks the
 * language against cached per-provider lists and flags it with a red summary and a snackbar. A
 * provider change also resets the translator in BackgroundMessengerService on a worker thread,
 * which relies on the binding made in onStart and released in onStop. Per-network media download
 * choices are edited in a permission-gated multi-choice dialog. A wallpaper is picked from a
 * context menu and written to the wallpapers folder.
 */
package com.quadatro.viva.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.snackbar.Snackbar;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.WallPaperActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.services.BackgroundMessengerService;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import app.privacy.ChatBackupFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChatSettingsPreferences extends PreferenceFragmentCompat
    implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

  /**
   * List preferences whose setRedSummary flag is used to mark an unsupported default translation
   * language.
   */
  public ListPreferenceWithSummary themeModePref, translationLanguagePref,  translatorProviderPref,  identificationTypePref ;
  public SharedPreferences prefs;
  public String[] mediaTypeNames ;
  public CheckBoxPreference whenRoamingPref;
  public BackgroundMessengerService messengerService;
  /**
   * Becomes true only when onServiceConnected arrives; serviceBinding instead records whether
   * bindService accepted the request.
   */
  public boolean  isServiceBound = false;
  private boolean serviceBinding;
  public AppPermissions.PermissionRequest pendingPermissionRequest;
  /**
   * Working copy for the open media dialog; showMediaDialog replaces it each time from UserSession
   * before its listeners edit it.
   */
  public LinkedHashMap<Integer, Boolean> mediaTypeChoices = new LinkedHashMap<>();

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    Preference browseTemplate ;
    // Must run first, because every findPreference call below depends on the inflated hierarchy.
    setPreferencesFromResource(R.xml.preferences_chat_settings, rootKey) ;
    prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()) ;
    // The array order fixes the dialog slots: 0 photo, 1 audio, 2 video, 3 file. showMediaDialog
    // maps the stored keys onto these slots.
    mediaTypeNames = new String[]{getString(R.string.messenger_photo), getString(R.string.messenger_audio), getString(R.string.messenger_video), getString(R.string.messenger_file)};
    themeModePref = (ListPreferenceWithSummary) findPreference("theme_mode");

    this.translationLanguagePref = (ListPreferenceWithSummary) findPreference(getString(R.string.default_translation_language));
    this.translatorProviderPref = (ListPreferenceWithSummary) findPreference(getString(R.string.translator_api_provider));
    this.identificationTypePref = (ListPreferenceWithSummary) findPreference(getString(R.string.identification_type));
    this.whenRoamingPref=(CheckBoxPreference) findPreference(getString(R.string.whenroaming));
    whenRoamingPref.setOnPreferenceChangeListener(this);
    findPreference(getString(R.string.text_template)).setOnPreferenceChangeListener(this);
    findPreference(getString(R.string.Enable_auto_reply)).setOnPreferenceChangeListener(this);
   // The checkbox is overwritten with the UserSession value so the screen reflects the session,
   // not only the saved preference.
   this.whenRoamingPref.setChecked(UserSession.getInstance(getActivity()).isWhenRoamingEnabled());
    themeModePref.setOnPreferenceChangeListener(this);
    translationLanguagePref.setOnPreferenceChangeListener(this);
    translatorProviderPref.setOnPreferenceChangeListener(this);
    // read the current value
    translationLanguagePref.setRedSummary(!isDefaultLanguageSupported(translatorProviderPref.getValue()));

    // An empty template is seeded with the first entry of the template array.
    if (TextUtils.isEmpty(UserSession.getInstance(getActivity()).getTemplateText())) {
      String[] arrayAbout = getResources().getStringArray(R.array.template_text_array);
      UserSession.getInstance(getActivity()).setTemplateText (arrayAbout[0]) ;
    }    browseTemplate = (Preference) findPreference("backup_chats");
    browseTemplate.setOnPreferenceClickListener(this);
    browseTemplate=(Preference)findPreference("clear_chats");
    browseTemplate.setOnPreferenceClickListener(this);
    browseTemplate=(Preference)findPreference("wallpaper");
    browseTemplate.setOnPreferenceClickListener(this);
    identificationTypePref.setOnPreferenceChangeListener(this);
    browseTemplate=(Preference)findPreference("mobiledata");
    browseTemplate.setOnPreferenceClickListener(this);
    browseTemplate=(Preference)findPreference("wifi");
    browseTemplate.setOnPreferenceClickListener(this);
    browseTemplate=(Preference)findPreference("roaming");
    browseTemplate.setOnPreferenceClickListener(this);
    updateMediaSummaries();
    // The provider row is taken off the screen after its listener and value have been read; its
    // stored value still drives isLanguageSupported.
    getPreferenceScreen().removePreference(translatorProviderPref);

  }

  /**
   * Returning true lets the framework save newValue; the final false rejects changes for keys not
   * handled here.
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    String key = preference.getKey();
    // This is the value still stored, because the listener runs before the new one is saved.
    // Comparing it with newValue tells whether the choice really changed.
    Object value = prefs.getAll().get(key);
    // Dark mode is compared before and after applying the new key, so the activity restarts only
    // when it actually flips; a switch that keeps the same mode returns at once.
    if (key.equals("theme_mode")) {
      boolean isDarkModePrv = AppUtils.isDarkMode(getContext());
      AppUtils.setThemeModeFromKey(getContext(), String.valueOf(newValue));
      boolean isDarkMode = AppUtils.isDarkMode(getContext());
      if (isDarkModePrv == isDarkMode) {
        return true;
      }
      if (getActivity() != null) {
        // The activity is finished and reopened with extras naming this fragment, so the new theme
        // is applied on the same screen.
        getActivity().finish();
        Intent intent = new Intent(getContext(), PreferencesActivity.class);
        intent.putExtra("frgToLoad", "ChatSettingsPreferences");
        intent.putExtra("recreateActivity", true);
        startActivity(intent);
      }
      return true;
    } else if(key.equals(getString(R.string.Enable_auto_reply))) {
      // String.valueOf then parseBoolean turns the checkbox's Boolean into a primitive, and any
      // non-"true" value becomes false.
      UserSession.getInstance(getActivity()).setAutoReplyEnabled(Boolean.parseBoolean(String.valueOf(newValue)));
      return true;

    } else if(key.equals(getString(R.string.whenroaming))) {
      UserSession.getInstance(getActivity()).setWhenRoamingEnabled(Boolean.parseBoolean(String.valueOf(newValue)));
      return true;
    } else if(key.equals(getString(R.string.text_template))) {
      // Accepted without side effects; the framework stores the text.
      return true;

    } else if (TextUtils.equals(key, getString(R.string.default_translation_language))) {

      if (!Objects.equals(value, newValue)) {
        // The new language is checked against the stored provider, falling back to the default
        // profile key when none is saved.
        boolean supported = isLanguageSupported((String) newValue, prefs.getString(getString(R.string.translator_api_provider), getString(R.string.trans_default_profile)));
        translationLanguagePref.setRedSummary(!supported);

        if (!supported) {
          showUnsupportedLanguageSnackbar();
        }
      }

      return true;

    } else if (TextUtils.equals(key, getString(R.string.translator_api_provider))) {

      if (!Objects.equals(value, newValue)) {
        // prefs still holds the old provider, so the check uses newValue. The translator reset runs off
        // the UI thread.
        resetLanguageSyncAsync();
        boolean supported = isDefaultLanguageSupported((String) newValue);
        translationLanguagePref.setRedSummary(!supported);

        if (!supported) {
          showUnsupportedLanguageSnackbar();
        }
      }

      return true;
    }else if (TextUtils.equals(key, getString(R.string.identification_type))) {
      // The chosen entry value is passed straight to UserSession as a String.
      UserSession.getInstance(getActivity()).setIdentificationType ((String)newValue) ;
      return true;
    }

    return false;
  }

  /**
   * A null language makes isLanguageSupported read the stored default, which falls back to "en".
   */
  public final boolean isDefaultLanguageSupported(String profile) {
    return isLanguageSupported(null, profile);
  }

  /**
   * The provider chooses which cached list is read. An empty or unrecognised profile leaves list
   * null and the result is false. The match is String.contains on the stored string, so an empty
   * list also gives false.
   */
  public final boolean isLanguageSupported(String language, String profile) {
    if (language == null)
      language = prefs.getString(getString(R.string.default_translation_language), "en");

    String list = null ;
    if (!TextUtils.isEmpty(profile)) {
      if (profile.equals(getString(R.string.trans_profile2_g))) {
        list = prefs.getString("google_languages_symbols", "");
      } else if (profile.equals(getString(R.string.trans_profile1_m))) {
        list = prefs.getString("languages_symbols", "");
      }
    }

    return !TextUtils.isEmpty(list) && list.contains(language);
  }

  /**
   * Returns true only for clear_chats and for a wallpaper click that started a permission request;
   * every other branch returns false.
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    String key = preference.getKey();
    if (key.equals("clear_chats")) {
      final AlertDialog.Builder alertDialogBuilderClearHistory = new AlertDialog.Builder(getActivity());
      alertDialogBuilderClearHistory.setTitle(R.string.confirm);
      alertDialogBuilderClearHistory.setNegativeButton(R.string.no, null);
      alertDialogBuilderClearHistory.setCancelable(true);
      alertDialogBuilderClearHistory.setIcon(android.R.drawable.ic_dialog_alert);
      alertDialogBuilderClearHistory.setMessage(R.string.confirmdeletehistory);
      alertDialogBuilderClearHistory.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // On confirmation the history is cleared first, then the service is notified and
          // existing notifications are removed.
          VivaAppManager.getInstance(getActivity()).clearChatHistory();
          BackgroundMessengerService.notifyHistoryCleared(getActivity());
          NotificationHelper.clearNotifications(ChatSettingsPreferences.this.getContext(), ChatSettingsPreferences.this.getActivity().getClass());
        }
      });
      alertDialogBuilderClearHistory.show();
      return true;
    } else if (key.equals("wallpaper")) {
      // When a permission request is launched the click ends here, and the menu is not reopened
      // after a grant.
      if (requestStoragePermissionForWallpaper()) {
        return true ;
      }
      // Opens the menu built in onCreateContextMenu, which works because the root view was
      // registered in onActivityCreated.
      getActivity().openContextMenu(getView());
    } else if (key.equals("mobiledata")) {
      // Codes 2, 7 and 3 select mobile data, Wi-Fi and roaming in both showMediaDialog and
      // updateMediaSummary.
      showMediaDialogIfPermitted(2);
    } else if (key.equals("wifi")) {
      showMediaDialogIfPermitted(7);
    } else if (key.equals("roaming")) {
      showMediaDialogIfPermitted(3);
    } else if (key.equals("backup_chats"))
    {
      // The backup screen replaces R.id.container and is added to the back stack, so Back returns
      // here.
      showFragment(new ChatBackupFragment(), "BackupChatPreferences");
    }
    return false;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Registration is needed before openContextMenu on the root view can trigger
    // onCreateContextMenu.
    registerForContextMenu(getView());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      Bitmap bm = null;
      if (requestCode == 130) {
        if (data != null) {
          if (data.getIntExtra("WallPaper", -1) != -1) {
//the picture has been selected from resources
            try {
              int resId = data.getIntExtra("WallPaper", -1);
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inJustDecodeBounds = false;
              options.inSampleSize = 2;
              options.inPurgeable = true;
              // Only a positive resource id is decoded; 0 leaves the current wallpaper untouched.
              if (resId > 0) {
                bm = BitmapFactory.decodeResource(getResources(), resId, options);
                String storagePath = VivaAppManager.getInstance(getActivity())
                    .getWallpapersPath();
                File imageFile = new File(
                    storagePath + File.separator + "WL_Default.png");
                FileOutputStream out = new FileOutputStream(imageFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
              }
            } catch (Exception e) {
              e.getMessage();
            }

          }

        }

      } else if (requestCode == 131) {

        if (null != data && data.getData() != null) {
          Uri _uri = data.getData();

          //User had pick an image.
          try (ParcelFileDescriptor parcelFileDescriptor =
                getActivity().getContentResolver().openFileDescriptor(_uri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            FileInputStream fis = new FileInputStream(fileDescriptor);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            options.inPurgeable = true;
            bm = BitmapFactory.decodeStream(fis, null, options);
            //Save picked image;
            String storagePath = VivaAppManager.getInstance(getActivity())
                .getWallpapersPath();
            File imageFile = new File(
                storagePath + File.separator + "WL_Default.png");
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
              bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
              out.flush();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }


  @Override
  public boolean onContextItemSelected(MenuItem item) {
    // Item ids 1 and 2 match those added in onCreateContextMenu, and their request codes match the
    // branches in onActivityResult.
    super.onContextItemSelected(item);
    switch (item.getItemId()) {

      case 1:

        Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT);
        mediaChooser.setType("image/*");

        startActivityForResult(mediaChooser, 131);
        break;
      case 2:
        startActivityForResult(new Intent(getActivity(), WallPaperActivity.class), 130);
        break;
    }
    return true;
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.add(0, 1, 1, R.string.menu_gallery);
    // Item 2 opens the built-in wallpaper list in WallPaperActivity.
    menu.add(0, 2, 2, R.string.app_name);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 10:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          if (AppPermissions.isPermanentlyDenied(this, permissions, pendingPermissionRequest)) {
            AppPermissions.openSettingsDialog(this, pendingPermissionRequest);
          }
        }
        break;
      case 11:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          if (AppPermissions.isPermanentlyDenied(this, permissions, pendingPermissionRequest)) {
            AppPermissions.openSettingsDialog(this, pendingPermissionRequest);
          }
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.chatsettings);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Binding in onStart and unbinding in onStop keep the service connection alive only while the
    // screen is visible.
    bindMessengerService();
  }

  @Override
  public void onStop() {
    unbindMessengerService();
    super.onStop();
  }

  private void showFragment(Fragment frg, String backStackName) {
    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
    transaction.addToBackStack(backStackName).replace(R.id.container, frg).commit();

  }

  public final void unbindMessengerService() {
    Context context = getActivity();
    if (null == context) {
      return;
    }
    // unbindService is called only when bindService returned true, because unbinding an
    // unregistered connection throws IllegalArgumentException.
    if (serviceBinding) {
      context.unbindService(serviceConnection);
      serviceBinding = false;
      isServiceBound = false;
    }
  }

  public final void bindMessengerService() {
    Context context = getActivity();
    if (null == context) {
      return;
    }
    Intent intent = new Intent(context, BackgroundMessengerService.class);
    // BIND_AUTO_CREATE starts the service if it is not running. isServiceBound stays false until
    // the callback below arrives.
    serviceBinding = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }


  /**
   * Callbacks arrive on the main thread and set or clear messengerService, which resetLanguageSync
   * reads from a worker thread.
   */
  public final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      isServiceBound = true;
      // Assumes BackgroundMessengerService returns its LocalBinder from onBind.
      BackgroundMessengerService.LocalBinder binder = (BackgroundMessengerService.LocalBinder) service;
      messengerService = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      isServiceBound = false;
      messengerService = null;
    }
  };


  /**
   * A plain thread keeps the 100 ms wait and the translator reload off the UI thread.
   */
  public final void resetLanguageSyncAsync() {
    Runnable task = () -> resetLanguageSync();
    new Thread(task).start();
  }

  /**
   * After a 100 ms pause it returns early when the service is not bound or the activity is gone or
   * finishing. Otherwise it drops and reloads the translator, stores an empty language_sync_date,
   * and refreshes the language preferences.
   */
  public final void resetLanguageSync() {
    AppUtils.sleepQuietly(100);

    if (!isServiceBound) return;
    Activity activity = getActivity();
    if (null == activity || activity.isFinishing()) return;

// Drop the current translator and clear the last language sync date
    messengerService.translator = null;
    messengerService.reloadTranslator();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("language_sync_date", "");
    editor.apply();
    AppUtils.refreshLanguagePrefs(activity);

  }




  public final void showUnsupportedLanguageSnackbar() {
    // Skipped when the fragment is detached; the snackbar is anchored on the activity's content
    // view.
    if (null == getActivity()) return;
    View view = getActivity().findViewById(android.R.id.content);
    Snackbar snackbar = Snackbar.make(view, R.string.msg_trans_def_lang_not_supported, Snackbar.LENGTH_LONG);
    snackbar.show();
  }
  /**
   * The stored map's keys are placed into fixed slots: key 5 goes to slot 0 (photo), 46 to slot 1
   * (audio), 16 to slot 2 (video) and 42 to slot 3 (file). A slot whose key is missing stays
   * unchecked with setting 0. For example, {5:true, 16:false} gives checked
   * [true,false,false,false], and ticking Audio then changes nothing because key 0 is not in the
   * map.
   */
  public final void showMediaDialog(final int downloadType) {
    final AlertDialog.Builder alertDialogBuilderWhenMobileData = new AlertDialog.Builder(getActivity());
    final boolean[] mediaTypeEnabled = new boolean[]{false, false, false, false};
    final int[] mediaTypeSetting = new int[]{0, 0, 0, 0};
    switch (downloadType) {
      case 2:
        alertDialogBuilderWhenMobileData.setTitle(R.string.whenusingmobiledata);
        mediaTypeChoices = UserSession.getInstance(getActivity()).getMobileDataMedia();
        break;
      case 7:
        alertDialogBuilderWhenMobileData.setTitle(R.string.whenconnectedwifi);
        mediaTypeChoices = UserSession.getInstance(getActivity()).getWifiMedia();
        break;
      case 3:
        alertDialogBuilderWhenMobileData.setTitle(R.string.whenuseroaming);
        mediaTypeChoices = UserSession.getInstance(getActivity()).getRoamingMedia();
        break;

    }

    for (Map.Entry<Integer, Boolean> entry : mediaTypeChoices.entrySet()) {
      switch (entry.getKey()) {
        case 5:
          mediaTypeSetting[0] = entry.getKey();
          mediaTypeEnabled[0] = entry.getValue();
          break;
        case 42:
          mediaTypeSetting[3] = entry.getKey();
          mediaTypeEnabled[3] = entry.getValue();
          break;
        case 46:
          mediaTypeSetting[1] = entry.getKey();
          mediaTypeEnabled[1] = entry.getValue();
          break;
        case 16:
          mediaTypeSetting[2] = entry.getKey();
          mediaTypeEnabled[2] = entry.getValue();
          break;
      }

    }

    alertDialogBuilderWhenMobileData.setMultiChoiceItems(mediaTypeNames, mediaTypeEnabled, new DialogInterface.OnMultiChoiceClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Only keys already present are updated, so the dialog never adds new entries.
        if (mediaTypeChoices.containsKey(mediaTypeSetting[which]))
          mediaTypeChoices.put(mediaTypeSetting[which], isChecked);

      }
    });
    alertDialogBuilderWhenMobileData.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // OK saves through the setter for this network type and refreshes its summary; Cancel
        // calls no setter.
        switch (downloadType) {
          case 2:
            UserSession.getInstance(getActivity()).setMobileDataMedia(mediaTypeChoices);
            break;
          case 7:
            UserSession.getInstance(getActivity()).setWifiMedia(mediaTypeChoices);
            break;
          case 3:
            UserSession.getInstance(getActivity()).setRoamingMedia(mediaTypeChoices);
            break;
        }
        updateMediaSummary(downloadType);
      }
    });
    alertDialogBuilderWhenMobileData.setNegativeButton(R.string.cancel, null);
    alertDialogBuilderWhenMobileData.show();

  }
  public final void updateMediaSummaries() {
    updateMediaSummary(2);
    updateMediaSummary(7);
    updateMediaSummary(3);
  }

  /**
   * Enabled keys are listed in the map's insertion order and joined with ", ". For example,
   * {5:true, 46:true, 16:false} gives "Photo, Audio" in the localised strings. An unknown
   * downloadType returns without changes.
   */
  public final void updateMediaSummary(int downloadType) {
    Preference preference = null;
    LinkedHashMap<Integer, Boolean> mediaTypeChoices = null;
    switch (downloadType) {
      case 2:
        preference = (Preference) findPreference("mobiledata");
        mediaTypeChoices = UserSession.getInstance(getActivity()).getMobileDataMedia();
        break;
      case 7:
        preference = (Preference) findPreference("wifi");
        mediaTypeChoices = UserSession.getInstance(getActivity()).getWifiMedia();
        break;
      case 3:
        preference = (Preference) findPreference("roaming");
        mediaTypeChoices = UserSession.getInstance(getActivity()).getRoamingMedia();
        break;
      default:
        return;
    }

    String summary = "";
    for (Map.Entry<Integer, Boolean> entry : mediaTypeChoices.entrySet()) {
      if (entry.getValue()) {
        switch (entry.getKey()) {
          case 46:
            summary += getString(R.string.messenger_audio) + ", ";
            break;
          case 5:
            summary += getString(R.string.messenger_photo) + ", ";
            break;
          case 16:
            summary += getString(R.string.messenger_video) + ", ";
            break;
          case 42:
            summary += getString(R.string.messenger_file) + ", ";
            break;
        }
      }
    }//end for

    if (!TextUtils.isEmpty(summary)) {
      // Drops the final ", " (two characters) left by the loop.
      summary = summary.substring(0, summary.length() - 2);
      preference.setSummary(summary);
    } else {
      // When no media type is enabled, the fixed no-media summary is shown.
      preference.setSummary(getString(R.string.prefSummary_noMedia));
    }
  }

  public final boolean requestStoragePermissionForMedia() {
    // Request code 11 routes the result to the media case of onRequestPermissionsResult;
    // pendingPermissionRequest is kept for that handler.
    pendingPermissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access, 11);
    if (AppPermissions.requestPermissionsDirectly(this, pendingPermissionRequest)) {
      return true;
    }
    return false;
  }

  public final boolean requestStoragePermissionForWallpaper() {
    // Request code 10 is the wallpaper counterpart of the media request.
    pendingPermissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access, 10);
    if (AppPermissions.requestPermissionsDirectly(this, pendingPermissionRequest)) {
      return true;
    }
    return false;
  }

  /**
   * While permission is being requested the dialog is not shown, so the user must tap the row
   * again after granting.
   */
  public final void showMediaDialogIfPermitted(int downloadType) {
    if (requestStoragePermissionForMedia()) {
      return;
    }
    showMediaDialog(downloadType);
  }
}
