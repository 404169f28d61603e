/*
 * Validates a typed ID, then calls joinCommunity on a worker thread while a non-cancelable
 * progress dialog covers the screen. The call fills the shared holder fields (postalCode,
 * mobileInfo, emailInfo, activationResult) and returns a success flag. A runnable posted back to
 * the UI thread then either saves three of those values to AppPreferences and shows a dialog whose
 * OK leaves the screen, or shows a failure dialog built from activationResult. A button click runs
 * validation first and starts the call only if it passes.
 */
package com.quadatro.viva.activities.services.zalbetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.AppPreferences;

import app.base.BaseActivity;

/**
 * Screen that sends a 10-character ID with programCode through joinCommunity. On success it
 * stores the returned number, mobile and email in AppPreferences.
 */
public class ZalbeTiaActivateCommunityActivity extends BaseActivity {
    /**
     * Passed unchanged to every joinCommunity call made from this screen.
     */
    public final String programCode = "SP-001";
    public Context context;

    /**
     * Filled by joinCommunity and read only in the failure branch, where its text, if any, becomes
     * the dialog message.
     */
    public ErrorHolder activationResult = new ErrorHolder();
    
    /**
     * These holders are passed to joinCommunity and read only after it returns, on the UI
     * thread.
     */
    public TransactionHolder personalInfo = new TransactionHolder();
    /**
     * Its number is saved as the ZalbeTia number after a successful join.
     */
    public MessageOptions postalCode = new MessageOptions();
    public TransactionHolder mobileInfo = new TransactionHolder();
    public TransactionHolder emailInfo = new TransactionHolder();
    
    public AppCompatButton btnValidate;
    public TextInputEditText idInput;
    
    /**
     * Created at the start of activateCommunity and dismissed in the UI-thread callback before
     * either result dialog appears.
     */
    public ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activatesaudipost_layout);
        context = this;

        getSupportActionBar().setTitle(R.string.zalbetia_activate_community);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnValidate = (AppCompatButton) findViewById(R.id.btnValidate);
        idInput = (TextInputEditText) findViewById(R.id.etZalbeTiaId);

        btnValidate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (validateInput()) {
                    AppUtils.hideSoftKeyboard(v);
                            
                    // The trimmed text is sent, so the value matches what validateInput just
                    // checked.
                    activateCommunity(idInput.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Returns false and sets an error on the field when the trimmed text is empty or is not
     * exactly 10 characters long. The empty check comes first, so an empty field gets its own
     * message. Example: " 12345 " trims to "12345", which has length 5, so the length error is
     * shown.
     */
    private boolean validateInput() {
        boolean ret = true;

        if (TextUtils.isEmpty(idInput.getText().toString().trim())) {
            idInput.setError(getString(R.string.empty_id));
            ret = false;
        } else if (idInput.getText().toString().trim().length() != 10) {
            idInput.setError(getString(R.string.err_saudi_post_id_10_digits));
            ret = false;
        }

        return ret;
    }

    public final void activateCommunity(final String nationalId) {
        // The last two arguments make it indeterminate and not cancelable, so the user cannot
        // dismiss it while the thread runs.
        loadingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

        // joinCommunity is called synchronously and returns its result, so it runs on a plain
        // thread. All dialog and preference work is posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                // Blocks this worker thread until joinCommunity returns; the holders it fills are
                // read only inside the runnable posted below.
                final boolean success = VivaAppManager.getInstance(context).joinCommunity(-1L, programCode, nationalId ,personalInfo, postalCode, mobileInfo, emailInfo, activationResult);

                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog.dismiss();
                        
                        // Each value saved here comes from a holder filled during the
                        // joinCommunity call above.
                        if (success) {
                            AppPreferences.getInstance(context).setZalbeTiaNumber(postalCode.getNumber());
                            AppPreferences.getInstance(context).setZalbeTiaMobile(mobileInfo.getValue());
                            AppPreferences.getInstance(context).setZalbeTiaEmail(emailInfo.getValue());
                            
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            // Not cancelable, so the OK button is the only way to close this
                            // dialog.
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setMessage(R.string.you_have_successfully_joined_saudi_community);
                            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes the screen once the user confirms the successful
                                    // join.
                                    onBackPressed();
                                }
                            });
                            dialogBuilder.show();
                        } else {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                            dialogBuilder.setTitle(R.string.failed);

                            // Uses the generic retry message when activationResult carries no
                            // text.
                            if (TextUtils.isEmpty(activationResult.getText())) {
                                dialogBuilder.setMessage(R.string.msg_try_again_later);
                            } else {
                                dialogBuilder.setMessage(activationResult.getText());
                            }
                                
                            // A null listener only dismisses the dialog and leaves the screen
                            // open, so the user can correct the ID and try again.
                            dialogBuilder.setPositiveButton(R.string.ok, null);
                            dialogBuilder.show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // close this activity and return to preview activity (if there is any)
        }

        // Always reports the item as handled, whatever the superclass returned.
        return true;
    }

}
