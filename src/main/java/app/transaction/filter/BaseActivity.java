package app.transaction.filter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.merchant.SessionPrefs;

/**
 * Base of the merchant screens: the screen as context and activity, and the merchant session.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Context context;
    public Activity activity;
    public SessionPrefs sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        sessionManager = SessionPrefs.getInstance(this);
    }
}
