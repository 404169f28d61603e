/*
 * Loads the chat's messages on a worker thread and hands them to ApplyListRunnable on the UI
 * thread; the position and refresh listener kept here are only read there.
 */
package com.quadatro.viva.activities.messenger;

import app.data.ChatRepository;

import java.util.ArrayList;

public class LoadListRunnable implements Runnable {

  public final ChatsActivity activity;
  public final int position;
  public final MessengerActivityBase.RefreshListener listener;

  public LoadListRunnable(ChatsActivity activity, int position,
                          MessengerActivityBase.RefreshListener listener) {
    this.activity = activity;
    this.position = position;
    this.listener = listener;
  }

  @Override
  public void run() {
    ArrayList filtered = ChatRepository.loadMessages(activity, false);
    activity.runOnUiThread(new ApplyListRunnable(this, filtered));
  }
}
