/*
 * Adds a contact by phone number through a profile request to the server, run as an AsyncTask with
 * a blocking progress dialog. onPreExecute shows the dialog and resets the error holder, and
 * doInBackground calls addContact. addContact fills a set of out-holders from the request and,
 * depending on the returned result code, stores either a pending outgoing invitation or a new
 * account row. onPostExecute then dismisses the dialog, toasts a message chosen by resultCode and
 * reports to the optional Callback. The caller's Context is held weakly so a finished Activity is
 * not kept alive, and toasts use the application context instead.
 */
package app.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ErrorHolder;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.globaltools.TransactionHolder;

import app.data.ChatRepository;

import java.lang.ref.WeakReference;
import java.util.Date;

public class AddContactTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Held weakly; getActivity turns it into an Activity only while one is still referenced, so
     * passing a non-Activity context means no progress dialog is ever shown.
     */
    public final WeakReference<Context> contextRef;
    public ProgressDialog progressDialog;

    public final String number;
    public final String note;

    /**
     * Stays -1 unless the profile request succeeds, in which case it holds the server's result
     * code that onPostExecute switches on.
     */
    public int resultCode = -1;

    /**
     * Replaced in onPreExecute, so the holder passed to sendProfileRequest is the same one whose
     * detail is toasted on failure.
     */
    public ErrorHolder errors = new ErrorHolder();

    public Callback listener;

    public AddContactTask(Context context, String number, String note){

        this.number = number;
        this.note = note;
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Skips the dismiss when the Activity is gone or finishing, and any exception from dismiss is
     * only printed, so onPostExecute and onCancelled still go on to the callback.
     */
    public final void dismissProgress(){

        Activity activity = this.getActivity();

        if(activity == null || activity.isFinishing())
            return;

        if(this.progressDialog != null){
            if(this.progressDialog.isShowing()){
                try{
                    this.progressDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The varargs are not read; number and note come from the constructor. Only numbers of length
     * 9 or 11 reach the server. Any other length returns false with no request, for example an 8-
     * or 10-digit number that still got a dialog from onPreExecute.
     */
    public Boolean addContact(String... params){

        boolean success = false;

        Context context = AppUtils.getAppContext();

        // Out-parameters filled by sendProfileRequest; only the ones read in the result-code
        // switch below affect what is stored.
        PositionCounter invitationResult = new PositionCounter();
        PositionCounter relationStatus = new PositionCounter();
        MessageOptions profilePictureCode = new MessageOptions();
        MessageOptions vivaId = new MessageOptions();
        MessageOptions quadatroId = new MessageOptions();
        TransactionHolder fullNumber = new TransactionHolder();
        TransactionHolder plainNickName = new TransactionHolder();
        TransactionHolder presentedAccountName = new TransactionHolder();
        TransactionHolder statusMessage = new TransactionHolder();
        TransactionHolder nickName = new TransactionHolder();
        TransactionHolder profilePictureHolder = new TransactionHolder();

        if((this.number.length()==9 || this.number.length()==11) &&
                VivaAppManager.getInstance(context).sendProfileRequest(107, this.number, this.note, invitationResult,
                        profilePictureCode, vivaId, nickName, fullNumber, plainNickName, statusMessage, relationStatus, quadatroId,
                        presentedAccountName, profilePictureHolder, errors)){

            // A successful request returns true even for result codes the switch ignores, such as
            // 1 or 3, which onPostExecute still turns into a toast.
            success = true;

            this.resultCode = invitationResult.getValueAsInt();

            switch (invitationResult.getValueAsInt()) {
                case 0:  //invitationMessage

                    ContentResolver cr = context.getContentResolver();
                    // Looks up the invitation id returned by the server, so a repeated request
                    // does not store a second invitation row.
                    Cursor cursorinv = cr.query( InvitationsContentProvider.contentUri,
                            new String[] { "invitation_id" },
                            "invitation_id=?",
                            new String[] { String.valueOf(profilePictureCode.getInvitationId()) },
                            null);

                    if(!cursorinv.moveToFirst()){ //if we do not aleady get invitation

                        ContentValues vInv = new ContentValues();
                        // Stored with account id -1 and a body made of the number and the note
                        // joined by a pipe.
                        vInv.put("account_id", -1);
                        vInv.put("invitation_id", profilePictureCode.getInvitationId());
                        vInv.put("direction", 0);
                        vInv.put("invitation_type", 11);
                        vInv.put("invitation_body",
                                this.number+"|"+this.note);

                        vInv.put("invitation_date", new Date().getTime());

                        context.getContentResolver().insert(InvitationsContentProvider.contentUri,
                                vInv);

                    }
                    cursorinv.close();

                    //Invitation Sent

                    break;
                case 2: // success

                    ContentValues cvv = new ContentValues();
                    cvv.put("_id", vivaId.getNumber());
                    cvv.put("identifier", fullNumber.getText()  );
                    cvv.put("quadatro_id", quadatroId.getNumber());
                    cvv.put("display_name", presentedAccountName.getText());
                    cvv.put("personal_message", statusMessage.getText());
                    cvv.put("account_name", plainNickName.getText());
                    cvv.put("raw_contact_id", 0 );
                    cvv.put("vivapin", profilePictureHolder.getPin());
                    // A relation status of 4 maps to 1; every other value, including 0, maps to 0.
                    int statusInfo = relationStatus.getValueAsInt() == 4 ? 1 : 0;
                    cvv.put("relation_status", statusInfo);

                    // Written through the shared repository, keyed by the account id from the
                    // server, with raw_contact_id 0.
                    ChatRepository.insertAccount(context, cvv);

                    break;

            }

        }

        return success;
    }

    /**
     * Returns null when the reference was cleared or the context is not an Activity, and callers
     * then skip all dialog work.
     */
    public final Activity getActivity(){

        Context context = this.contextRef.get();

        if(context == null || !(context instanceof Activity)){
            return null;
        }

        return (Activity) context;
    }


    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // The application context is used so that toasts still show after the Activity has
        // finished.
        Context context = AppUtils.getAppContext();

        this.dismissProgress();

        // On failure the message comes from the error holder, whether the request failed or
        // addContact never sent it because of the number length.
        if(!result){

            Toast.makeText(context,
                    this.errors.getDetail(),
                    Toast.LENGTH_LONG)
                    .show();
        }
        else{
            Toast toast;
            // Result codes other than 0, 1, 2 and 3 produce no toast, though the callback below
            // still runs.
            switch (resultCode) {
                case 0: //invitationMessage
                    //Invitation Sent
                    toast = Toast.makeText(context, context.getString(R.string.messenger_invitationsent),
                            Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 2: // success
                    toast = Toast.makeText(context, context.getString(R.string.contact_added),
                            Toast.LENGTH_LONG);
                    toast.show();

                    break;
                case 3:
                    toast = Toast.makeText(context, context.getString(R.string.messenger_contactalreadyexists),
                            Toast.LENGTH_LONG);
                    toast.show();
                    break;

                case 1: // pin error
                    toast = Toast.makeText(context, context.getString(R.string.error_pin),
                            Toast.LENGTH_LONG);
                    toast.show();
            }
        }

        // Copied to a local before the null check; the callback runs after any toast, on success
        // and on failure alike.
        Callback callback = this.listener;
        if(callback != null){
            callback.onResult(result);
        }
    }

    @Override
    public Boolean doInBackground(String... params) {

        return this.addContact(params);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Shows the dialog for lengths 8 to 11, a wider range than the 9 or 11 that addContact
        // accepts.
        if(this.number.length() > 7 && this.number.length() < 12){

            Activity activity = this.getActivity();


            if(activity != null && !activity.isFinishing()) {

                this.progressDialog = ProgressDialog.show(activity, null,
                        activity.getString(R.string.processing), true);
                // Not cancelable, so it stays until onPostExecute or onCancelled dismisses it.
                this.progressDialog.setCancelable(false);
            }
        }

        this.errors = new ErrorHolder();
    }

    /**
     * Runs instead of onPostExecute after a cancel, so the dialog is dismissed here and onCancel
     * is called rather than onResult.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        this.dismissProgress();

        Callback callback = this.listener;

        if(callback != null){
            callback.onCancel();
        }
    }

    public void setCallback(Callback callback){
        this.listener = callback;
    }

    public interface Callback{

        void onResult(boolean result);
        void onCancel();
    }
}
