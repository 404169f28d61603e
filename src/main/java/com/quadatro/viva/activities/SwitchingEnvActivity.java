package com.quadatro.viva.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseActivity;

/**
 * Shows only a fixed, centered message asking the user to restart the app. The screen has no other
 * actions.
 */
public class SwitchingEnvActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a RelativeLayout
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(layoutParams);

        // Create a TextView for the message
        TextView messageView = new TextView(this);
        messageView.setText("Please remove SampleApp from recent apps and reopen it to apply the environment change.");
        // setTextSize(float) is in sp, while setPadding is in raw pixels, so 16 is not scaled for
        // density.
        messageView.setTextSize(20);
        messageView.setTextColor(0xFFFF0000); // Red color
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(16, 16, 16, 16);

        // Set TextView layout params
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT); // Center in layout
        messageView.setLayoutParams(textParams);

        // Add TextView to the layout
        layout.addView(messageView);

        // Set the layout as the content view
        setContentView(layout);
    }
}
