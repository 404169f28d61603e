/*
 * Lists invitations of type 11 for one direction, which is read from the fragment arguments, and
 * loads them through a CursorLoader into an InvitationAdapter. Tapping a row's action stores that
 * row's invitation_id in the shared invitationId field and opens a confirm dialog. Confirming
 * starts a background thread that answers or cancels the invitation on the server through
 * VivaAppManager and then updates the local content providers. It then returns to the UI thread to
 * dismiss the progress dialog, run the list query again and report any failure. The holder fields
 * are shared by every request and are read after answerInvitation returns.
 */
package com.quadatro.viva.fragments.messenger;

import app.base.BaseFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.messenger.InvitationAdapter;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.database.UpdatesContentProvider;
import com.quadatro.viva.globaltools.IntCounter;
import com.quadatro.viva.globaltools.NumericStringValue;
import com.quadatro.viva.globaltools.ParsedResult;
import com.quadatro.viva.globaltools.TextSetting;

import app.data.ChatRepository;

import java.util.Date;
import androidx.loader.app.LoaderManager;

public class InvitationsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Direction filter read from the "DIRECTION" argument, -1 when the key is absent; both the
     * loader and queryInvitations filter on it.
     */
    public int direction;
    public long accountId;

    /**
     * Each action replaces this dialog, and the background work dismisses it from the UI thread
     * when it finishes.
     */
    public ProgressDialog progressDialog;

    public ListView listView;
    public InvitationAdapter adapter;

    /**
     * Out-parameters passed to answerInvitation; after a successful acceptance their values make
     * up the account row given to ChatRepository.insertAccountWithCallback.
     */
    public NumericStringValue accountIdValue = new NumericStringValue();
    public TextSetting accountKey  = new TextSetting();
    public TextSetting identifier  = new TextSetting();
    public TextSetting accountName = new TextSetting();
    public TextSetting personalMessage = new TextSetting();
    public TextSetting displayName = new TextSetting();
    public TextSetting vivapin = new TextSetting();
    public NumericStringValue quadatroIdValue = new NumericStringValue();
    public IntCounter relationStatusValue = new IntCounter();

    /**
     * Receives the server's result; code 165 also triggers local deletion, and its detail is the
     * text of the failure toast.
     */
    public ParsedResult invitationResult = new ParsedResult();

    /**
     * The invitation the open dialog acts on; each tap sets it from the tapped row before the
     * dialog opens, so a later tap replaces it.
     */
    public long invitationId = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.chat_listview, null);

        // Read here, before onViewCreated creates the loader, so onCreateLoader sees the value.
        direction = getArguments().getInt("DIRECTION", -1);
        accountId = UserSession.getAccountId(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.chat_list);

        TextView emptyView = (TextView) getView().findViewById(R.id.empty_list_view);
        emptyView.setText(R.string.no_invitations);

        // The adapter starts with no cursor; the loader started below delivers one through
        // onLoadFinished.
        adapter = new InvitationAdapter(getActivity(), null, accountId);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        getLoaderManager().initLoader(0, null, this);

        adapter.setActionListener(new InvitationAdapter.InvitationActionListener() {

            @Override
            public void onAction(int position, int action) {

                // Reads direction and invitation_id from the adapter's item for the tapped
                // position.
                Cursor c = (Cursor) adapter.getItem(position);
                int directionValue = c.getInt(c.getColumnIndex("direction"));
                invitationId = c.getInt(c.getColumnIndex("invitation_id"));

                // direction 1: invitation received by this account
                if (directionValue == 1) {
                    // The accept button opens the accept dialog; any other action on a received
                    // invitation is handled as a rejection.
                    if (action == R.id.btnAccept) {

                        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                        confirmDialog.setMessage(R.string.accept_invitation_message);
                        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                onAcceptClicked();
                            }
                        } );
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else {

                        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                        confirmDialog.setMessage(R.string.reject_invitation_message);
                        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                onRejectClicked();
                            }
                        } );
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    }
                } else {

                    // Any direction other than 1 is handled as a sent invitation, so the only
                    // choice offered is to cancel it.
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
                    confirmDialog.setMessage(R.string.cancel_invitation_message);
                    confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            onCancelClicked();
                        }
                    } );
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();
                }
            }
        } );
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Both filter values are passed as bound string arguments, not spliced into the SQL.
        String where = "invitation_type = ? AND direction = ?";
        String[] whereArgs = {String.valueOf(11), String.valueOf(direction) };
        return new CursorLoader(getActivity(), InvitationsContentProvider.contentUri, invitationColumns, where, whereArgs, null);
    }

    /**
     * Loader cursors are passed with queried set to false, so swapListCursor never closes them;
     * the loader manages them.
     */
    public void bindCursor(Loader loader, Cursor cursor) {

        swapListCursor(cursor, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        bindCursor(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        swapListCursor(null, false);
    }

    /**
     * Projection used by both onCreateLoader and queryInvitations, so both cursors have the same
     * columns.
     */
    public String[] invitationColumns = { "_id",
                                          "account_id",
                                          "direction",
                                          "invitation_type",
                                          "invitation_body",
                                          "invitation_date",
                                          "invitation_id",
                                          "status" };

    /**
     * Runs a synchronous query on the calling thread and marks the result as queried, so this
     * fragment closes it when it is later replaced.
     */
    private void queryInvitations() {

        String where = "invitation_type = 11 AND direction = " + direction;
        Cursor cursor = getActivity().getContentResolver().query(InvitationsContentProvider.contentUri, invitationColumns, where, null, null);

        swapListCursor(cursor, true);
    }

    /**
     * The cursor this fragment opened itself in queryInvitations; null while the adapter holds a
     * loader cursor or no cursor.
     */
    private Cursor queriedCursor;

    private void swapListCursor(Cursor cursor, boolean queried) {

        // The old cursor is closed only if this fragment opened it; the identity check stops the
        // cursor just installed from being closed when the same one is passed again.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null && old != cursor && old == queriedCursor)
            old.close();
        queriedCursor = queried ? cursor : null;
    }

    public final void onAcceptClicked() {

        // The activity is captured now so the background thread still has a Context if
        // getActivity() later returns null.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing), true);
        final Activity activity = getActivity();

        new Thread(new Runnable() {

            @Override
            public void run() {

                // Blocking server call on the worker thread; "T" answers the invitation here,
                // while onRejectClicked passes "F". On return the holder fields carry the new
                // contact's data.
                final boolean success = VivaAppManager.getInstance(activity).answerInvitation(invitationId, "T", accountIdValue, accountKey, identifier, accountName, personalMessage, relationStatusValue, quadatroIdValue, displayName, vivapin, invitationResult);

                if (success) {

                    final ContentValues values = new ContentValues();
                    values.put("_id", accountIdValue.getNumber());
                    values.put("identifier", identifier.getText());
                    values.put("display_name", displayName.getText());
                    values.put("vivapin", vivapin.getText());
                    values.put("quadatro_id", quadatroIdValue.getNumber());
                    values.put("account_name", accountName.getText());
                    values.put("raw_contact_id", 0);
                    values.put("personal_message", personalMessage.getText());
                    // Relation status 4 is stored as 1, and any other value as 0.
                    values.put("relation_status", (relationStatusValue.getValueAsInt() == 4? 1 : 0));

                    // Once the account insert completes, the callback adds an entry to the updates
                    // table for the new contact.
                    ChatRepository.insertAccountWithCallback(activity, values, new ChatRepository.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            // Any error while writing the update row is caught and ignored, so it
                            // cannot stop the accept flow.
                            try {
                                // With "_id DESC" the first row is the highest id, and the new id is
                                // that plus 1. For example, highest 7 gives 8, and an empty table
                                // gives 1.
                                final Cursor c = activity.getContentResolver().query(UpdatesContentProvider.contentUri, new String[]{"_id"}, null, null, "_id DESC");

                                long lastMsgId = 0;
                                if (c.moveToFirst())
                                    lastMsgId = c.getLong(0);

                                c.close();

                                ContentValues cv = new ContentValues();
                                cv.put("_id", lastMsgId + 1);
                                cv.put("account_id", accountIdValue.getNumber());
                                cv.put("updates_date", new Date().getTime());
                                cv.put("updates_type", 18);
                                cv.put("updates_message", activity.getString(R.string.hasjoined, ""));

                                activity.getContentResolver().insert(UpdatesContentProvider.contentUri, cv);
                                // Sets the session flag that new updates exist.
                                UserSession.getInstance(activity).setHasNewUpdates(true);
                            } catch (Throwable ex) {
                            }
                        }
                    });

                    // Deletes every local row with this invitation_id once the server has
                    // accepted.
                    activity.getContentResolver().delete(InvitationsContentProvider.contentUri, "invitation_id = ?", new String[] { String.valueOf(invitationId) });

                }
                else if (invitationResult.getCode() == 165)
                {
                    // Code 165 also removes the local invitation even though the answer failed, so
                    // the row disappears after the next query.
                    activity.getContentResolver().delete(InvitationsContentProvider.contentUri, "invitation_id = ?", new String[] { String.valueOf(invitationId) });
                }

                // The dialog is dismissed before the fragment check, so it closes even when the
                // fragment is no longer attached.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing())
                            try {
                                progressDialog.dismiss();
                            }catch(Exception e){}

                        if (getActivity() == null)
                            return;

                        // Replaces the adapter's cursor with a fresh query so the deleted row
                        // disappears.
                        queryInvitations();

                        if (!success)
                            Toast.makeText(getActivity(), invitationResult.getDetail(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Runs like acceptance with "F" but adds no contact; here the list is queried again before the
     * dialog is dismissed.
     */
    public final void onRejectClicked() {

        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing), true);
        final Activity activity = getActivity();

        new Thread(new Runnable() {

            @Override
            public void run() {

                final boolean success = VivaAppManager.getInstance(activity).answerInvitation(invitationId, "F", accountIdValue, accountKey, identifier, accountName, personalMessage, relationStatusValue, quadatroIdValue, displayName, vivapin, invitationResult);

                if (success) {

                    // A successful rejection deletes the local row, as code 165 does below.
                    activity.getContentResolver().delete(InvitationsContentProvider.contentUri, "invitation_id = ?", new String[] { String.valueOf(invitationId) });
                }
                else if (invitationResult.getCode() == 165)
                {
                    activity.getContentResolver().delete(InvitationsContentProvider.contentUri, "invitation_id = ?", new String[] { String.valueOf(invitationId) });
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (getActivity() != null)
                            queryInvitations();

                        if (progressDialog != null && progressDialog.isShowing())
                            try {
                                progressDialog.dismiss();
                            }catch(Exception e){}

                        if (!success && getActivity() != null)
                            Toast.makeText(getActivity(), invitationResult.getDetail(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Cancels an invitation this account sent by calling deleteAccountOnServer with its id; it
     * does nothing when invitationId is -1.
     */
    public final void onCancelClicked() {
        if (invitationId != -1) {

            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing), true);
            final Activity activity = getActivity();

            new Thread(new Runnable() {

                @Override
                public void run() {

                    // Blocking server call; the local delete and all UI work happen afterwards on
                    // the main thread.
                    final boolean success = VivaAppManager.getInstance(activity).deleteAccountOnServer(invitationId, invitationResult);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The local row is deleted through the captured activity, before the
                            // fragment check, so this happens even when the fragment is detached.
                            if (success) {
                                String where = "invitation_id = " + invitationId;

                                activity.getContentResolver().delete(InvitationsContentProvider.contentUri, where, null);
                            }
                            if (getActivity() == null)
                                return;
                            progressDialog.dismiss();
                            // On success the list is queried again; on failure the rows stay and a
                            // fixed message is shown rather than the server detail.
                            if (success) {
                                Toast.makeText(getActivity(), getString(R.string.invitation_cancelled), Toast.LENGTH_LONG).show();
                                queryInvitations();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.menu_cancelinvitationfailed), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
