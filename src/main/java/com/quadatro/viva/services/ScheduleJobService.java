package com.quadatro.viva.services;

import android.content.Intent;
import android.os.Handler;

import com.quadatro.viva.R;

import app.common.core.service.ServiceStarter;
import app.common.core.util.ServiceUtils;

import d.r.a.a;

import e.d.a.r;
import e.d.a.s;

/**
 * On each run, wakes BackgroundMessengerService if it is running and starts it if not.
 */
public class ScheduleJobService extends s {


    @Override
    public boolean a(final r params) {

          if (ServiceUtils.isServiceRunning(this, BackgroundMessengerService.class.getName())) {
                Intent intent = new Intent(this.getString(R.string.broadcast_push));
                intent.putExtra("ForceInit", false);
                a.a(this).a(intent);
            } else {
                Intent mIntent = new Intent(this, BackgroundMessengerService.class);
                // From Android O (API 26) background apps may not call startService, so
                // ServiceStarter is used there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    ServiceStarter.startMessengerService(this);
                 else
                      startService(mIntent);
            }

        // Called with false after 30,000 ms (30 s), as in LocationJobService.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                a(params,false);
            }
        }, 30000);

        return true;
    }

    @Override
    public boolean b(r params) {
        return false;
    }
}
