/*
 * A preference row that shows the chat backup card (last backup time, size, account, a progress
 * bar and a backup button) and starts an upload through BackupService. The hosting
 * ChatBackupFragment pushes state in through the setters and pushes summary strings through
 * setSummaryValues. onBindViewHolder then captures the row's views, paints the stored summaries
 * and wires the button. A click checks connectivity and, when isChecked, storage permission, and
 * then calls startBackup. That method prepares DriveSyncManager progress and sends an UPLOAD
 * intent to the service. The fragment is either injected or built by reflection from the first
 * styled attribute.
 */
package com.quadatro.viva.preferences;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.quadatro.viva.BackupService;
import com.quadatro.viva.DriveSyncManager;
import com.quadatro.viva.R;
import com.quadatro.viva.activities.RestorChatActivity;
import com.quadatro.viva.globaltools.AppUtils;

import app.privacy.ChatBackupFragment;
import androidx.preference.PreferenceViewHolder;

public class BackupChatCustomPreferences extends Preference {
    public Drive driveService;
    public ChatBackupFragment backupFragment;
    public GoogleSignInAccount signInAccount ;
    /**
     * Forwarded unchanged to the service as the "nbrOfFiles" extra.
     */
    public int nbrOfFiles;
    public Account targetAccount;
    public final boolean enabled=false;
    public long workerTime;
    public Button backupButton;
    public TextView timeText,sizeText,accountText;
    public final String databaseName = "chatlog.db";
    /**
     * Field initializers run after the Preference constructor, so getContext() is already usable
     * here; this resolves the absolute path of the app-private chatlog.db that the service is told
     * to upload.
     */
    public String databasePath = getContext().getDatabasePath(databaseName).getAbsolutePath();
    /**
     * Boxed value that is unboxed in startBackup and in the click listener, so setChecked must be
     * called before the button is used.
     */
    public Boolean isChecked;
    public DriveSyncManager progressTracker;
    public final int requestCode = 210;
    public final String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    public ProgressBar progressBar;
    public String timeSummary;
    public String sizeSummary;
    public String accountSummary;

