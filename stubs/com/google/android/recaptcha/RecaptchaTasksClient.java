// Stand-in for reCAPTCHA Enterprise's RecaptchaTasksClient (com.google.android.recaptcha), not
// served here: the client that turns an action into a verification token.
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;

public interface RecaptchaTasksClient {

    Task<String> executeTask(RecaptchaAction action);
}
