package app.contacts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.globaltools.ApiClientFactory;
import com.quadatro.viva.globaltools.AppPermissions;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.model.ChatContact;

import app.media.SyncProgressBar;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Background task that uploads phone and email rows newer than the stored last ids in batches,
 * sends an end marker, then fetches accounts from the server. Subclasses supply onSuccess, which
 * runs only when the result is true.
 */
public abstract class SyncContactsTask
    extends AsyncTask {
  public Context context;
  public ProgressDialog progressDialog = null;
  public SharedPreferences prefs;
  public SharedPreferences.Editor prefsEditor;

  public int retryCount = -1;
  public boolean retryPending = false;
  public Timer timer;
  public boolean showProgress;
  public boolean useTimer;
  public int phoneCount, emailCount;
  public boolean defaultResult;
  public boolean listMode = false;
  public ArrayList items;
  public HashMap itemMap;
  /**
   * Static, so one lock covers every instance in the process: at most one sync body runs at a
   * time.
   */
  public static ReentrantLock syncLock = new ReentrantLock();
  public boolean forced;
  public SyncProgressBar.StateListener listener;
  /**
   * Static and set after every run that took the lock, whatever its outcome; 0 means no such run
   * yet, so the 60 second throttle is skipped.
   */
  public static long lastSyncTime = 0;

  public abstract void onSuccess();

  public SyncContactsTask(Context context, boolean showProgress, boolean useTimer,
                          boolean forced, boolean defaultResult) {
    this.context = context;
    this.showProgress = showProgress;
    this.useTimer = useTimer;
    this.forced = forced;
    this.defaultResult = defaultResult;
    // Without a dialog there is nothing to animate, so the timer is never created; later code
    // schedules it only when useTimer is true.
    if (!showProgress) {
      this.useTimer = false;
    }
  }

  public SyncContactsTask(Context context, boolean showProgress, boolean useTimer,
                          boolean forced) {
    this(context, showProgress, useTimer, forced, false);
  }

  public SyncContactsTask(Context context, boolean showProgress, boolean useTimer) {
    this(context, showProgress, useTimer, false);
  }

  public SyncContactsTask(Context context, boolean forced, boolean defaultResult,
                          SyncProgressBar.StateListener listener) {
    this(context, false, false, forced, defaultResult);
    this.listener = listener;
  }

  /**
   * List mode syncs only the given raw contacts. It is forced, so the throttle never applies, and
   * it reports true by default.
   */
  public SyncContactsTask(Context context, ArrayList items, HashMap itemMap) {
    this(context, false, false, true, true);
    listMode = true;
    this.items = items;
    this.itemMap = itemMap;
  }

  @Override
  public void onPreExecute() {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefsEditor = prefs.edit();

    if (showProgress) {
      progressDialog = new ProgressDialog(context);
      progressDialog.setIcon(android.R.drawable.ic_dialog_alert);
      progressDialog.setTitle(null);
      progressDialog.setMessage(context.getString(R.string.pleasewait));
      progressDialog.setMax(100);
      progressDialog.setCancelable(false);

      if (useTimer) {
        timer = new Timer();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String where = ContactSyncUtils.buildSyncAccountFilter(context);
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String projection[] = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
        // Counts only rows above the last synced id, so the progress estimate covers just the
        // pending rows. A null cursor leaves the count at 0.
        String selection = where + " AND " + ContactsContract.CommonDataKinds.Phone._ID + " > ?";
        String args[] =
            {String.valueOf(UserSession.getLastPhoneId(context))};

        Cursor cursor = context.getContentResolver
            ().query(uri, projection, selection, args, null);
        if (cursor != null) {
          try {
            phoneCount = cursor.getCount();
          } catch (Exception e) {
            phoneCount = 0;
            e.printStackTrace();
          } finally {
            cursor.close();
          }
        }

        uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        projection = new String[]{ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID};
        selection = where + " AND " + ContactsContract.CommonDataKinds.Email._ID + " > ?";
        args = new String[]{String.valueOf(UserSession.getLastEmailId(context))};

        cursor = context.getContentResolver().query(uri, projection, selection, args, null);
        if (cursor != null) {
          try {
            emailCount = cursor.getCount();
          } catch (Exception e) {
            emailCount = 0;
            e.printStackTrace();
          } finally {
            cursor.close();
          }
        }
      }

      progressDialog.show();
    }
  }

  @Override
  public void onPostExecute(Object result) {
    finish((Boolean) result);
  }

  @Override
  public void onProgressUpdate(Object[] values) {
    updateProgress((Integer[]) values);
  }

  @Override
  public Object doInBackground(Object[] params) {
    return runSync((Boolean[]) params);
  }

  /**
   * pparams[0] is read unconditionally, so callers must pass at least one value. true forces a
   * full upload. An optional true second value clears the stored ids first.
   */
  public Boolean runSync(Boolean ... pparams) {
    // Returns before touching the locks or lastSyncTime.
    if (!AppPermissions.canWriteContacts(context)) {
      return defaultResult;
    }
    if (listener != null) {
      notifyStep(SyncProgressBar.SyncState.SYNC_START);
      AppUtils.sleepQuietly(1000L);
    }

    if (pparams.length > 1 && pparams[1]) {
      resetLastSyncIds(context);
    }

    if (listMode) {
      // List mode waits, polling every 250 ms, for both locks to be free. Other modes give up at
      // once.
      while (syncLock.isLocked() || ContactsSyncLock.lock.isLocked()) {
        pause(250);
      }
    } else {
      if (ContactsSyncLock.lock.isLocked() || syncLock.isLocked()) {
        return defaultResult;
      }

      if (ContactSyncUtils.mobileCheckRunning) {
        return defaultResult;
      }

      //try to avoid call the task too fast. will not run if called within 1 minute window.
      if (!forced) {
        long now = new Date().getTime();
        // Example: the last run ended 45 s ago, so 45000 < 60000 and this run is skipped.
        if (lastSyncTime > 0 && (now - lastSyncTime < TimeUnit.SECONDS.toMillis(60))) {
          return defaultResult;
        }
      }
    }

    try {
      // The isLocked checks above are not atomic with this call. Another task can take the lock in
      // between, and this one then returns defaultResult.
      if (syncLock.tryLock(0, TimeUnit.SECONDS)) {
        try {
          // An end marker left unsent by an earlier run is retried first. If it fails again, the
          // run returns true without uploading; the finally block still clears the lock.
          if (prefs.getBoolean("failedUploadEofContactInfo", false)) {
            if (!ContactSyncUtils.sendContactsInfoChunk(context, "/*EOF*/",
                                                        UserSession.getUserId(context))) {
              return true;
            } else {
              prefsEditor.putBoolean("failedUploadEofContactInfo", false).apply();
            }
          }

          // Marked busy here; the finally block marks it idle again on every exit.
          UserSession.setContactSyncIdle(context, false);

          try {
            ArrayList vivaAccounts = UserSession.getInstance(context).getVivaAccounts();
            if (vivaAccounts != null && vivaAccounts.size() > 0) {
              ContactSyncUtils.saveVivaAccounts(context, true, vivaAccounts,
                                                UserSession.getUserId(context));
            }
          } catch (Exception e) {
            e.printStackTrace();
            return defaultResult;
          }

          if (listMode) {
            if (!ContactSyncUtils.deleteSyncContactsByRawContactIds(context, items, true)) {
              return defaultResult;
            }
          }

          if (useTimer) {
            // Timer period in ms, one 1% tick each. Example: 40 phones and 20 emails give 300, so
            // the period is 301 ms. The +1 keeps the period positive when both counts are 0, which
            // Timer.schedule requires.
            int total = (phoneCount + emailCount) * 5;

            timer.schedule(new TimerTask() {
              @Override
              public void run() {
                publishProgress(new Integer[]{1});
              }
            }, new Date(), total + 1);
          }

          long lastPhoneId = UserSession.getLastPhoneId(context);
          long lastEmailId = UserSession.getLastEmailId(context);

          new StringBuilder().append("LastPhoneId: ").append(lastPhoneId);
          new StringBuilder().append("LastEmailId: ").append(lastEmailId);
          // Both ids at -1 means nothing was synced yet (see resetLastSyncIds), so everything
          // counts as a full upload.
          boolean forceFullUpload = pparams[0] || (lastPhoneId == -1 && lastEmailId == -1);

          String where = ContactSyncUtils.buildSyncAccountFilter(context);
          long userId = UserSession.getUserId(context);

          boolean nextBatch = false;
          NumericStringValue ids = new NumericStringValue();

          int numBatches = 0;
          if (listMode) {
            // Example: 600 items give 600 / 250 = 2, then 3; an empty list still gives 1. Used
            // only to scale the pauses.
            numBatches = items.size() / 250;

            numBatches++;
          }

          if (!listMode) {
            notifyStep(SyncProgressBar.SyncState.SYNC_CONTACTS_BY_PHONE);

            startContactRefresh();

            // The builder reads and advances ids. The advanced value is stored only after a
            // successful send, so an unsent batch is rebuilt from the old id on the next run.
            ids.setNumber(lastPhoneId);

            int retries;
            int batch = 0;
            // Each batch gets up to 3 sends. The loop ends on an empty batch or after a batch
            // fails 3 times.
            do {

              retries = 0;
              StringBuilder sb;
              sb = ContactSyncUtils.buildPhonesSql(context, where, ids, userId);

              if (!TextUtils.isEmpty(sb.toString())) {
                boolean sentFailed = true;

                while (retries < 3 && (sentFailed = !ContactSyncUtils.sendContactsDataChunk(
                    context, sb.toString(), userId, forceFullUpload))) {
                  retries++;
                }

                if (!sentFailed) {
                  new StringBuilder().append("SyncContactsTask setLastPhoneId: ")
                      .append(ids.getNumber());
                  UserSession.setLastPhoneId(context, ids.getNumber());
                  nextBatch = true;

                  // The pause grows with each batch: batch 0 waits 500 ms, batch 4 waits 1500 ms.
                  pause(250 * batch + 500);
                }
                batch++;
              } else {
                break;
              }

            } while (retries < 3);
            notifyStep(SyncProgressBar.SyncState.SYNC_CONTACTS_BY_EMAIL);

            ids.setNumber(lastEmailId);
            batch = 0;
            do {

              retries = 0;
              StringBuilder sb;
              sb = ContactSyncUtils.buildEmailsSql(context, where, ids, userId);

              if (!TextUtils.isEmpty(sb.toString())) {
                boolean sentFailed = true;

                while (retries < 3 && (sentFailed = !ContactSyncUtils.sendContactsDataChunk(
                    context, sb.toString(), userId, forceFullUpload))) {
                  retries++;
                }

                if (!sentFailed) {
                  nextBatch = true;
                  new StringBuilder().append("SyncContactsTask setLastEmailId: ")
                      .append(ids.getNumber());
                  UserSession.setLastEmailId(context, ids.getNumber());

                  pause(250 * batch + 500);
                }
                batch++;
              } else {
                break;
              }
            } while (retries < 3);
          } else {
            StringBuilder sb;
            sb = ContactSyncUtils.buildPhonesSqlForRawIds(context, items, userId);

            boolean sentFailed = true;
            if (!TextUtils.isEmpty(sb.toString())) {
              // The whole list goes in one request, with up to 3 attempts.
              for (int retries = 0; retries < 3; retries++) {
                sentFailed = !ContactSyncUtils.sendContactsDataChunk(context, sb.toString(), userId,
                                                                  forceFullUpload);
                if (!sentFailed) {
                  nextBatch = true;
                  break;
                }
              }
            }

            if (!sentFailed) {
              // Example: 3 batches give 375 ms.
              pause(numBatches * 125);
            } else {
              return defaultResult;
            }
          }

          // upload the end marker after new data or when a previous attempt failed
          boolean failedEofUpload =
              prefs.getBoolean("failedUploadEofContactInfoPhonesEmails", false);
          // With nothing new and no earlier failure, there is nothing to send, so the marker
          // counts as uploaded.
          boolean uploaded = !failedEofUpload;
          if (nextBatch || failedEofUpload) {
            uploaded = ContactSyncUtils.sendContactsDataChunk(context, "/*EOF*/", userId,
                                                           forceFullUpload);
            new StringBuilder().append(
                "SyncContactsTask upload EOF for phone numbers and emails, result: ")
                .append(uploaded);
            // Stores the failure so the next run resends the marker even without new data.
            prefsEditor.putBoolean("failedUploadEofContactInfoPhonesEmails", !uploaded).apply();
          }

          // The key exists only after some run tried to send the marker. Accounts are fetched only
          // when that key exists and the marker is not outstanding.
          if (prefs.contains("failedUploadEofContactInfoPhonesEmails") && uploaded) {
            startCacheRefresh();
            // Example: list mode with 3 batches waits 750 ms.
            pause((!listMode) ? 1500 : numBatches * 250);

            if (nextBatch) {
              UserSession.putSetting(context, "should_get_accounts", "true");

              retryCount = 0;
            }

            notifyStep(SyncProgressBar.SyncState.GET_VIVA_CONTACTS);
            getContacts(userId);
          }

          if (useTimer) {
            timer.cancel();
            publishProgress(new Integer[]{100});
          }
        } finally {
          // Runs on every exit once the lock is held, including the early returns above.
          UserSession.setContactSyncIdle(context, true);
          lastSyncTime = new Date().getTime();

          syncLock.unlock();
        }
      } else {
        return defaultResult;
      }
    } catch (Exception e) {
      new StringBuilder().append("SyncContactsTask error ").append(e.getMessage());
      e.printStackTrace();
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return true;
  }

  /**
   * -1 means nothing synced: the next run uploads every row and forces a full upload.
   */
  static public void resetLastSyncIds(Context context) {
    UserSession.setLastPhoneId(context, -1);
    UserSession.setLastEmailId(context, -1);
    UserSession.setLastContactId(context, -1);
  }

  /**
   * AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in submission order.
   */
  public void executeSerially(Boolean ... params) {
    this.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
  }

  /**
   * Runs on the UI thread. A failing onSuccess is only logged, so the dialog is still dismissed
   * and the completed flag still set. The flag is set on false results too.
   */
  public void finish(Boolean result) {
    if (timer != null) {
      timer.cancel();
    }
    if (result) {
      try {
        onSuccess();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    UserSession.setSyncCompleted(context, true);
  }

  /**
   * Timer ticks stop at 99; only the final 100 message fills the bar.
   */
  public void updateProgress(Integer ... values) {
    if (showProgress) {
      if (values[0] == 1 &&
          progressDialog.getProgress() != 99) {
        progressDialog.incrementProgressBy(1);
      }
      if (values[0] == 100) {
        progressDialog.setProgress(100);
      }
    }
  }

  /**
   * Fire-and-forget thread; it is not awaited and overlaps the uploads.
   */
  public final void startContactRefresh() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        ContactSyncUtils.insertNewPhoneContacts(context);
      }
    }).start();
  }

  public final void startCacheRefresh() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (!listMode) {
          ContactSyncUtils.uploadSyncInfo(context);
        } else {
          ContactSyncUtils.uploadContactsInfo(context, items);
        }
      }
    }).start();
  }

  /**
   * Interruption is swallowed and the interrupt status stays cleared.
   */
  public final void pause(long time) {
    try {
      Thread.sleep(time);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * Polls by calling itself. Status 0 waits 5 s, status 1 fetches again after 1 s, and status 2
   * ends the chain.
   */
  public void getContacts(long userId) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = pref.edit();

    Retrofit client = ApiClientFactory.createClient(context);

    try {
      ApiClientFactory.ChatContactApi chatContactApi =
          (ApiClientFactory.ChatContactApi) client.create(
              ApiClientFactory.ChatContactApi.class);
      Call call;
      // retryPending picks the retry call once and is cleared before the request runs.
      if (!retryPending) {

        int pageIndex = 1;

        call = chatContactApi.getContacts(
            "API_USER", "API_PASSWORD", "C",
            "" + UserSession.getClientId(context),
            "G", "" + userId, "17", "" + pageIndex);
      } else {

        int pageIndex = 1;
        String messageId = "" + 17;

        call = chatContactApi.retryGetContacts(
            "API_USER", "API_PASSWORD", "C",
            "" + UserSession.getClientId(context),
            "G", "" + userId, "T", messageId, "" + pageIndex);
        retryPending = false;
      }
      Response response = call.execute();
      if (response.isSuccessful()) {
        ChatContact res = (ChatContact) response.body();
        new StringBuilder()
            .append("SyncContactsTask sync1 get 2 -> get contacts completed successfully, Status: ")
            .append(
                res.getStatusName());
        // status 0: result not ready yet, poll again
        if (res.STATUS == 0) {
          pause(5000);
          getContacts(userId);
        } else if (res.STATUS == 1 || res.STATUS == 2) {
          ArrayList<ContentProviderOperation> data = new ArrayList<>();
          ArrayList<ChatContact.VivaAccount> vivaAccounts = res.VivaAccounts;
          new StringBuilder()
              .append("SyncContactsTask sync1 get 3 -> size of contacts received from server: ")
              .append(
              (vivaAccounts != null) ? vivaAccounts.size() : 0);

          int added = 0;
          if (vivaAccounts != null && vivaAccounts.size() > 0) {
            ArrayList<ChatContact.VivaAccount> items =
                UserSession.getInstance(context).getVivaAccounts();
            // The session list is seeded from the server only when it is empty.
            if (items == null || items.size() == 0) {
              UserSession.getInstance(context).setVivaAccounts(
                  vivaAccounts);
            }

            added = ContactSyncUtils.saveVivaAccounts(context, true,
                                                      vivaAccounts, userId);

            if (data.size() > 0) {
              // large batches are applied in groups of 250 operations
              if (data.size() > 300)
              {
                List<List<ContentProviderOperation>> batchGroups =
                    partition(data, 250
                    );
                for (List<ContentProviderOperation> batch : batchGroups) {
                  new StringBuilder().append("SyncContactsTask insert Batch ").append(
                      batchGroups.size());
                  context.getContentResolver().applyBatch(
                      "com.quadatro.viva.chat_log.contentprovider", new ArrayList<>(batch));
                }
              } else {
                context.getContentResolver().applyBatch(
                    "com.quadatro.viva.chat_log.contentprovider", data);
              }
            }
          }

          if (listMode) {
            ContactSyncUtils.applyDeviceSyncUpdates(context, itemMap);
          }

          // status 2: last page
          if (res.STATUS == 2) {
            boolean showNotifications =
                pref.getBoolean("com.quadatro.viva.tasks.GetContactsTask", true);
            SharedPreferences.Editor configEditor = pref.edit();
            configEditor.putBoolean("need_to_get_data", false);
            configEditor.apply();
            UserSession.putSetting(context, "should_get_accounts", "false");

            // The notification shows once: afterwards its pref key is set to false, and
            // editor.apply below persists it.
            if (showNotifications) {
              NotificationManager notificationManager = (NotificationManager) context
                  .getSystemService(Context.NOTIFICATION_SERVICE);
              int mNotificationId = 1024;

              PendingIntent resultPendingIntent =
                  PendingIntent.getActivity(context, 0, new Intent(),
                                            AppUtils
                                                .withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

              NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                  context);
              mBuilder.setContentTitle(
                  context.getString(R.string.app_name))
                  .setContentText(context.getString(R.string.sync_contacts_finished))
                  .setSmallIcon(R.drawable.ic_refresh);
              mBuilder.setProgress(0, 0, false);
              mBuilder.setOngoing(false);
              mBuilder.setAutoCancel(true);
              mBuilder.setContentIntent(resultPendingIntent);

              Notification note = mBuilder.build();

              notificationManager.notify(mNotificationId, note);
              editor.putBoolean(MessengerMainActivity.class.getName(), true);
              editor.putBoolean("com.quadatro.viva.tasks.GetContactsTask", false);
            }

            if (added > 0) {
              UserSession.putSetting(context,
                                     "should_refresh_favourites_list",
                                     String.valueOf(true));
            }
          } else {

            pause(1000);

            getContacts(userId);
          }
        } else if (retryCount < 3) {
          retryCount++;
          getContacts(userId);
        }
        editor.apply();
      }
    } catch (IOException ex) {
      new StringBuilder().append("getContacts: ").append(ex.getMessage());
      // Only timeouts retry, after a 2 s pause and through the retry call.
      if (ex.getCause() instanceof SocketTimeoutException) {
        if (retryCount < 3) {
          retryCount++;
          pause(2000);
          retryPending = true;
          getContacts(userId);
        } else {
          editor.commit();
        }
      } else {
        editor.commit();
      }
    } catch (Exception e) {
      editor.commit();
    } catch (OutOfMemoryError mem) {
      System.gc();
    }
  }

  /**
   * Splits c into views of at most p elements. Example: 620 elements with p = 250 give [0,250),
   * [250,500) and [500,620). An empty list gives one empty part. p must be positive, or the loop
   * never ends. The parts are backed by c, so callers copy them before c can change.
   */
  public static List partition(List c, int p) {
    List parts = new ArrayList();
    int start = 0;
    int end = p;
    while (end < c.size()) {
      parts.add(c.subList(start, end));
      start = end;
      end = start + p;
    }
    parts.add(c.subList(start, c.size()));
    return parts;
  }

  /**
   * Does nothing when no listener is attached.
   */
  public final void notifyStep(SyncProgressBar.SyncState step) {
    if (listener != null) {
      listener.onState(step);
    }
  }
}
