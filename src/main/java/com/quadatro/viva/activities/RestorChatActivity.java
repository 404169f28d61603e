/*
 * Finds a chat backup in the user's Google Drive app-data folder and restores it into local
 * storage through a background service. The restore button works in two steps: while hasBackup is
 * false it shows a spinner and starts Google sign-in; onActivityResult hands the account to
 * onAccountSelected, which builds the Drive client and DriveSyncManager and then runs searchBackup
 * directly or after the storage permission flow. searchBackup fills the time, size and account
 * fields, saves them to preferences and sets hasBackup, so the next press calls startRestore,
 * which starts BackupService with a DOWNLOAD action. A broadcast receiver switches the screen to
 * its finished state, and restoreUiState reattaches to a download that is already running when the
 * activity is created again.
 */
package com.quadatro.viva.activities;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.quadatro.viva.BackupService;
import com.quadatro.viva.DriveSyncManager;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.data.ChatLogDbHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

/**
 * Sign-in results, the Drive client and the UI references are kept in fields because they are
 * filled and read across separate callbacks: onCreate, onActivityResult, permission results and
 * task listeners.
 */
public class RestorChatActivity extends BaseActivity {

    /**
     * Set when the permission flow comes back in settings mode; onResume reads it to run
     * searchBackup once the user returns.
     */
    public boolean pendingStart;
    /**
     * Account picked at sign-in and passed to BackupService as an extra; null until
     * onAccountSelected has run.
     */
    public Account targetAccount;

    /**
     * Holds the last found backup's time, size and account so restoreUiState can show them again
     * while a restore is still running.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String databasePath;
    public boolean showUsername;
    public String email;
    public String displayName;

    public GoogleSignInClient signInClient;
    public GoogleSignInAccount signedInAccount;

    /**
     * Local media folders that the download writes into; it stays empty when storage access is
     * missing.
     */
    public String[] pathArray ;

    /**
     * Drive service.
     */
    public Drive driveService;
    public Button restoreButton;
    public Button skipButton;
    public ProgressBar progressBar;

    /**
     * This is an interface to make the google drive requests
     */
    public DriveSyncManager syncManager;

    /**
     * Listens for the download-complete broadcast; registered in onCreate and unregistered in
     * onDestroy.
     */
    public BroadcastReceiver receiver;
    public RobotoTextView titleText;
    public RobotoTextView descriptionText;
    public TextView sizeText;
    public TextView timeText;
    public TextView hintText;
    public TextView accountText;

    /**
     * Decides what the restore button does: false means sign in and search, true means start the
     * restore. Only searchBackup changes it.
     */
    public boolean hasBackup;
    public final boolean  enabled = true;

    public final String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    /**
     * A new dialog is created by each showProgress call, and the dismiss calls in the sign-in,
     * search and failure paths act on the most recent one.
     */
    public ProgressDialog progressDialog;

    /**
     * Request code for the sign-in intent; it is kept apart from the permission request codes 1
     * and 10 used in onActivityResult.
     */
    public final int requestSignIn = 210;
    public final String databaseName= "chatlog.db";
    public ChatLogDbHelper dbHelper;
    /**
     * Kept so onActivityResult and onRequestPermissionsResult can reuse the request built by
     * requestStorageAccessFor.
     */
    public AppPermissions.PermissionRequest permissionRequest;

    {
        pathArray = new String[0];
        hasBackup = false;
        pendingStart = false;
        dbHelper = ChatLogDbHelper.getInstance(hostContext);
    }

    /**
     * Asks for email, profile, ID, ID token, server auth code and the Drive app-data scope; the
     * chosen account comes back in onActivityResult under requestSignIn.
     */
    private void startSignIn() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestServerAuthCode(clientId)
                        .requestIdToken(clientId)
                        .requestProfile()
                        .requestId()
                        .requestScopes(new Scope("profile"), new Scope(DriveScopes.DRIVE_APPDATA))
                        .build();

