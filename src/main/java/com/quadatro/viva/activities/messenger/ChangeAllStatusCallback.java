/*
 * Runs on the UI thread after ChangeAllStatusTask finishes. On success it moves the spinner to the
 * saved presence and writes the matching toServerStatus value as custom_status into every account
 * row outside the task's conversation ids.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;
import android.text.TextUtils;

import com.quadatro.viva.UserSession;

import app.data.ChatRepository;

import java.util.ArrayList;

public class ChangeAllStatusCallback implements Runnable {

    public final ChangeAllStatusTask task;
    public final boolean success;
    
    public ChangeAllStatusCallback(ChangeAllStatusTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            PmStatusActivity.callSelectPresence(task.listener.activity,UserSession.getSavedPresence(task.listener.activity));
            String selection = "";
            String accountIds = "";
            // Joins the ids with " , ". For example, ids 3 and 8 give "3 , 8" and the selection
            // "_id Not IN ( 3 , 8)", so this update leaves those accounts untouched.
            for (Long id : (ArrayList<Long>) task.listener.conversationIds) {
                if (TextUtils.isEmpty(accountIds)) {
                    accountIds += id;
                } else {
                    accountIds += " , "+id;
                }
            }
            selection += "_id Not IN ( "+accountIds+")";
            ContentValues values = new ContentValues();
            values.put("custom_status", task.listener.activity.toServerStatus(UserSession.getSavedPresence(task.listener.activity)));
            ChatRepository.updateAccount(task.listener.activity, values, selection, null, -1);
        }
    }
}
