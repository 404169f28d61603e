/*
 * Worker-thread body that sends the chosen level and the activity's selectedIds to the client
 * settings API. It posts ShareLevelSuccess with the response back to the UI thread, or
 * ShareLevelFailure on any exception.
 */
package com.quadatro.viva.activities;

import retrofit2.Response;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiClientFactory;

public class ShareLevelTask implements Runnable {

    public final CustomLocationLevelActivity activity;
    /**
     * Either 0, when nothing is selected, or 4, as chosen by the activity's Done handler.
     */
    public final int level;

    public ShareLevelTask(CustomLocationLevelActivity activity, int level) {
        this.activity = activity;
        this.level = level;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            ApiClientFactory.ClientSettingsApi userPhotoApi = (ApiClientFactory.ClientSettingsApi) ApiClientFactory
                    .createAppRetrofit(CustomLocationLevelActivity.getContextOf(activity))
                    .create(ApiClientFactory.ClientSettingsApi.class);
            // execute() blocks this thread. A failing HTTP status still returns a response, which
            // ShareLevelSuccess handles.
            Response response = userPhotoApi.setShareLocation("YOUR_USERNAME",
                    "YOUR_PASSWORD", "sharingLocation", ""+level,
                    ""+UserSession.getUserId(CustomLocationLevelActivity.getContextOf(activity)), "1", activity.selectedIds).execute();
            activity.runOnUiThread(new ShareLevelSuccess(this, response));
        } catch (Exception e) {
            e.getMessage();
            activity.runOnUiThread(new ShareLevelFailure(this));
        }
    }
}
