// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), not served here: the
// parameters a job was started with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
