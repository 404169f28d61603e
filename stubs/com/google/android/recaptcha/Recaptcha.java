// Stand-in for reCAPTCHA Enterprise's Recaptcha entry point (com.google.android.recaptcha), not
// served here. There is no verification service on this machine: fetching a client always ends in
// a failed task, which the callers report as a verification error.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {

    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> fetchTaskClient(Application application, String siteKey) {
        return Tasks.forException(new IllegalStateException("reCAPTCHA service not available"));
    }
}
