// Stand-in for reCAPTCHA Enterprise's RecaptchaAction (com.google.android.recaptcha), not served
// here: the action named with a verification request.
package com.google.android.recaptcha;

public final class RecaptchaAction {

    public static final RecaptchaAction LOGIN = new RecaptchaAction("login");
    public static final RecaptchaAction SIGNUP = new RecaptchaAction("signup");

    private final String action;

    private RecaptchaAction(String action) {
        this.action = action;
    }

    public static RecaptchaAction custom(String customAction) {
        return new RecaptchaAction(customAction);
    }

    public String getAction() {
        return action;
    }
}
