package com.quadatro.viva.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Starts the messenger service from the background, where Android O and later allow it only as a
 * foreground service; also the shape of one conversation's notification.
 */
public abstract class BackgroundStarter {

    /**
     * The notification content of one conversation: what it opens, its title, picture and
     * messages, and the account and message it answers.
     */
    public static class NotificationMessage {
        public Intent intent;
        public String title;
        public Bitmap largeIcon;
        public ArrayList<String> messages = new ArrayList<>();
        public long accountId;
        public long sourceId;
    }

    public static void startBackground(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, BackgroundMessengerService.class));
    }
}