    /**
     * Public entry point, so it repeats the connectivity check instead of relying on the click
     * listener. Any exception not caught inside ends in the backup-failed toast.
     */
    public void startBackup()  {


        if(!AppUtils.isOnlineNotRoaming(getContext())) {

            RestorChatActivity.showConnectionError(AppUtils.unwrapActivity(getContext()));
            return;
        }


        try {


      Intent intent;



      if(signInAccount!=null && this.driveService!=null )
      System.out.println("ftt honnino");

      // Captured before Drive initialisation and sent as the "workerTime" extra; the workerTime
      // field is not used for this.
      long startTime=System.currentTimeMillis();
      // Progress state is prepared only when initDrive succeeds; the upload intent below is still
      // sent whenever an account is set.
      if(backupFragment.initDrive()) {
          progressTracker = DriveSyncManager.getInstance(driveService);
          progressTracker.setProgressBar(progressBar);

          // Resets the counters of the instance returned by getInstance, so a previous run's
          // progress does not carry into this one.
          progressTracker.progressAccumulator = 0.0;
          progressTracker.stepPercent = 100.0;
          backupFragment.recordBackupTime();
          // The expected size is refreshed only when the checked option is on.
          if (this.isChecked)
              backupFragment.updateExpectedSize();

      }

      // Without a target account nothing is started and only a toast is shown.
      if (this.targetAccount != null) {

          try {
              intent = new Intent(getContext(), BackupService.class);
              intent.putExtra("action", "UPLOAD");
              intent.putExtra("targetAccount", targetAccount);
              intent.putExtra("isChecked", isChecked);
              intent.putExtra("nbrOfFiles", nbrOfFiles);
              intent.putExtra("databasePath", databasePath);
              intent.putExtra("workerTime", startTime);



              // The button is hidden and the bar shown before the service starts;
              // setProgressVisibility is how the fragment reverses this.
              backupButton.setVisibility(View.GONE);
              progressBar.setVisibility(View.VISIBLE);
              if (progressTracker != null)
                  progressTracker.setProgressBar(progressBar);
              progressBar.setProgress(0);

              //Backup with upload service background
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                  // From Android 8.0 a service started this way must be a foreground service;
                  // older versions use a plain startService.
                  getContext().startForegroundService(intent);
              } else {
                  getContext().startService(intent);
              }
          } catch (IllegalArgumentException e) {e.printStackTrace ();}
      } else
          Toast.makeText(getContext(), "no account selected , please select a account ", Toast.LENGTH_LONG).show();

  } catch(Exception e) {

            AppUtils.showToastRes(getContext(), R.string.messenger_backupfailed, Toast.LENGTH_LONG);

        }
    }

    public void setSignInAccount(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }
    public void setWorkerTime(long workerTime) {
        this.workerTime = workerTime;
    }
    public void setChecked(Boolean checked) {
        isChecked = checked;
    }
    public void setDriveService(Drive driveService) {
        this.driveService = driveService;
    }

    public void setNbrOfFiles(int nbrOfFiles) {
        this.nbrOfFiles = nbrOfFiles;
    }
    public void setBackupFragment(Fragment fragment) {
        backupFragment=(ChatBackupFragment) fragment ;
    }

    /**
     * Takes View visibility constants; it is a no-op until onBindViewHolder has captured both
     * views.
     */
    public void setProgressVisibility(int progressbar,int button) {
      if(progressBar!=null && backupButton!=null) {
          progressBar.setVisibility(progressbar);
          backupButton.setVisibility(button);
      };
    }

    public void setTargetAccount(Account targetAccount) {
        this.targetAccount = targetAccount;
    }

    /**
     * Runs on every rebind, so the view fields always point at the currently bound row.
     * backupFragment must be non-null by now.
     */
    @Override public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder) ;
        timeText = (TextView) holder.itemView.findViewById(R.id.timetxt);
        sizeText = (TextView) holder.itemView.findViewById(R.id.sizetxt);
        accountText = (TextView) holder.itemView.findViewById(R.id.txtaccount);

        progressBar = (ProgressBar) holder.itemView.findViewById(R.id.progressBar);

        // Applies the summaries stored by setSummaryValues, which cannot reach the views on its
        // own before a bind.
        updateSummaryTexts(timeSummary, sizeSummary, accountSummary);

        backupButton = (Button) holder.itemView.findViewById(R.id.btn_backup);
        // Runs only after progressBar and backupButton have been captured for this row.
        backupFragment.syncProgressWithService();

        backupButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Internet before everything
            if(!AppUtils.isOnlineNotRoaming(getContext())) {
              RestorChatActivity.showConnectionError(AppUtils.unwrapActivity(getContext()));
              return;
            }

            // Skip the backup while the storage permission is being requested
            if(isChecked && backupFragment.requestStoragePermission()){return;}


            startBackup();

          }
        });

    }

    /**
     * Returns silently until a bind has captured all three text views.
     */
    public void updateSummaryTexts(String timeSummary, String sizeSummary, String accountSummary) {

      if(timeText == null || sizeText == null || accountText == null ){return;};

      timeText.setText(timeSummary);
      sizeText.setText(sizeSummary);
      accountText.setText(accountSummary);
    }

    /**
     * Only stores the strings; they appear on the next bind, or at once through
     * updateSummaryTexts.
     */
    public void setSummaryValues(String timeSummary, String sizeSummary, String accountSummary) {

        this.timeSummary = timeSummary;
        this.sizeSummary = sizeSummary;
        this.accountSummary = accountSummary;
    }

    public BackupChatCustomPreferences(Context context,AttributeSet attrs) {
      super (context, attrs) ;
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPreferences);
      // Index 0 of the CustomPreferences styleable is read as a fully qualified class name.
      final String bakFrg = a.getString(0) ;
      a.recycle();

      // The class is created through its no-arg constructor. Any of the three caught reflection
      // failures is printed and leaves backupFragment null.
      if (!TextUtils.isEmpty(bakFrg)) { try { Fragment fragment = (Fragment) Class.forName(bakFrg).newInstance() ; setBackupFragment(fragment) ; } catch (ClassNotFoundException | IllegalAccessException | InstantiationException exp) {exp.printStackTrace () ; } }

    }



    /**
     * Leaves backupFragment null, so setBackupFragment must be called before the row is bound.
     */
    public BackupChatCustomPreferences(Context context) {
        super (context, null) ;
    }
}
