/*
 * After a successful unblock, dismisses the progress dialog on the UI thread, rebuilds the options
 * menu and sends the message held in UnblockClickListener.
 */
package com.quadatro.viva.activities.messenger;

class UnblockSuccessRunnable implements Runnable {

    private final UnblockRunnable parent;

    UnblockSuccessRunnable(UnblockRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        NewChatActivity.getProgressDialog(parent.listener.activity).dismiss();
        parent.listener.activity.invalidateOptionsMenu();
        parent.listener.activity.sendMessage(parent.listener.text, parent.listener.mode, parent.listener.option, parent.listener.label);
    }
}