        signInClient = GoogleSignIn.getClient(this, signInOptions);
        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(signInClient.getSignInIntent(), requestSignIn);
    }

    /**
     * Static so any context can show it; a plain alert whose only button dismisses it.
     */
    public static void showConnectionError(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.checkconnectionerror2);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The unit index is floor(log base 1024 of the size). For 1,572,864 bytes, log10 gives about
     * 6.197, divided by about 3.010 that is 2.058, so index 2 and 1572864 / 1048576 = "1.50 MB".
     * Zero or negative input gives "0", and the decimal separator follows the default locale.
     */
    public final String formatFileSize(long totalBytesSize) {

        if (totalBytesSize <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(totalBytesSize) / Math.log10(1024));
        return String.format(Locale.getDefault(), "%.2f %s", (totalBytesSize / Math.pow(1024, digitGroups)), units[digitGroups]);
    }
    /**
     * Needs syncManager, which onAccountSelected creates. A non-null task result means a backup
     * was found; the result then fills the labels, the saved preferences and hasBackup.
     */
    public void searchBackup(){
        showProgress(getString(R.string.msg_searching_for_backup));

        try {

            // Reloaded here because storage access may have been granted since onCreate.
            loadPathArray();
            new StringBuilder().append( "pathArrayOrganize666 "+ pathArray + pathArray.length);
            for (int i = 0; i < pathArray.length; i++)
            new StringBuilder().append( "pathArrayOrganizejj22 "+ pathArray[i]+ pathArray.length);

            Task<String> task = syncManager.startPrepareDownload(pathArray,databaseName);
            RestorChatActivity activity = this;
                    task.addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed task is handled only by the failure listener added below.
                            if (!task.isSuccessful() && !task.isCanceled()) return;
                            // Reached only on success or cancel, since the early return leaves
                            // failures to onSearchFailed.
                            progressDialog.dismiss();

                            if (task.isSuccessful()) {
                                new StringBuilder().append( "Data"+syncManager.formattedDate);

                                String folderDetails = task.getResult();
                                if(folderDetails != null){
                                    // Shows the backup as present only when the sync manager has a
                                    // date for it.
                                    if (syncManager.formattedDate != null && String.valueOf(syncManager.totalBytesSize) != null) {

                                        hasBackup = true;
                                        timeText.setText(syncManager.formattedDate);
                                        sizeText.setText(formatFileSize(syncManager.totalBytesSize));
                                        accountText.setText(email);
                                        restoreButton.setText(R.string.msg_restore);
                                        titleText.setText(R.string.chatRestore2);
                                        descriptionText.setText(R.string.descrptrestore2);

                                        // Saved so restoreUiState can show the same values if the
                                        // activity is created again while the download runs.
                                        editor.putString("fileTime", syncManager.formattedDate);
                                        editor.putString("fileSize", formatFileSize(syncManager.totalBytesSize));
                                        editor.putString("fileAccount", email);
                                        editor.apply();

                                    }
                                }else{


                                    // No backup found, so the next restore press starts sign-in
                                    // and searching again.
                                    hasBackup = false;

                                    timeText.setText(R.string.msg_never);
                                    sizeText.setText(R.string.msg_never);
                                    accountText.setText(email);
                                }
                            }else{
                                // Reached only for a canceled task, because failed tasks return
                                // earlier.
                                Exception exception = task.getException();
                                if (exception != null) {
                                    exception.printStackTrace();
                                }
                                Toast.makeText(getApplicationContext(), R.string.err_failed_get_time_size, Toast.LENGTH_LONG).show();
                                new StringBuilder().append( "Exception:" + (exception != null ? exception.getMessage() : null));

                            }

                        }
                    }).addOnFailureListener(e -> activity.onSearchFailed(e));

        }catch (Exception ex){
            // Catches synchronous errors, for example from starting the download preparation, and
            // closes the spinner that the method opened.
            ex.printStackTrace();
            new StringBuilder().append( "Exception: "+ ex.getMessage());
            Toast.makeText(getApplicationContext(), R.string.err_failed_get_time_size, Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
        }


    }

    /**
     * Matches the given class's full name against the class names of the services reported by
     * ActivityManager; used by restoreUiState to detect a running BackupService.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {


          final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
          final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

          for (final ActivityManager.RunningServiceInfo runningServiceInfo : services) {

            final String name = serviceClass.getName();
            final String className = runningServiceInfo.service.getClassName();

            if (name.equals(className)) {
                new StringBuilder().append( "name"+className);
                return true;
            }
        }

        return false;
    }

    /**
     * Target of the search task's failure listener; shows a short toast and closes the search
     * spinner.
     */
    public final void onSearchFailed(Exception e) {

        Toast.makeText(getApplicationContext(), R.string.err_failed_get_time_size, Toast.LENGTH_SHORT).show();
        new StringBuilder().append( "Exception: 22 "+ e.getMessage());

        e.printStackTrace();
        progressDialog.dismiss();
    }

    /**
     * Builds an OAuth2 credential limited to the Drive app-data scope for the signed-in account,
     * then a Drive client, and a new DriveSyncManager on top of it.
     */
    public final void onAccountSelected(GoogleSignInAccount googleAccount) {

        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Collections.singleton(DriveScopes.DRIVE_APPDATA));

        // Set the account for the GoogleAccountCredential
        credential.setSelectedAccount(googleAccount.getAccount());
        Drive.Builder builder = new Drive.Builder(
                new NetHttpTransport(), new GsonFactory(), credential);
        builder.setApplicationName(getString(R.string.app_name));
        driveService = builder.build();


        String idToken = googleAccount.getIdToken();
        if(idToken !=  null){

            new StringBuilder().append( idToken+"22" );
                 }
        targetAccount= googleAccount.getAccount();

        syncManager = new DriveSyncManager(driveService);


        new StringBuilder().append( "downloadedBytes "+ syncManager.downloadedBytes );
        new StringBuilder().append( "filesTocreate  "+ syncManager.localFiles + syncManager.localFiles.size() );
        new StringBuilder().append( "filesToDownload "+ syncManager.filesToDownload + syncManager.filesToDownload.size() );
        new StringBuilder().append( "pathFilesToDownload "+ syncManager.localPaths + syncManager.filesToDownload.size() );


        // Closes the authenticating spinner opened by the restore button; searchBackup opens its
        // own.
        progressDialog.dismiss();

        // When the permission request was started, the search is left to the callbacks for request
        // code 10. Otherwise it runs at once.
        if (!requestStorageAccess()) {

            searchBackup();


        }

    }
    /**
     * Collects the audio, file, GIF, photo and video folders from VivaAppManager. Without storage
     * access the array is emptied; an IOException leaves the previous array in place.
     */
    public final void loadPathArray(){

        if(!AppPermissions.canAccessStorage(hostContext))
        {
            pathArray = new String[0];

            return ;
        }

        try {

            pathArray = new String []  { VivaAppManager.getInstance(getApplicationContext()).getAudioPath(),
                    VivaAppManager.getInstance(getApplicationContext()).getFilePath(),
                    VivaAppManager.getInstance(getApplicationContext()).getGifsPath(),
                    VivaAppManager.getInstance(getApplicationContext()).getPhotosPath(),
                    VivaAppManager.getInstance(getApplicationContext()).getVideoPath()};
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public final boolean requestStorageAccess()
    {
        return requestStorageAccessFor(false);
    }
    /**
     * intentOnly true uses request code 1, whose results never start a search; false uses code 10,
     * whose results lead to searchBackup.
     */
    public final boolean requestStorageAccessFor(boolean intentOnly)
    {
        AppPermissions.PermissionRequest request=  permissionRequest = AppPermissions.buildStorageRequest(
                this,R.string.permission_storage_need_access_on_restore_media_chat_request,intentOnly?1:10
        );

        return PermissionsActivity.startPermissionRequestFor(this, request);
    }

    /**
     * Does nothing unless a backup was found and the device is online and not roaming. It passes
     * the account and media paths to BackupService. Android 8 and later need
     * startForegroundService to start the service in the foreground.
     */
    public final void startRestore(){
        if(!hasBackup)
            return;


        if (! AppUtils.isOnlineNotRoaming(hostContext))
         {
            showConnectionError(activity);

            return;
        }

        try {

             Intent serviceIntent = new Intent(getApplicationContext(), BackupService.class);
            serviceIntent.putExtra("action", "DOWNLOAD");
            serviceIntent.putExtra("targetAccount", targetAccount);
            serviceIntent.putExtra("pathArrayOrganize",pathArray);

            new StringBuilder().append( "pathArrayOrganize "+ pathArray +pathArray.length);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }

            // Shows the progress bar and hides both buttons, then lets the sync manager drive that
            // progress bar.
            setButtonsVisibility(View.VISIBLE, View.GONE);
            syncManager.setProgressBar(progressBar);


        } catch (Exception e) {

           // Any error while starting the service only shows a toast, and the buttons stay as they
           // were.
           AppUtils.showToastRes(hostContext,R.string.messenger_restorefailed,Toast.LENGTH_LONG);
        }


    }
    /**
     * Changes nothing unless all three views exist; both buttons always get the same visibility.
     */
    public void setButtonsVisibility(int progressBarVisibility,int buttonsVisibility){

        if(progressBar!=null && restoreButton!=null && skipButton!=null){
            progressBar.setVisibility(progressBarVisibility);
            restoreButton.setVisibility(buttonsVisibility);
            skipButton.setVisibility(buttonsVisibility);
        }
    }

    /**
     * When BackupService is already running, for example after the activity was created again, it
     * takes the shared DriveSyncManager, shows its current percentage and restores the labels from
     * preferences. A " --" default appears when nothing was saved.
     */
    public void restoreUiState() {

        if(isServiceRunning(BackupService.class) ) {

            syncManager =   DriveSyncManager.getInstance(driveService);

            setButtonsVisibility(View.VISIBLE, View.GONE);
            int percentDone  =syncManager.percentDone ;
            progressBar.setProgress(percentDone);
            syncManager.setProgressBar(progressBar);

            String timeData = prefs.getString("fileTime", " --");
            String sizeData = prefs.getString("fileSize", " --");
            String accountData = prefs.getString("fileAccount", " --");

            timeText.setText(timeData);
            sizeText.setText(sizeData);
            accountText.setText(accountData);

        }
    }


    /**
     * The spinner cannot be canceled by the back key or an outside touch, so the flow that opened
     * it must dismiss it.
     */
    public final void showProgress(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    /**
     * Called at the end of every sign-in result, so the sign-in client keeps no signed-in account
     * between attempts.
     */
    public void signOut() {
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);
        mGoogleSignInClient.signOut();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestSignIn:

                // getResult throws ApiException when sign-in failed; on success the name and email
                // are kept for display.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    signedInAccount  = task.getResult(ApiException.class);
                    if (signedInAccount != null) {

                        new StringBuilder().append( "accountTResult"+signedInAccount );

                        displayName = signedInAccount.getDisplayName();
                        email = signedInAccount.getEmail();
                        new StringBuilder().append( "accountTname"+displayName);
                        new StringBuilder().append( "accountTemail"+email);

                        String idToken = signedInAccount.getIdToken();

                    }

                    // A second task is read from the same intent; its success listener is tied to
                    // this activity and passes the account to onAccountSelected.
                    Task<GoogleSignInAccount> getAccountTask =
                            GoogleSignIn.getSignedInAccountFromIntent(data);
                    getAccountTask.addOnSuccessListener(this, googleAccount -> onAccountSelected(googleAccount) );

                } catch (ApiException e) {
                    // The ApiException status code indicates the detailed failure reason.
                    int statusCode = e.getStatusCode();
                    String statusMessage = e.getMessage();

                    new StringBuilder().append( "StatusCode: "+ statusCode);
                    new StringBuilder().append( "StatusMessage: "+ statusMessage);
                    // On sign-in failure only the spinner is closed; hasBackup and the labels stay
                    // unchanged.
                    progressDialog.dismiss();
                }
                signOut();
                break;

            // Code 1 comes from onCreate's intent-only request. An OK outside settings mode moves
            // on to the system permission dialog, and no search starts from here.
            case 1:
                if(RESULT_OK == resultCode && ! PermissionsActivity.isSettingsMode(data))
                    AppPermissions.requestPermissionsDirectly(this,permissionRequest);
                break;
            // If the permission screen returns without RESULT_OK, the search still runs, limited
            // to what loadPathArray can reach. Settings mode defers the search to onResume through
            // pendingStart.
            case 10:
                // An OK outside settings mode opens the system dialog, and its answer arrives in
                // onRequestPermissionsResult under code 10.
                if (RESULT_OK == resultCode)
                    if (! PermissionsActivity.isSettingsMode(data))
                        AppPermissions.requestPermissionsDirectly(this,permissionRequest);
                    else
                        pendingStart=true;
                else
                    searchBackup();
                break;

        }
    }
    /**
     * Binds the views and preferences, then starts the intent-only permission request. It loads
     * paths with whatever access already exists, reattaches to a running restore and registers the
     * completion receiver before wiring the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_chat_layout);
        databasePath = getDatabasePath("chatlog.db").getAbsolutePath();

        Intent intent = getIntent();
        showUsername = intent.getBooleanExtra("ShowUsername", false);
        // Passed on unchanged, together with ShowUsername, to CreationActivity when the user
        // leaves this screen.
        String mobile = intent.getStringExtra("mobile");


        restoreButton = (Button) findViewById(R.id.btn_restore);
        titleText = (RobotoTextView) findViewById(R.id.tv_sociaInviteTitle);
        descriptionText = (RobotoTextView) findViewById(R.id.backup);
        hintText= (TextView) findViewById(R.id.txt4);
        skipButton = (Button) findViewById(R.id.btn_skip);
        progressBar =  findViewById(R.id.progressBar);
        sizeText =  findViewById(R.id.txtsize);
        timeText = findViewById(R.id.txttime);
        accountText = findViewById(R.id.txtaccount);
        prefs =   getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = prefs.edit();

        requestStorageAccessFor(true);
        loadPathArray();
        restoreUiState();
        IntentFilter intentFilter = new IntentFilter("com.viva.chats.backup.DOWNLOAD_DATABASE_COMPLETE");
         receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                // A missing extra counts as success. On success the progress bar is hidden and the
                // skip button becomes a highlighted "Next"; a failure broadcast leaves the screen
                // unchanged.
                boolean isSuccess = intent.getBooleanExtra("download_success", true);
                if (isSuccess) {


                    progressBar.setVisibility(View.GONE);
                    skipButton.setText("Next");
                    hintText.setVisibility(View.GONE);
                    ColorStateList colorStateList = ColorStateList.valueOf
                            (ContextCompat.getColor( hostContext,R.color.viva_dark_color));

                    ViewCompat.setBackgroundTintList(skipButton,colorStateList);
                    skipButton.setTextColor(getResources().getColor(R.color.white_selector));

                    skipButton.setVisibility(View.VISIBLE);
                    descriptionText.setText(R.string.descrptrestore4);


                }
            }
        };
        // Paired with unregisterReceiver in onDestroy.
        AppUtils.registerReceiverCompat(hostContext, receiver,intentFilter,false);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on to CreationActivity and finishes this one, so going back does not
                // return here.
                Intent intent = new Intent(hostContext, CreationActivity.class);
                intent.putExtra("ShowUsername", showUsername);
                intent.putExtra("mobile", mobile);

                startActivity(intent);
                finish();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first for both steps. The first press signs in and
                // searches; once a backup is found, the next press starts the restore.
                if (! AppUtils.isOnlineNotRoaming(hostContext)) {
                    showConnectionError(activity);

                    return;
                }
                if(!hasBackup) {
                    showProgress(getString(R.string.msg_authenticating_restore));
                    startSignIn();
                }else{

                    startRestore();
                }

            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as from an interrupted request, goes to the superclass unchanged;
        // otherwise only the first result is checked.
        if(grantResults.length==0)
        {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
            return;
        }
        switch (requestCode) {
            case 1:
                // Request code 1 never starts a search; a permanent denial opens the settings
                // dialog.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED
                        && AppPermissions.isPermanentlyDenied(this,permissions, permissionRequest)) {
                    AppPermissions.openSettingsDialog(this, permissionRequest);
                }
                break;
            case 10:
                // The search runs after a grant or an ordinary denial; a permanent denial opens
                // the settings dialog instead.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    if (AppPermissions.isPermanentlyDenied(this,permissions, permissionRequest))
                        AppPermissions.openSettingsDialog(this, permissionRequest);
                    else
                        searchBackup();
                }
                else
                    searchBackup();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingStart is set when the user was sent to the settings screen. onActivityResult
        // runs after onStart, so the flag is read here. It is cleared before searching so the
        // search runs only once on return.
        if(pendingStart)
        {
            pendingStart=false;
            searchBackup();
        }
    }
}
