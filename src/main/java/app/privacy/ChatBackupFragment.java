/*
 * Builds the chat backup settings screen: it reads saved backup results and the chosen account
 * from shared preferences, fills the account list from the device's Google accounts, and measures
 * the media folders for total size and file count. Changes to the media switch and the interval
 * list feed BackupWorker's static settings and schedule or cancel a unique periodic WorkManager
 * job. Choosing an account saves it as JSON and checks its Drive app-data scope through a silent
 * Google sign-in, while the last list entry starts an interactive sign-in whose result arrives in
 * onActivityResult. Two broadcast receivers, registered during setup and removed in onDestroy,
 * move the progress bar and store the final upload time, size and account.
 */
package app.privacy;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.gson.Gson;
import com.quadatro.viva.BackupService;
import com.quadatro.viva.BackupWorker;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.ChatLogPermissionBase;
import com.quadatro.viva.preferences.BackupChatCustomPreferences;
import com.quadatro.viva.preferences.ListPreferenceWithSummary;
import com.quadatro.viva.preferences.SwitchPreferenceCompat;
import com.quadatro.viva.DriveSyncManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own change and click listener, but each preference that registers it later gets an
 * anonymous listener in its place, and the interface methods below only answer false.
 */
public class ChatBackupFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener , Preference.OnPreferenceClickListener{

    public String email;
    public String displayName;
    public DriveSyncManager uploader;
    public ProgressDialog progressDialog;
    /**
     * Custom preference that shows the last backup summary and the progress bar; setup hands it
     * this fragment, the target account and size figures, and both receivers update it.
     */
    public BackupChatCustomPreferences backupPreferences;
    public GoogleSignInClient signInClient;
    public GoogleSignInOptions signInOptions;
    public GoogleSignInAccount signedInAccount;
    public ListPreferenceWithSummary accountPref;
    public List<Account> accounts;
    public List<String> accountNames;
    public List<String> accountChoices;
    public CharSequence[] accountEntries;
    public String selectedAccountIndex;
    public boolean accountFound;
    /**
     * Number of Google accounts seen at setup; after a sign-in, a new list entry is added only
     * when the device count has grown past this value.
     */
    public int initialAccountCount;
    public Account selectedAccount;
    /**
     * Fixed byte figure used as the database size: set to 10, it shows as "10.00 B" and is also
     * the fallback uploaded size in the completion broadcast.
     */
    public long estimatedSize;
    public long expectedSize;
    public String sizeLabel;
    public Date backupDate;
    public SimpleDateFormat dateFormat;
    public String backupTimeText;
    public String databasePath;
    public ListPreferenceWithSummary backupIntervalPref;
    /**
     * Period chosen in the interval list, in milliseconds; 0 means no scheduled backup.
     */
    public long repeatIntervalMillis = 0L;
    public String downloadTimeText;
    public String fileSizeText;
    public String savedAccountName;
    public String accountJson;
    public BroadcastReceiver progressReceiver;
    /**
     * Private preferences file holding the last backup time, size and account, plus the chosen
     * account name and its JSON copy.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public String mediaSizeText;
    public final String databaseName = "chatlog.db";
    /**
     * Static, so one switch reference and one flag are shared by every instance of the fragment
     * and remain after it is destroyed.
     */
    public static SwitchPreferenceCompat mediaBackupPref;
    public static boolean backupMediaEnabled;
    public long mediaSize;
    public Drive driveService;
    public static final Object sentinel = 1;
    /**
     * Request code for the interactive sign-in; 1001 is used separately for the consent screen
     * opened after a silent sign-in.
     */
    public final int signInRequestCode = 210;
    public final String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public final String dbFileName = databaseName;
    public ChatLogPermissionBase backupRunner;
    public boolean pending = false;
    public String photoFolderPath;
    public File photoFolder;
    public String voiceFolderPath;
    public File voiceFolder;
    public String videoFolderPath;
    public File videoFolder;
    public String fileFolderPath;
    public File fileFolder;
    public String backupFolderPath;
    public File backupFolder;
    public File[] photoFiles;
    public File[] voiceFiles;
    public File[] videoFiles;
    public File[] fileFiles;
    public File[] backupFiles;
    /**
     * Total entries in the photo, voice, video, file and backup folders, computed once at setup.
     */
    public int fileCount=0;
    public int stepCount=0;

