/*
 * Keeps the chatlog.db path for the context it is built with and reacts to permission results.
 * When the request code is Integer.MAX_VALUE, it calls handleDeniedPermission as soon as any
 * requested permission comes back not granted.
 */
package com.quadatro.viva;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

public class ChatLogPermissionBase extends AppCompatActivity {

    public final String databaseName = "chatlog.db";
    public String databasePath;
    public Context context;

    public ChatLogPermissionBase(Context context) {
        this.context = context;
        // Uses the context passed to the constructor, kept in the context field, to resolve the
        // database path.
        databasePath = context.getDatabasePath(databaseName)
                .getAbsolutePath();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code falls through with no action, and an empty grantResults array
        // leads to no call either.
        switch (requestCode) {
            case Integer.MAX_VALUE:
                for (int i = 0; i < grantResults.length; i++) {
                    // Stops at the first denied entry, so handleDeniedPermission runs at most once
                    // per result.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        handleDeniedPermission();
                        return;
                    }
                }
                break;
        }
    }

    public final void handleDeniedPermission() {


    }
}
