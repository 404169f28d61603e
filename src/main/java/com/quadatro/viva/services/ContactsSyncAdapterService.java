package com.quadatro.viva.services;

import android.app.Service;

import android.content.Intent;
import android.os.IBinder;

/**
 * Define a Service that returns an Binder object for the SyncAdapter
 */
public class ContactsSyncAdapterService extends Service {
    /**
     * One adapter per process, shared by every instance of this service. The lock keeps concurrent
     * onCreate calls from building two.
     */
    public static final Object syncAdapterLock = new Object();
    public static SyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (syncAdapterLock) {
            if (syncAdapter == null)
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
        }
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter is set by now.
        return syncAdapter.getSyncAdapterBinder();
    }
}
