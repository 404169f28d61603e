/*
 * Fetches one account's profile from the server by id and stores it as a local account row; the
 * group sync starts it for group owners not known locally. insertContact makes the request and
 * writes the row only when it succeeds, and startInBackground runs the task on the shared thread
 * pool.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.MessageOptions;
import com.quadatro.viva.globaltools.PositionCounter;
import com.quadatro.viva.globaltools.TransactionHolder;
import com.quadatro.viva.globaltools.ValueHolder;
import com.quadatro.viva.globaltools.ErrorHolder;

import app.data.ChatRepository;

public class ContactInsertTask extends AsyncTask<Long, Void, Void> {

    public Context context;

    public ContactInsertTask(Context context){

        // A null context fails here on the calling thread instead of later inside doInBackground.
        if(context == null){
            throw new IllegalArgumentException("Context cannot be null");
        }

        this.context = context;
    }

    /**
     * Only ids[0] is used, so the call needs at least one id; an empty call throws when it indexes
     * the array. Always returns null, and a failed fetch writes nothing because the error holder
     * is not read.
     */
    public Void insertContact(Long... ids){

        TransactionHolder extraInfoHolder = new TransactionHolder();
        TransactionHolder fullNumberHolder = new TransactionHolder();
        TransactionHolder mobileNumberHolder = new TransactionHolder();
        TransactionHolder graphicalIdHolder = new TransactionHolder();
        TransactionHolder vivaPinHolder = new TransactionHolder();

        PositionCounter invitationResult = new PositionCounter();
        PositionCounter holder = new PositionCounter();
        PositionCounter profileTypeHolder = new PositionCounter();

        ErrorHolder errorHolder = new ErrorHolder();
        ValueHolder valueHolder = new ValueHolder();

        MessageOptions options = new MessageOptions();
        TransactionHolder accountName = new TransactionHolder();
        TransactionHolder statusHolder = new TransactionHolder();
        TransactionHolder displayNameHolder = new TransactionHolder();
        TransactionHolder profilePictureHolder = new TransactionHolder();
        PositionCounter profilePictureFormatHolder = new PositionCounter();
        PositionCounter relationStatusHolder = new PositionCounter();


        ErrorHolder error = new ErrorHolder();
        ValueHolder profilePicture = new ValueHolder();
        MessageOptions quadatroId = new MessageOptions();

        VivaAppManager appManager = VivaAppManager.getInstance(context);

        // Holders are filled as out-parameters; only those copied into cv below affect the stored
        // row.
        if(appManager.fetchAccountInfo(105, String.valueOf(ids[0]), new MessageOptions(), extraInfoHolder, fullNumberHolder,
                relationStatusHolder, quadatroId, mobileNumberHolder, profilePictureFormatHolder, displayNameHolder, profilePicture, vivaPinHolder, profileTypeHolder,
                error)){

            ContentValues cv = new ContentValues();

            cv.put("_id", ids[0]);
            cv.put("identifier", extraInfoHolder.getText());
            cv.put("quadatro_id", quadatroId.getNumber());
            cv.put("account_name", fullNumberHolder.getText());
            cv.put("vivapin", vivaPinHolder.getPin());
            cv.put("profile_type", profileTypeHolder.getValueAsInt());

            // Same mapping as when a contact is added by number: 4 becomes 1, anything else 0.
            int statusInfo = relationStatusHolder.getValueAsInt() == 4 ? 1 : 0;
            cv.put("relation_status", statusInfo);

            ChatRepository.insertAccount(context, cv);
        }

        return null;
    }

    public void startInBackground(Long... longs){
        // The thread pool executor lets this run next to other tasks instead of queuing behind
        // them on AsyncTask's default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, longs);
    }

    @Override
    public Void doInBackground(Long... longs) {
        return insertContact(longs);
    }
}
