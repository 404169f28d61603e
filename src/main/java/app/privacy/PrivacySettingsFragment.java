/*
 * Shows the privacy settings screen. Each change is sent to the server through
 * VivaAppManager.updateUserSettings on an AsyncTask, then copied into UserSession and the
 * on-screen preferences. onPreferenceChange routes each key: on/off switches go to
 * ToggleSettingTask, and the two level lists go to LevelChangeTask. Location changes first pass
 * through a permission request or CustomLocationLevelActivity. Turning the private profile switch
 * on runs DisableAllTask, which turns every setting off in one update. After each task,
 * updateTypingPreference checks whether everything is off and, if so, turns the private profile
 * switch on; BackgroundMessengerService is bound from onStart to onStop so location changes can
 * ask it to refresh sharing.
 */
package app.privacy;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.media.DividerItemDecoration;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.CustomLocationLevelActivity;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.ProgressDialogs;
import com.quadatro.viva.preferences.ListPreferenceWithSummary;
import com.quadatro.viva.preferences.SwitchPreferenceCompat;
import com.quadatro.viva.services.BackgroundMessengerService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PrivacySettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener
{
    /**
     * Found by key in onCreatePreferences; the listener and all three tasks read or set their
     * checked state, so none of them may run before onCreatePreferences.
     */
    public SwitchPreferenceCompat lastSeenPref;
    public SwitchPreferenceCompat notificationsPref;
    public SwitchPreferenceCompat backupContactPref;
    public SwitchPreferenceCompat isTypingPref;
    public SwitchPreferenceCompat privateProfilePref;

    /**
     * Values are decimal strings of a level. "0" counts as off in updateTypingPreference and
     * DisableAllTask, and "4" is the custom choice.
     */
    public ListPreferenceWithSummary locationLevelPref;
    public ListPreferenceWithSummary infoLevelPref;

    /**
     * Built by requestLocationPermission with request code 10. onStart dereferences it when
     * pendingLocationCheck is set, and only the settings dialog shown for that request sets the
     * flag.
     */
    public AppPermissions.PermissionRequest locationPermission;
    /**
     * Last location level picked in onPreferenceChange, kept here because a permission result,
     * onStart or onActivityResult may apply it later; -1 means nothing picked and makes
     * applyLocationLevel return at once.
     */
    public int locationLevel = -1;
    /**
     * Set when the user taps through the settings dialog after a permanent denial, so onStart
     * rechecks the permission when the screen comes back.
     */
    public boolean pendingLocationCheck = false;
    /**
     * True from ToggleSettingTask.onPreExecute until the end of its onPostExecute; while true,
     * switch changes are refused with a toast and the switch keeps its state.
     */
    public boolean operationInProgress = false;

    /**
     * Dialog shown by DisableAllTask; LevelChangeTask keeps its own dialog in a field of the same
     * name.
     */
    public ProgressDialog progressDialog;

    //Whether a bind was issued and is still to be unbound
    private boolean bindIssued = false;

    //Background messenger service to bind to
    public BackgroundMessengerService messengerService;

    //Fetching the background service
    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        // The cast requires the binder to be a BackgroundMessengerService.LocalBinder; the service
        // it yields is read by LevelChangeTask on its background thread.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            //Fetching the service instance
            BackgroundMessengerService.LocalBinder binder = (BackgroundMessengerService.LocalBinder) service;

            //getting the service instance
            messengerService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared so LevelChangeTask skips the refresh call while the service is not
            // connected.
            messengerService = null;
        }
    };

    /**
     * Code 10 is what onRequestPermissionsResult and onStart match on. onPreferenceChange applies
     * the level at once when this returns false, and otherwise waits for the permission result.
     */
    private boolean requestLocationPermission()
    {
        locationPermission = AppPermissions.buildLocationRequest(this, R.string.permission_location_access_on_sharing_location_request, 10);

        return AppPermissions.requestWithRationale(this, locationPermission);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        String key = preference.getKey();

        if(key.equals(getString(R.string.lastseen)))
        {
            // While a toggle runs, the change falls through to the final return false, so the
            // switch does not move.
            if (!operationInProgress)
            {
                // The key with its trailing '=' and "T"/"F" become ToggleSettingTask's two
                // parameters; the task turns the letter back into its enabled flag.
                new ToggleSettingTask().execute("ENABLE_LAST_SEEN=", (Boolean)newValue ? "T" : "F");

                return true;
            }
            else
            {
                showOperationInProgressToast();
            }
        }
        else if (key.equals("enable_viva_notifications"))
        {
            if (!operationInProgress)
            {
                new ToggleSettingTask().execute("ENABLE_VIVASUPPORT_NOTIFICATIONS=", (Boolean)newValue ? "T" : "F");

                return true;
            }
            else
            {
                showOperationInProgressToast();
            }
        }
        else if (key.equals("SHARE_LOCATION_LEVEL_ID"))
        {
            // Stored in the field because the level may be applied only after a permission result.
            // Example: picking 2 asks for location permission; if a request is pending,
            // onRequestPermissionsResult later applies 2.
            locationLevel = Integer.parseInt(String.valueOf(newValue));

            // Level 0 needs no location permission and is applied straight away.
            if (locationLevel == 0)
            {
                applyLocationLevel(locationLevel);
            }
            else if (!requestLocationPermission())
            {
                applyLocationLevel(locationLevel);
            }

            // Always false: the list shows the new value only when LevelChangeTask or
            // onActivityResult sets it.
            return false;
        }
        else if (key.equals("backup_contact"))
        {
            if (!operationInProgress)
            {
                new ToggleSettingTask().execute("ENABLE_VIVA_CLOUD=", (Boolean)newValue ? "T" : "F");

                return true;
            }
            else
            {
                showOperationInProgressToast();
            }
        }
        else if (key.equals("SHARE_INFO_LEVEL"))
        {
            int level =  Integer.parseInt(String.valueOf(newValue));
            // Level 4 is refused with a dialog and the list keeps its value. Any other level goes
            // to LevelChangeTask, which sets the list itself on success.
            if(level == 4)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.msg_custom_personal_info_not_available));
                builder.setPositiveButton(R.string.ok, null);
                builder.show();
            }
            else
                new LevelChangeTask().execute("SHARE_INFO_LEVEL_ID=", String.valueOf(newValue));

            return false;
        }
        else if (key.equals("PrivateProfile"))
        {
            // Only switching on is handled. Switching off falls through to return false, so the
            // switch stays on.
            Boolean value = (Boolean) newValue;

            if(value)
            {
                if (!operationInProgress)
                {
                    // DisableAllTask ignores these parameters and always sends the same combined
                    // update.
                    new DisableAllTask().execute("SHARE_INFO_LEVEL_ID=", String.valueOf(newValue));

                    return true;
                }
                else
                {
                    showOperationInProgressToast();
                }
            }
        }
        else if (key.equals(getString(R.string.istyping)))
        {
            if (!operationInProgress)
            {
                Boolean value = (Boolean) newValue;

                // Turning typing on leaves private profile mode. Turning it off forces the check,
                // because the switch is still checked until this method returns true.
                if(value)
                {
                    UserSession.from(getActivity()).setOperationInProgress(false);

                    try
                    {
                        privateProfilePref.setChecked(false); //deactivate privateProfile mode
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }

                    return true;
                }
                else
                {
                    updateTypingPreference(true);
                    return true;
                }

            }
            else
            {
                showOperationInProgressToast();
            }
        }


        return false;
    }

    public final void showOperationInProgressToast()
    {
        // Uses the application context, so the toast does not depend on the fragment's own view.
        Toast.makeText(getActivity().getApplicationContext(), R.string.msg_other_operation_in_progress, Toast.LENGTH_SHORT).show();
    }


    /**
     * Without force, private profile mode is entered only if the typing switch is also off.
     */
    public final void updateTypingPreferenceDefault()
    {
        updateTypingPreference(false);
    }

    /**
     * The private profile switch is turned on only when last seen, notifications and backup are
     * off, both lists hold "0", and either the typing switch is off or forceChange is set.
     * Example: all off, lists at "0", typing on; with forceChange false nothing changes, and with
     * true the private profile switch turns on.
     */
    public final void updateTypingPreference (boolean forceChange)
    {
        boolean allPrivacySettingsDisabled = !lastSeenPref.isChecked() && !notificationsPref.isChecked() && !backupContactPref.isChecked();

        boolean updateTypingPreference = allPrivacySettingsDisabled && (forceChange || !isTypingPref.isChecked());


        // getValue() must not be null here; onCreatePreferences stores "3" in each list when the
        // shared preferences have no value for it.
        if (updateTypingPreference && locationLevelPref.getValue().equals(String.valueOf(0)) && infoLevelPref.getValue().equals(String.valueOf(0)))
        {
            //everything is disabled, so switch to privateProfile mode
            UserSession.from(getActivity()).setOperationInProgress(true);

            // The session flag is set in any case, but the switch is only touched while the
            // fragment is attached.
            if (isAdded())
            {
                try
                {
                    privateProfilePref.setChecked(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Loads the XML, looks up each preference by key, seeds four switches from UserSession and
     * registers this fragment as the change listener. The typing switch keeps whatever state the
     * preference itself holds.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {



        setPreferencesFromResource(R.xml.preferences_privacy, s);

        lastSeenPref = (SwitchPreferenceCompat) findPreference(getString(R.string.lastseen));
        lastSeenPref.setChecked(UserSession.from(getActivity()).getLastSeen());
        lastSeenPref.setOnPreferenceChangeListener(this);

        notificationsPref = (SwitchPreferenceCompat) findPreference("enable_viva_notifications");
        notificationsPref.setChecked(UserSession.from(getActivity()).getNotificationsEnabled());
        notificationsPref.setOnPreferenceChangeListener(this);

        privateProfilePref = (SwitchPreferenceCompat) findPreference("PrivateProfile");
        privateProfilePref.setChecked(UserSession.from(getActivity()).getPrivateProfile());
        privateProfilePref.setOnPreferenceChangeListener(this);

        isTypingPref = (SwitchPreferenceCompat) findPreference(getString(R.string.istyping));
        isTypingPref.setOnPreferenceChangeListener(this);

        backupContactPref = (SwitchPreferenceCompat) findPreference("backup_contact");
        backupContactPref.setChecked(UserSession.from(getActivity()).getBackupContact());
        backupContactPref.setOnPreferenceChangeListener(this);


        // When no template is stored, the first entry of template_text_array is saved as the
        // default.
        if(TextUtils.isEmpty(UserSession.from(getActivity()).getTemplate()))
        {
            String[] ary = getResources().getStringArray(R.array.template_text_array);
            UserSession.from(getActivity()).setTemplate(ary[0]);

        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        locationLevelPref = (ListPreferenceWithSummary) findPreference("SHARE_LOCATION_LEVEL_ID");
        locationLevelPref.setOnPreferenceChangeListener(this);

        // With no stored value, the list is set to level 3; setValue also writes that value to the
        // shared preferences.
        if (!prefs.contains("SHARE_LOCATION_LEVEL_ID"))
        {
            locationLevelPref.setValue(String.valueOf(3));
        }

        infoLevelPref = (ListPreferenceWithSummary) findPreference("SHARE_INFO_LEVEL");
        infoLevelPref.setOnPreferenceChangeListener(this);

        if (!prefs.contains("SHARE_INFO_LEVEL"))
        {
            infoLevelPref.setValue(String.valueOf(3));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Adds a line_divider drawable between the rows of the preference list.
        getListView().addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.line_divider)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results change anything. Without an Intent the level falls back to 4, the custom
        // level.
        if (resultCode == Activity.RESULT_OK)
        {
            int resultShareLevel = 4;

            if (data != null)
                resultShareLevel = data.getIntExtra("resultShareLevel", 4);

            switch (requestCode)
            {
                // 500 is the request code applyLocationLevel uses for CustomLocationLevelActivity.
                case 500:
                    locationLevelPref.setValue(String.valueOf(resultShareLevel));

                    // Reads the field, which still holds 4 from the pick that opened the activity,
                    // so the background-location prompt follows.
                    if (locationLevel > 0)
                        AppUtils.promptBackgroundLocationPermission(getContext(), false);

                    break;
                // 501 sets the info list in the same way.
                case 501:
                    infoLevelPref.setValue(String.valueOf(resultShareLevel));
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The white background is set only outside dark mode; in dark mode the view keeps its
        // theme background.
        if (view != null && !AppUtils.isDarkMode(getContext()))
            view.setBackgroundColor(Color.WHITE);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 10 is the location request. When it is granted, the pending level is applied. When
        // it is permanently denied, a settings dialog is shown and its button sets
        // pendingLocationCheck. Any other denial does nothing, so the list keeps its old value.
        switch (requestCode)
        {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    applyLocationLevel(locationLevel);
                }
                else if (AppPermissions.isPermanentlyDenied(this, permissions, locationPermission))
                {
                    AppPermissions.showSettingsDialog(this, locationPermission, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            pendingLocationCheck = true;
                        }
                    }, null);
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sets the activity title on each resume.
        getActivity().setTitle(R.string.privacy);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Bound with BIND_AUTO_CREATE, so binding creates the service if it is not running.
        Intent intent = new Intent(getActivity(), BackgroundMessengerService.class);
        // The bind is issued on every start, and bindIssued lets onStop unbind every issued bind.
        bindIssued = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);


        // The flag is cleared first, so a later onStart does not check again.
        if (pendingLocationCheck)
        {
            pendingLocationCheck = false;

            // Applies the level only if fine location can now be accessed after the return from
            // system settings.
            if (locationPermission.getRequestCode() == 10 && AppPermissions.canAccessFineLocation(getActivity()))
            {
                applyLocationLevel(locationLevel);
            }
        }
    }

    @Override
    public void onStop()
    {
        // Unbinds only when bindService returned true, and clears the flag so a second onStop
        // cannot unbind again.
        if (bindIssued)
        {
            getActivity().unbindService(serviceConnection);
            bindIssued = false;
        }

        super.onStop();
    }

    /**
     * -1 does nothing. 4 opens CustomLocationLevelActivity with code 500, and onActivityResult
     * receives the result. Every other level is sent by LevelChangeTask.
     */
    public final void applyLocationLevel(int locationLevel)
    {
        if (locationLevel == -1)
            return;

        if (locationLevel == 4)
        {
            Intent i = new Intent(getActivity(), CustomLocationLevelActivity.class);
            startActivityForResult(i, 500);

        }
        else
        {
            new LevelChangeTask().execute("SHARE_LOCATION_LEVEL_ID=", String.valueOf(locationLevel));
        }
    }



    /**
     * Sends one on/off setting. Because the listener has already returned true, the switch shows
     * the new state while the task runs. On failure this task stores and shows the opposite value,
     * so the switch goes back.
     */
    public class ToggleSettingTask extends AsyncTask<String, Object, Boolean>
    {
        public Context context;
        public ErrorHolder errorHolder = new ErrorHolder();
        public String key;
        public boolean enabled;
        public String value;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            operationInProgress = true;
            // The application context is kept for the failure toast in onPostExecute.
            context = getActivity().getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                key = params[0];
                value = params[1];
                // Only "T" counts as enabled; any other value means disabled.
                enabled = value.equals("T");

                // Example: key "ENABLE_LAST_SEEN=" and value "T" give ENABLE_LAST_SEEN='T'.
                String sql = key + "'" + value + "'";

                // False when there is no network or the update returns false; any exception also
                // gives false.
                return (AppUtils.isNetworkConnected(getActivity()) && VivaAppManager.getInstance(getActivity()).updateUserSettings(sql, errorHolder));

            }
            catch (Exception e)
            {
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result)
        {

            // The value to store is the requested state on success and its opposite on failure.
            // Example: last seen is switched on but the update fails, so false is stored and the
            // switch is unchecked.
            boolean value = enabled;

            // Any accepted change leaves private profile mode.
            if(result)
            {
                UserSession.from(getActivity()).setOperationInProgress(false);
                try
                {
                    privateProfilePref.setChecked(false); //deactivate privateProfile mode
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            else
                value = !enabled;

            /**
             * setting values
             */
            switch ((key))
            {
                case "ENABLE_LAST_SEEN=":
                    UserSession.from(getActivity()).setLastSeen(value);

                    if (isAdded())
                    {
                        try
                        {
                            lastSeenPref.setChecked(value);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }

                    break;

                case "ENABLE_VIVASUPPORT_NOTIFICATIONS=":
                    UserSession.from(getActivity()).setNotificationsEnabled(value);

                    if (isAdded())
                    {
                        try
                        {
                            notificationsPref.setChecked(value);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }

                    break;

                case "ENABLE_VIVA_CLOUD=":
                    UserSession.from(getActivity()).setBackupContact(value);

                    if (isAdded())
                    {
                        try
                        {
                            backupContactPref.setChecked(value);
                        }
                        catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                    }

                    break;
            }

            // Runs after the switches are set, so the all-off check sees the final states and may
            // turn private profile mode back on.
            updateTypingPreferenceDefault();

            // Cleared only after every switch is updated, so the listener accepts a new change
            // only once these states are final.
            operationInProgress = false;

            if (!result)
            {
                // context is the application context taken in onPreExecute, so the toast can
                // still show after the fragment is detached. The message differs by whether it is
                // still added.
                int message = isAdded() ? R.string.msg_operation_failed_check_connection : R.string.msg_privacy_settings_operation_failed_check_connection;
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Sends one level change under a cancelable progress dialog. The list value is set only when
     * the server accepts the change.
     */
    public class LevelChangeTask extends AsyncTask<String, Object, Boolean>
    {
        public String key;
        public Context context;
        public int level = 0;
        public ProgressDialog progressDialog;
        public ErrorHolder errorHolder = new ErrorHolder();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog and context are set only while the fragment is attached and the activity
            // is not finishing. Otherwise both stay null and onCancelled leaves the lists alone.
            if (isAdded() && !getActivity().isFinishing())
            {
                progressDialog = ProgressDialogs.showProgressWithListener(getActivity(), null, getString(R.string.processing), true, false, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Cancelling the dialog cancels the task, so onCancelled runs instead of
                        // onPostExecute.
                        cancel(true);
                    }
                });

                context = getActivity().getApplicationContext();
            }

        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // params[0] is the key with its trailing '='; params[1] is the level as a decimal
            // string.
            key = params[0];
            level = Integer.parseInt(params[1]);

            String sql = "";
            if (key.equals("SHARE_LOCATION_LEVEL_ID="))
            {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int prevLevel = Integer.parseInt(sp.getString("SHARE_LOCATION_LEVEL_ID", "3"));

                // Before a location change is sent, a connected service is asked to refresh
                // location sharing; without a connection this step is skipped.
                if(messengerService != null)
                    messengerService.refreshLocationSharing();

                // Example: level 2 gives "SHARE_LOCATION_LEVEL_ID=2". A key that matches neither
                // branch leaves sql empty.
                sql = "SHARE_LOCATION_LEVEL_ID=" + level;
            }
            else if (key.equals("SHARE_INFO_LEVEL_ID="))
                sql = "SHARE_INFO_LEVEL_ID=" + level;


            return VivaAppManager.getInstance(getActivity()).updateUserSettings(sql, errorHolder);
        }

        /**
         * Cancellation does not stop the background update. If it still returned true and context
         * was set, the list is updated to match the server.
         */
        @Override
        protected void onCancelled(Boolean result)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            try
            {
                if (context != null && result)
                {
                    if (key.equals("SHARE_LOCATION_LEVEL_ID="))
                    {
                        locationLevelPref.setValue(String.valueOf(level));
                    }
                    else if (key.equals("SHARE_INFO_LEVEL_ID="))
                    {
                        infoLevelPref.setValue(String.valueOf(level));
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // On success the task leaves private profile mode and sets the list, which the
            // listener left unchanged by returning false.
            if (result)
            {
                UserSession.from(getActivity()).setOperationInProgress(false);
                try
                {
                    privateProfilePref.setChecked(false); //deactivate privateProfile mode
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }


                if (key.equals("SHARE_LOCATION_LEVEL_ID="))
                {
                    locationLevelPref.setValue(String.valueOf(level));
                }
                else if (key.equals("SHARE_INFO_LEVEL_ID="))
                {
                    infoLevelPref.setValue(String.valueOf(level));
                }
            }

            // Runs whether or not the update succeeded, so a level set to "0" can put the screen
            // into private profile mode.
            updateTypingPreferenceDefault();

            if (result)
            {
                if (key.equals("SHARE_LOCATION_LEVEL_ID="))
                {
                    Toast.makeText(context, getString(R.string.location_setting_changed), Toast.LENGTH_SHORT).show();

                    // Reads the fragment's locationLevel field, which holds the last pick from
                    // onPreferenceChange, not this task's level.
                    if (locationLevel > 0)
                        AppUtils.promptBackgroundLocationPermission(getContext(), false);
                }

                else if (key.equals("SHARE_INFO_LEVEL_ID="))
                    Toast.makeText(context, getString(R.string.personal_info_setting_changed), Toast.LENGTH_SHORT).show();

                else
                    Toast.makeText(context, getString(R.string.error_change_setting), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // On failure the list keeps its old value and only a toast is shown.
                Toast.makeText(getActivity().getApplicationContext(), R.string.msg_operation_failed_check_connection, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Turns every privacy setting off in one server update. On success it puts the screen into
     * private profile mode; on failure it unchecks the private profile switch again.
     */
    public class DisableAllTask extends AsyncTask<String, Object, Boolean>
    {
        public ErrorHolder errorHolder = new ErrorHolder();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = ProgressDialogs.showProgressCancelable(getActivity(), null, getString(R.string.processing), true, false);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // If any switch is on or either list is not "0", one combined update turns them all
            // off. If everything is already off, the task succeeds without a network call.
            boolean success = false;

            //check if any of the privacy settings is enabled
            if(lastSeenPref.isChecked() || notificationsPref.isChecked() || backupContactPref.isChecked() || //general privacy settings
                    !locationLevelPref.getValue().equals(String.valueOf(0)) || !infoLevelPref.getValue().equals(String.valueOf(0)))
            {
                // The update is skipped and counts as a failure when there is no network.
                success = (AppUtils.isNetworkConnected(getActivity()) && VivaAppManager.getInstance(getActivity()).updateUserSettings("ENABLE_LAST_SEEN=  'F',ENABLE_VIVA_CLOUD=  'F',ENABLE_VIVASUPPORT_NOTIFICATIONS=  'F',SHARE_INFO_LEVEL_ID=  0,SHARE_LOCATION_LEVEL_ID=  0", errorHolder));
            }
            else
                success = true;

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // The field is shared with the fragment, so a dialog shown elsewhere in that field
            // would also be dismissed here.
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Success enters private profile mode. The switch, session values and lists are all
            // set to match the update.
            if(result)
            {
                UserSession.from(getActivity()).setOperationInProgress(true);
                try
                {
                    privateProfilePref.setChecked(true); //activate privateProfile mode
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                try
                {
                    isTypingPref.setChecked(false); //deactivate is typing
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                UserSession.from(getActivity()).setLastSeen(false);
                try
                {
                    lastSeenPref.setChecked(false); //deactivate last seen
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                UserSession.from(getActivity()).setNotificationsEnabled(false);
                try
                {
                    notificationsPref.setChecked(false); //deactivate notifications
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                UserSession.from(getActivity()).setBackupContact(false);
                try
                {
                    backupContactPref.setChecked(false); //deactivate backup contacts
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                // Setting the lists directly does not call onPreferenceChange, so no further
                // LevelChangeTask is started.
                locationLevelPref.setValue(String.valueOf(0)); //deactivate share location
                infoLevelPref.setValue(String.valueOf(0)); //deactivate personal level
            }
            else
            {
                // The listener already returned true, so the private profile switch is unchecked
                // here to show the update failed.
                UserSession.from(getActivity()).setOperationInProgress(false);
                try
                {
                    privateProfilePref.setChecked(false); //deactivate privateProfile mode
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }

                Toast.makeText(getActivity().getApplicationContext(), R.string.msg_operation_failed_check_connection, Toast.LENGTH_LONG).show();
            }
        }
    }
}