    /**
     * Set in onAttach; getMediaSize and the silent sign-in client read it, so both need the
     * fragment attached.
     */
    public Context context;
    public AppPermissions.PermissionRequest permissionRequest;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        setPreferencesFromResource(R.xml.preferences_backup_chat, s);

        // The editor is fetched again before each later write, so every apply commits only the
        // keys written just before it.
        prefs = requireContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        estimatedSize = 10;


            // Each summary value falls back to "Never" until the completion receiver has stored a
            // first successful upload.
            fileSizeText = prefs.getString("fileSize","Never");
            downloadTimeText = prefs.getString("downloadTime","Never");
            savedAccountName = prefs.getString("AccountNAME","Never");


            backupRunner = new ChatLogPermissionBase(AppUtils.getAppContext());

        mediaBackupPref = (SwitchPreferenceCompat) findPreference(getString(R.string.media_backup));


            // A failed lookup is only logged, leaving mediaSize at its previous value and
            // mediaSizeText null.
            try {
                mediaSize = getMediaSize();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaSizeText = formatByteSize(getMediaSize());
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The worker's flag mirrors the switch at every setup, so scheduled runs follow the
            // stored choice; the summary shows the media size only while the switch is on.
            backupMediaEnabled = mediaBackupPref.isChecked();
            BackupWorker.setAutoBackupChecked(mediaBackupPref.isChecked());
            if (backupMediaEnabled) {
                mediaBackupPref.setSummary(mediaSizeText);
            } else {
                mediaBackupPref.setSummary("" + "");
            }

        // Absolute path of the chat database, passed to the worker in scheduleBackupWork.
        File file = getActivity().getDatabasePath(dbFileName);
        databasePath = file.getAbsolutePath();

        accountPref = (ListPreferenceWithSummary) findPreference("account");
        accountPref.setOnPreferenceChangeListener(this);
        backupPreferences = (BackupChatCustomPreferences) findPreference("backup_preference");

         // Gives the custom preference a reference back to this fragment; its click listener only
         // consumes the click.
         if (backupPreferences != null && backupPreferences instanceof BackupChatCustomPreferences) {
             backupPreferences.setBackupFragment(this);
             backupPreferences.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                 @Override
                 public boolean onPreferenceClick(Preference preference) {

                     return true;
                 }
             });
        }
        // Shows the stored time, size and account, with "Never" for any that has not been saved
        // yet.
        backupPreferences.setSummaryValues(downloadTimeText, fileSizeText, savedAccountName);
        backupPreferences.setChecked(backupMediaEnabled);

        mediaBackupPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue carries the switch's new state as a Boolean; the shared flag and the
                // custom preference follow it, and the summary shows the media size only while the
                // switch is on.
                backupMediaEnabled = (boolean) newValue;
                backupPreferences.setChecked(backupMediaEnabled);

                if (backupMediaEnabled) {
                    mediaBackupPref.setSummary(mediaSizeText+"");

                } else {
                    mediaBackupPref.setSummary( ""+"");

                }
                BackupWorker.setAutoBackupChecked(mediaBackupPref.isChecked());
                return true;
            }
        });
        backupIntervalPref = (ListPreferenceWithSummary) findPreference("backuptime");
        // A preference keeps a single change listener, so the anonymous listener set next replaces
        // this one.
        backupIntervalPref.setOnPreferenceChangeListener(this);
        backupIntervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {


                // Entry values are the strings "0" to "4".
                String selectedValue = newValue.toString();
                switch (selectedValue) {
                    // Options "0", "1" and any unknown value all map to 0, and scheduleBackupWork
                    // cancels the scheduled backup for a 0 interval.
                    case "0":
                        repeatIntervalMillis = 0;

                        break;
                    case "1":
                        repeatIntervalMillis = 0 ;

                        break;
                    case "2":
                        // 86,400,000 ms, which fits in int.
                        repeatIntervalMillis =  24 * 60 * 60 * 1000; // 24 hours in milliseconds

                        break;
                    case "3":
                        // 7 days is 604,800,000 ms, still within int range.
                        repeatIntervalMillis = 7 * 24 * 60 * 60 * 1000; // 1 week in milliseconds

                        break;
                    case "4":
                        // 2,592,000,000 ms exceeds Integer.MAX_VALUE (2,147,483,647), so the L
                        // suffix keeps the product in long arithmetic.
                        repeatIntervalMillis = 30 * 24 * 60 * 60 * 1000L; // 30 days in milliseconds

                        break;
                    default:
                        repeatIntervalMillis = 0 ;

                        break;
                }

                // The worker's static period is set before scheduling, so the worker and the
                // request use the same value.
                BackupWorker.setPeriodMillis(repeatIntervalMillis);
                scheduleBackupWork();

                return true;
            }
        });
        //number of files :
        try {
            // These path lookups are what can throw IOException here, since File construction and
            // listFiles do not declare it.
            photoFolderPath = VivaAppManager.getInstance(requireContext()).getPhotoFolderPath();
            voiceFolderPath = VivaAppManager.getInstance(requireContext()).getVoiceFolderPath();
            videoFolderPath = VivaAppManager.getInstance(requireContext()).getVideoFolderPath();
            fileFolderPath = VivaAppManager.getInstance(requireContext()).getFileFolderPath();
            backupFolderPath = VivaAppManager.getInstance(requireContext()).getBackupFolderPath();

            photoFolder = new File(photoFolderPath);
            voiceFolder = new File(voiceFolderPath);
            videoFolder = new File(videoFolderPath);
            fileFolder = new File(fileFolderPath);
            backupFolder = new File(backupFolderPath);

            photoFiles = photoFolder.listFiles();
            backupFiles = backupFolder.listFiles();
            fileFiles = fileFolder.listFiles();
            videoFiles = videoFolder.listFiles();
            voiceFiles = voiceFolder.listFiles();
            // Example: 3 photos, 1 backup, 0 files, 2 videos and 4 voice notes give a fileCount of
            // 10.
            fileCount = photoFiles.length  + backupFiles.length + fileFiles.length + videoFiles.length + voiceFiles.length  ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // mediaSize is read again here and passed, together with fileCount, to the custom
            // preference through setWorkerTime and setNbrOfFiles.
            mediaSize = getMediaSize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        backupPreferences.setWorkerTime(mediaSize);
        backupPreferences.setNbrOfFiles(fileCount);

        // No extras are read from the progress broadcast; the receiver takes the current value
        // from the shared DriveSyncManager instance instead.
        IntentFilter progressFilter = new IntentFilter("com.viva.chats.backup.INFOEM_Activity");
        progressReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // getInstance with the fragment's driveService returns the manager whose
                // accumulated progress is read; the bar is then handed to it so that later updates
                // reach the same widget.
                uploader = DriveSyncManager.getInstance(driveService);


                // Passes VISIBLE then GONE, the reverse of the completion receiver, so the two
                // receivers switch the same pair of visibility settings back and forth.
                backupPreferences.setProgressVisibility(View.VISIBLE, View.GONE);

                // Update the progress bar
                int progress = (int) Math.round(uploader.progressAccumulator);
                // Math.round turns the accumulated double into a whole number for the bar, so 42.6
                // becomes 43.
                backupPreferences.progressBar.setProgress(progress);
                uploader.setProgressBar(backupPreferences.progressBar);

            }

        };

        // Completion broadcast extras: upload_success (default true), sizeRealyUploaded in bytes
        // (default estimatedSize), accFromServ, and workerTime in epoch milliseconds (default 0).
        IntentFilter uploadCompleteFilter = new IntentFilter("com.viva.chats.backup.UPLOAD_COMPLETE");
        uploadCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean uploadSuccess  = intent.getBooleanExtra("upload_success", true);

                long sizeRealyUploaded = intent.getLongExtra("sizeRealyUploaded",estimatedSize);
                String accountFromService = intent.getStringExtra("accFromServ");
                // With the default of 10 bytes this reads "10.00 B".
                String sizeFinallyUploaded = formatByteSize(sizeRealyUploaded);

                long lastBackupTimeService = intent.getLongExtra("workerTime", 0);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                 // A missing workerTime of 0 formats as the start of the epoch in the device time
                 // zone.
                 String savedTimeFromService = dateFormat.format(new Date(lastBackupTimeService));


                // The dialog and the progress state are reset before the success check, so a
                // failed upload still ends the progress display; only a successful one updates the
                // stored summary.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                backupPreferences.setProgressVisibility(View.GONE,View.VISIBLE);
                if (!uploadSuccess) {
                    return;
                }

                backupPreferences.updateSummaryTexts(savedTimeFromService, sizeFinallyUploaded, accountFromService);
                // Saved under the same keys that setup reads, so the next time the screen opens it
                // shows this backup.
                prefsEditor = prefs.edit();
                prefsEditor.putString("fileSize", sizeFinallyUploaded);
                prefsEditor.putString("downloadTime", savedTimeFromService);
                prefsEditor.putString("AccountNAME", accountFromService);
                prefsEditor.apply();


            }
        };
        // Registered only while attached to an activity; onDestroy unregisters both receivers
        // under the same condition.
        if(getActivity() != null) {
            AppUtils.registerReceiverCompat(getActivity(), uploadCompleteReceiver, uploadCompleteFilter, false);
            AppUtils.registerReceiverCompat(getActivity(), progressReceiver, progressFilter, false);
        }

        // Requests profile, email, ID token and server auth code plus the Drive app-data scope;
        // startSignIn builds the same options again before launching sign-in.
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestServerAuthCode(webClientId)
                    .requestIdToken(webClientId)
                    .requestProfile()
                    .requestId()
                    .requestScopes(new Scope(Scopes.PROFILE), new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
        signInClient = GoogleSignIn.getClient(getActivity(), signInOptions);

        //get system accounts :
        AccountManager accountManager = AccountManager.get(getActivity());
        // Arrays.asList gives a fixed-size list; a later refresh replaces the list rather than
        // adding to it.
        accounts = Arrays.asList(accountManager.getAccountsByType("com.google"));

        initialAccountCount = accounts.size();
        // Create a list to store account names
        accountNames = new ArrayList<>();
        for (Account account : accounts) {
            accountNames.add(account.name);
        }
        // accountChoices is the same list object as accountNames, so the add-account label
        // appended next also becomes the last element of accountNames.
        accountChoices = accountNames;
        accountChoices.add(getString(R.string.add_account));

        // Entry values are string indices: with accounts a and b the entries are [a, b, add
        // account] and the values are ["0", "1", "2"].
        accountEntries = accountChoices.toArray(new CharSequence[0]);
        String[] indexValues = new String[accountEntries.length];
        Resources res = getResources();
        for (int i = 0; i < accountEntries.length; i++) {
            indexValues[i] = Integer.toString(i);
        }
        accountPref.setEntries(accountEntries);
        accountPref.setEntryValues(indexValues);

        String accountNAME = prefs.getString("accountNameSelected",null);

        accountJson = prefs.getString("accountJson", null);
        Gson gson = new Gson();
        if(accountJson != null)
        {
              // Gson rebuilds the Account from the name and type fields it saved, and the restored
              // account goes to the custom preference and the worker before any new choice is
              // made.
              selectedAccount = gson.fromJson(accountJson, Account.class);
            backupPreferences.setTargetAccount(selectedAccount);
            BackupWorker.setTargetAccount(selectedAccount);

        }
        if(accountNAME != null)
        {
            accountPref.setSummary(accountNAME);

        }
        else
            accountPref.setSummary("");


        accountPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The last entry is the add-account label: choosing it launches interactive
                // sign-in and clears the list value instead of selecting the label.
                if (preference.getKey().equals("account")) {
                    String selectedIndex = (String) newValue;
                    int indx = Integer.parseInt(selectedIndex);
                    if (indx == accountPref.getEntries().length -1) {
                        startSignIn();

                        accountPref.setValue("");

                    } else {
                        selectedAccountIndex = selectedIndex;


                       if (selectedIndex != null) {

                            // The name is taken from the entry text at the chosen index and saved,
                            // so the summary survives restarts.
                            String selectedAccountName = (String) accountPref.getEntries()[indx];


                           prefsEditor = prefs.edit();
                           prefsEditor.putString("accountNameSelected", selectedAccountName);
                           prefsEditor.apply();

                            // Matched by name against the accounts loaded at setup; the first
                            // match is stored as JSON and given to the custom preference, and no
                            // match leaves selectedAccount null.
                            selectedAccount = null;
                            for (Account accountItem : accounts) {
                                String nameAccountAccount = accountItem.name;
                             if (nameAccountAccount != null && selectedAccountName != null &&nameAccountAccount.equals(selectedAccountName)) {
                                   selectedAccount = accountItem;
                                 Gson gson =new Gson();

                                 if(selectedAccount != null) {
                                     accountJson = gson.toJson(selectedAccount);
                                      prefsEditor = prefs.edit();
                                     prefsEditor.putString("accountJson", accountJson);
                                     prefsEditor.apply();
                                 }


                                 backupPreferences.setTargetAccount(selectedAccount);


                                   break;
                                }


                            }
                            // A silent sign-in asking only for the Drive app-data scope and email
                            // shows whether the cached Google sign-in already grants that scope;
                            // if it does not, the consent screen opens with request code 1001.
                            if(selectedAccount != null)
                            {
                                //check each account if have scope
                                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestScopes(new Scope(DriveScopes.DRIVE_APPDATA))
                                        .requestEmail()
                                        .build();

                                // Uses the context saved in onAttach.
                                GoogleSignInClient client = GoogleSignIn.getClient(context, options);

                                client.silentSignIn()

                                        .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                                            @Override
                                            public void onSuccess(GoogleSignInAccount result) {
                                                handleSignIn(result);
                                            }

                                            private void handleSignIn(GoogleSignInAccount result) {
                                                if (result != null) {
                                                    if (result.getGrantedScopes().contains(new Scope(DriveScopes.DRIVE_APPDATA))) {
                                                        Toast.makeText(requireContext(), "Account already has the permission", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        Intent signInIntent = client.getSignInIntent();
                                                        startActivityForResult(signInIntent, 1001);
                                                        Toast.makeText(requireContext(), "Account does not have the permission, requesting now", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                // Signing out after the check, on success and on
                                                // failure alike, keeps no Google account signed in
                                                // from this check.
                                                signOutAccount();
                                            }

                                        })
                                        .addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception e) {
                                                 signOutAccount();
                                            }
                                        });
                            }
                        }
                    }
                }
                // Runs on every change, including the add-account entry, where selectedAccount
                // keeps its earlier value.
                BackupWorker.setTargetAccount(selectedAccount);

                return true;
            }
        });
    }

    /**
     * Picks the unit from the base-1024 logarithm: for 1536 bytes, log10(1536)/log10(1024) ≈ 1.06,
     * truncated to 1, so 1536/1024 prints as "1.50 KB". Zero or negative sizes print as "0", and
     * the decimal separator follows the default locale.
     */
    private String formatByteSize(long bytes) {
        if (bytes <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return String.format(Locale.getDefault(), "%.2f %s", bytes / Math.pow(1024, digitGroups), units[digitGroups]);
    }

    /**
     * Packs the account JSON, media flag, database path and interval as worker input, then
     * enqueues the request as the unique work "chatBackupWork" with REPLACE, which cancels any
     * earlier schedule and restarts the period; an interval of 0 cancels that work instead.
     */
    public void scheduleBackupWork() {

        Data inputData = new Data.Builder()
                .putString("account", accountJson )
                .putBoolean("isChecked", mediaBackupPref.isChecked())
                .putString("databasePath", databasePath)
                .putLong("repeatIntervalMillis", repeatIntervalMillis)
                .build();

        // WorkManager raises any period below its 15-minute minimum, so building the request with
        // 0 does not fail, even though it is then discarded.
        PeriodicWorkRequest backupWorkRequest = new PeriodicWorkRequest.Builder(BackupWorker.class, repeatIntervalMillis, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .build();

        // The request is built for every interval, but it is enqueued only when an interval was
        // chosen; otherwise the scheduled work is cancelled.
        if(repeatIntervalMillis != 0) {
            WorkManager.getInstance(requireContext()).enqueueUniquePeriodicWork("chatBackupWork", ExistingPeriodicWorkPolicy.REPLACE, backupWorkRequest);
        } else {
            WorkManager.getInstance(requireContext()).cancelUniqueWork("chatBackupWork");
        }
    }


    /**
     * Sums the lengths of files one level inside each subfolder of the media folder: subfolders
     * photo (100 and 200 bytes) and voice (50 bytes) give 350. Plain files directly in the media
     * folder are skipped, because listFiles on a file returns null. It returns 0 without storage
     * permission or when the folder can't be listed, and it relies on the context saved in
     * onAttach.
     */
    public long getMediaSize() throws IOException {


        boolean storagePermissionAllowed = AppPermissions.canAccessStorage(context);

        if(storagePermissionAllowed) {
            String PathSave = VivaAppManager.getInstance(requireContext()).getMediaFolderPath();
            String targetPath = PathSave;
            File folder = new File(targetPath);
            File[] folderList = folder.listFiles();
            if (folderList == null) {
                return 0;
            }
            long size = 0;
            // Sum the sizes of the files in each media subfolder
            for (int i = 0; i < folderList.length; i++) {
                File subFolder = folderList[i];
                File[] fileList = subFolder.listFiles();
                if (fileList == null) {
                    continue;
                }

                for (int j = 0; j < fileList.length; j++) {
                    size += fileList[j].length();
                }
            }
            return size;
        }
        return 0;
    }

    /**
     * Copied from selectedAccount by recordBackupTime.
     */
    public String accountName;
    public String accountType;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == signInRequestCode) {
            // Result of startSignIn: getResult throws ApiException when sign-in was cancelled or
            // failed, and that case is ignored.
            Task<GoogleSignInAccount> accountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount accountTResult = accountTask.getResult(ApiException.class);
                signedInAccount = accountTResult;
                backupPreferences.setSignInAccount(signedInAccount);


                if (accountTResult != null) {
                    displayName = accountTResult.getDisplayName();
                    email = accountTResult.getEmail();
                    String selectedAccountName = accountTResult.getAccount().name;

                    accountFound = false;

                        // A name already in the list is selected by its index and the method
                        // returns at once, so the sign-out below runs only for a name not yet
                        // listed.
                        for (int i = 0; i < accountNames.size(); i++) {
                            CharSequence accountNameRecorded = accountPref.getEntries()[i];

                            if(selectedAccountName.equals(accountNames.get(i)))
                            {
                                accountPref.setValue(Integer.toString(i));
                                accountFound = true;
                                return;
                            }


                        }
                        if(!accountFound) {
                            //get system accounts :
                            AccountManager accountManager = AccountManager.get(getActivity());
                            // The device list is reloaded, and a new entry is added only when the
                            // Google account count has grown since setup.
                            accounts = Arrays.asList(accountManager.getAccountsByType("com.google"));

                            int updatedAccountCount = accounts.size();

                            if (updatedAccountCount > initialAccountCount) {
                                for (Account account : accounts) {
                                    if (account.name.equals(selectedAccountName)) {
                                        // Inserted before the last element, which is the
                                        // add-account label because accountChoices shares this
                                        // list.
                                        accountNames.add(accountNames.size() - 1, account.name);
                                    }
                                }

                                // Example: entries [a, b, add account] become [a, b, c, add
                                // account] with values "0" to "3", and "2", the new account, is
                                // selected.
                                List<CharSequence> updatedEntries = new ArrayList<>(Arrays.asList(accountPref.getEntries()));
                                updatedEntries.remove(accountPref.getEntries().length - 1);

                                updatedEntries.add(selectedAccountName);
                                updatedEntries.add(getString(R.string.add_account));

                                accountPref.setEntries(updatedEntries.toArray(new CharSequence[0]));
                                String[] indexValues = new String[updatedEntries.size()];
                                for (int i = 0; i < updatedEntries.size(); i++) {
                                    indexValues[i] = Integer.toString(i);
                                }
                                accountPref.setEntryValues(indexValues);
                                // setValue stores the index directly without calling the change
                                // listener.
                                accountPref.setValue(Integer.toString(updatedEntries.size() - 2));
                            }
                        }

                        signOutAccount();

                }
            } catch (ApiException e) {
            }
        }

        else if (requestCode == 1001) {
            // Result of the consent screen opened after a silent sign-in: on success it records
            // the backup time and, with media on, the expected size.
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(requireContext(), "you succefuly give the permission  " , Toast.LENGTH_SHORT).show();
                recordBackupTime();
                if (backupMediaEnabled) {

                    updateExpectedSize();

                }

            } else {
                Toast.makeText(requireContext(), "You should give the permission if you want to Backup using this account  ", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Launches the full Google sign-in with the same options as setup; the chosen account comes
     * back through onActivityResult with signInRequestCode.
     */
    public void startSignIn() {
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(webClientId)
                .requestIdToken(webClientId)
                .requestProfile()
                .requestId()
                .requestScopes(new Scope(Scopes.PROFILE), new Scope(DriveScopes.DRIVE_APPDATA))
                .build();
        signInClient = GoogleSignIn.getClient(getActivity(), signInOptions);
        Intent signInIntent = signInClient.getSignInIntent();
        startActivityForResult(signInIntent, signInRequestCode);

    }


    public void signOutAccount() {
        // Signs out a default-options client built on the application context, which clears the
        // app's cached Google sign-in.
        GoogleSignIn.getClient(AppUtils.getAppContext(), GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();

    }
    public BroadcastReceiver uploadCompleteReceiver;
    /**
     * Scans the running services for one whose class name matches; on recent Android versions
     * getRunningServices reports only the caller's own services, which covers BackupService.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Builds an OAuth2 credential for the Drive app-data scope on selectedAccount, then a Drive
     * client shared with the custom preference and a new DriveSyncManager given the progress
     * dialog and bar. With no account chosen, it shows a toast and returns FALSE, leaving
     * driveService unchanged.
     */
    public Boolean initDrive() {
        if (selectedAccount != null) {
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    requireContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));
            credential.setSelectedAccount(selectedAccount);
            driveService = new Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            backupPreferences.setDriveService(driveService);
            uploader = new DriveSyncManager(driveService);
            uploader.setProgressDialog(progressDialog);
            uploader.setProgressBar(backupPreferences.progressBar);

            return Boolean.TRUE;
        } else {
            // Handle case when no account is selected
            Toast.makeText(requireContext(),  "No Account selected ", Toast.LENGTH_SHORT).show();
            return Boolean.FALSE;
        }
    }

    /**
     * Answering false would reject a change, but both preferences that register this fragment get
     * anonymous listeners in its place.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
         return false;
    }

    /**
     * Returning false leaves the click unhandled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return false;

    }

    /**
     * Keeps the context for getMediaSize and the silent sign-in check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Uses request code 10, which onRequestPermissionsResult matches to start the backup once
     * storage access is granted.
     */
    public boolean requestStoragePermission() {

        permissionRequest = AppPermissions.buildStorageRequest(this, R.string.permission_storage_need_access_on_backup_media_chat_request, 10);

        return AppPermissions.requestWithRationale(this,
                permissionRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted; it goes to the base class without
        // further handling.
        if (grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (requestCode == 10) {
            // Only the first result is checked; after a denial, the settings dialog is offered
            // only when the permission is reported as permanently denied.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                backupPreferences.startBackup();
            } else {
                boolean shouldShowRequestPermissionRationale = AppPermissions.isPermanentlyDenied(this, permissions, permissionRequest);
                if (shouldShowRequestPermissionRationale) {
                    AppPermissions.openSettingsDialog(this, permissionRequest);
                }
            }
        }
    }

    /**
     * Performs the same progress update as the progress receiver, on demand and only while
     * BackupService is running.
     */
    public void syncProgressWithService() {
        // Check if the service is running
        if (isServiceRunning(BackupService.class)) {

            uploader = DriveSyncManager.getInstance(driveService);

            backupPreferences.setProgressVisibility(View.VISIBLE, View.GONE);

            int progress2 = (int) Math.round(uploader.progressAccumulator);
            backupPreferences.progressBar.setProgress(progress2);
            uploader.setProgressBar(backupPreferences.progressBar);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registrations in onCreatePreferences, so both receivers are removed
        // before the fragment goes away.
        if(getActivity() != null) {
            getActivity().unregisterReceiver(uploadCompleteReceiver);
            getActivity().unregisterReceiver(progressReceiver);
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.chatBackup);
    }

    /**
     * Needs selectedAccount set. Copies its name and type, formats the current time as yyyy-MM-dd
     * HH:mm:ss, and sets sizeLabel from the database figure only when media is off, for example
     * "10.00 B"; with media on, updateExpectedSize sets it.
     */
    public void recordBackupTime() {
        accountName = selectedAccount.name;
        accountType = selectedAccount.type;

        // Record the backup time
        backupDate = new Date();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        backupTimeText = dateFormat.format(backupDate);

        if(!backupMediaEnabled)
            sizeLabel = formatByteSize(estimatedSize);
    }

    /**
     * Adds mediaSize to the database figure: 10 + 1,048,566 bytes = 1,048,576, labelled "1.00 MB".
     * stepCount ends at 1 after each call.
     */
    public void updateExpectedSize() {
        stepCount = 0;
        expectedSize = estimatedSize + mediaSize;
        sizeLabel = formatByteSize(expectedSize);
        stepCount ++;
    }
}
