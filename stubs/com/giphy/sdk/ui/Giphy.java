// Stand-in for the Giphy SDK (com.giphy.sdk:ui), a remote GIF service not served here:
// it keeps the key it is given and lets the code run.
package com.giphy.sdk.ui;

import android.content.Context;

public final class Giphy {
    public static final Giphy INSTANCE = new Giphy();

    private Context context;
    private String apiKey;

    private Giphy() {
    }

    public void configure(Context context, String apiKey) {
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }
}
