/*
 * Posted on the UI thread when EventSubscriptionRequest throws. It closes the progress dialog and
 * shows a generic "try again later" message.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.widget.Toast;

import com.quadatro.viva.R;

// 订阅错误任务类
public class SubscriptionErrorTask implements Runnable {
    public final EventSubscriptionRequest task;

    public SubscriptionErrorTask(EventSubscriptionRequest task) {
        this.task = task;
    }

    /**
     * No null check here: requestSubscription always shows the dialog before starting the request
     * that posts this task.
     */
    public final void run() {
        // 关闭进度对话框
        EventsActivity.getProgressDialog(this.task.activity).dismiss();
        // 显示错误消息
        Context context = this.task.activity;
        // The value 1 is Toast.LENGTH_LONG.
        Toast.makeText(context,
            context.getString(R.string.msg_error_occurred_try_again_later),
            1).show();
    }
}
