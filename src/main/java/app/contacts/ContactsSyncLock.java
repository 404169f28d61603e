package app.contacts;

import android.os.AsyncTask;

import java.util.concurrent.locks.ReentrantLock;

abstract public class ContactsSyncLock extends
    AsyncTask {
  /**
   * Static process-wide lock; sync tasks back off while held.
   */
  public static ReentrantLock lock = new ReentrantLock();
}
