package com.quadatro.viva.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.ParsedResult;

/**
 * Deactivates the account, after the user confirms: the server deletes it, the data on this device
 * is removed and the app starts again at the registration screen. A failure leaves everything in
 * place and shows the server's message.
 */
public class DeleteAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_deactivate_account)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAccount();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    public final void deleteAccount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ParsedResult error = new ParsedResult();
                final boolean deleted = VivaAppManager.getInstance(DeleteAccountActivity.this)
                        .deleteAccountOnServer(UserSession.getUserId(DeleteAccountActivity.this), error);
                if (deleted) {
                    VivaAppManager.getInstance(DeleteAccountActivity.this).clearAppData(DeleteAccountActivity.this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleted) {
                            Intent intent = new Intent(DeleteAccountActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(DeleteAccountActivity.this, error.getText(), Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}
