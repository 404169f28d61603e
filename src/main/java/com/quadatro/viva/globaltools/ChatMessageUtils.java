package com.quadatro.viva.globaltools;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.quadatro.viva.database.ChatsContentProvider;

/**
 * Helpers for chat message queries.
 */
public abstract class ChatMessageUtils {

    /**
     * Builds a comma-separated placeholder string for IN clauses.
     * @param count the number of placeholders required.
     */
    public static String buildPlaceholders(int count) {
        // For count 3 this gives "?, ?, ?". A count of zero or less throws
        // StringIndexOutOfBoundsException.
        String built = "";
        for (int i = 0; i < count; i++) {
            built += "?, ";
        }
        return built.substring(0, built.length() - 2);
    }

    /**
     * Marks messages of types -100 and -101 still at location 0 as ended.
     * @param context the application context.
     */
    public static void markChatsEnded(Context context) {
        Uri contentUri = ChatsContentProvider.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("message_location", "1");
        values.put("message", "ENDED");

        // Matches types -100 and -101 still at location 0, then sets location 1 and the text
        // "ENDED".
        String where = "message_type IN (?, ?)";
        where += " AND message_location = ?";

        String[] whereArgs = new String[]{
                String.valueOf(-100),
                String.valueOf(-101),
                "0"
        };
        context.getContentResolver().update(contentUri, values, where, whereArgs);
    }
}
