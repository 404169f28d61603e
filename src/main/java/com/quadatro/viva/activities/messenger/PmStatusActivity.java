/*
 * Lets the user pick a presence from a spinner and a status message from a pinned list or a typed
 * entry. Each change is sent through VivaAppManager on a new thread and applied on the UI thread.
 * Plain presences go through changePresence, the auto-reply row through showAutoReplyDialog and
 * sendAutoReply, and the forward row through ForwardSelectorActivity and onActivityResult. Status
 * text from either source goes through submitStatus. Programmatic spinner moves arm
 * suppressSelection so the next onItemSelected is skipped, and previousPresence holds the presence
 * to restore when an auto-reply or forward attempt is cancelled or fails.
 */
package com.quadatro.viva.activities.messenger;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.android.widget.CustomSelectSpinner;
import com.quadatro.viva.database.InvitationsContentProvider;
import com.quadatro.viva.globaltools.EmojiUtils;
import com.quadatro.viva.globaltools.ParsedResult;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.media.StatusInputDialog;

import java.util.ArrayList;
import java.util.Date;

public class PmStatusActivity extends BaseActivity {

    /**
     * Positions 0–5 show presenceValues in order; selectPresence maps a presence code back to one
     * of these positions.
     */
    public CustomSelectSpinner presenceSpinner;
    public TextView statusText;
    public ProgressBar progressBar;
    public ListView statusList;
    /**
     * Spannable status texts backing statusList's adapter; submitStatus prepends to it and
     * rebuilds the adapter when listChanged is set.
     */
    public ArrayList pinnedStatuses;
    /**
     * Status chosen from the list or typed in; submitStatus re-assigns it only after the server
     * accepts the change.
     */
    public CharSequence currentStatus = "";
    /**
     * One-shot flag: when true, the next onItemSelected call clears it and returns without acting,
     * so selections made by code don't send a request.
     */
    public boolean suppressSelection = false;
    /**
     * Shared by sendAutoReply and the forward request in onActivityResult; its detail is shown in
     * a toast when either of them fails.
     */
    public ParsedResult errorHolder = new ParsedResult();
    /**
     * Passed as the recipient list to sendPresence by sendAutoReply and by the forward request.
     */
    public ArrayList requestList = new ArrayList();
    /**
     * True when the status comes from the typed input dialog, false when it comes from a pinned
     * row. Only true makes submitStatus add the text to the pinned list and the repository, so
     * picking an existing row doesn't duplicate it.
     */
    public boolean listChanged = false;
    /**
     * Presence code read from the session just before the auto-reply or forward row acts. The
     * spinner is moved back to it on cancel or failure, and a value of 6 makes showAutoReplyDialog
     * preload the saved auto-reply text.
     */
    public int previousPresence = 1;
    /**
     * Row position chosen in the auto-reply dialog, or -1 for none. It is set to the preselected
     * row, or -1, each time the dialog is opened.
     */
    public int selectedTemplate = -1;
    /**
     * Spinner value per position: position p shows presenceValues[p], and onItemSelected passes
     * that value to changePresence. For example, position 3 gives 1, which toPresenceCode turns
     * into code 5.
     */
    public Integer[] presenceValues = {5, 4, 2, 1, 6, 7};

    /**
     * Static pass-throughs to the fields and methods of this activity, used by the anonymous
     * listeners and by ChangeAllStatusCallback; the setters return the value they assign.
     */
    public static TextView getStatusText(PmStatusActivity activity) {return activity.statusText;}
    public static boolean isListChanged(PmStatusActivity activity) {return activity.listChanged;}
    public static void callSelectPresence(PmStatusActivity activity, int value) {activity.selectPresence(value);}
    public static boolean setListChanged(PmStatusActivity activity, boolean value) {return activity.listChanged = value;}
    public static ArrayList getPinnedStatuses(PmStatusActivity activity) {return activity.pinnedStatuses;}
    public static CharSequence setCurrentStatus(PmStatusActivity activity, CharSequence value) {return activity.currentStatus = value;}
    public static ListView getStatusList(PmStatusActivity activity) {return activity.statusList;}
    public static void callSubmitStatus(PmStatusActivity activity, String value) {activity.submitStatus(value);}
    public static ProgressBar getProgressBar(PmStatusActivity activity) {return activity.progressBar;}
    public static void callShowStatusInputDialog(PmStatusActivity activity) {activity.showStatusInputDialog();}
    public static CharSequence getCurrentStatus(PmStatusActivity activity) {return activity.currentStatus;}
    public static boolean isSuppressSelection(PmStatusActivity activity) {return activity.suppressSelection;}
    public static boolean setSuppressSelection(PmStatusActivity activity, boolean value) {return activity.suppressSelection = value;}
    public static void callChangePresence(PmStatusActivity activity, int value) {activity.changePresence(value);}
    public static ParsedResult getErrorHolder(PmStatusActivity activity) {return activity.errorHolder;}

    /**
     * Exact, case-sensitive match against the template array, returning the first matching index
     * or -1. The caller strips the auto-reply prefix first so that saved text can match a
     * template.
     */
    public final int indexOfTemplate(String autoReplyMsg) {
        String[] templateList = getResources().getStringArray(R.array.template_text_array);
        int i = 0;
        while (i < templateList.length) {
            if (autoReplyMsg.equals(templateList[i])) {return i;} else {i = i+1;}
        }
        return -1;
    }

    /**
     * Shows a StatusInputDialog that can't be cancelled. A non-empty submitted status is sent by
     * submitStatus on a thread named StatusChange; an empty one only produces a toast.
     */
    public final void showStatusInputDialog() {
        StatusInputDialog dialog = StatusInputDialog.newInstance(1);
        dialog.setCancelable(false);
        dialog.setStatusListener(new StatusInputDialog.StatusInputListener() {
            @Override
            public void onStatusSubmitted(String status) {
                if (!TextUtils.isEmpty(status)) {
                    // a typed status joins the pinned ones once the server took it
                    PmStatusActivity.setListChanged(PmStatusActivity.this, true);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            PmStatusActivity.callSubmitStatus(PmStatusActivity.this, status);
                        }
                    };
                    Thread changeStatusThread = new Thread(runnable, "StatusChange");
                    changeStatusThread.start();
                    // Shown here and hidden by submitStatus's UI-thread callback whether or not
                    // the change succeeds.
                    PmStatusActivity.getProgressBar(PmStatusActivity.this).setVisibility(View.VISIBLE);
                    return;
                }
                Toast.makeText(PmStatusActivity.this, getString(R.string.msg_status_should_not_empty), Toast.LENGTH_LONG).show();
            }
        });
        dialog.show(getSupportFragmentManager(), "show");
    }

    /**
     * Sends a presence change. newPresence is a spinner value and is converted by toPresenceCode
     * before sending, e.g. 2 becomes 3 and 1 becomes 5. The spinner is first moved by
     * selectPresence(newStatus), which also arms suppressSelection.
     */
    public final void changePresence(final int newPresence) {
        final int newStatus = toPresenceCode(newPresence);
        selectPresence(newStatus);
        ArrayList recipientList = newRecipientList();
        // With recipients, ask whether to change the status for all. Yes sends the code with an
        // empty list and writes custom_status to every account on success. No hands the recipients
        // to ChangeAllStatusListener, whose callback excludes them from the local update.
        if (recipientList.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.messenger_changestatustoall);
            builder.setNegativeButton(R.string.no, new ChangeAllStatusListener(this, newStatus, recipientList));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final Thread changeStatusThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList recipients = new ArrayList();
                            ParsedResult result = new ParsedResult();
                            // Blocks this worker thread until the request returns; done is final
                            // so the UI runnable can read it.
                            final boolean done = VivaAppManager.getInstance(PmStatusActivity.this).sendPresence(newStatus, "T", "T", recipients, "0", result);
                            Runnable afterStatusChange = new Runnable() {
                                @Override
                                public void run() {
                                    // On success the spinner follows the session's saved presence
                                    // rather than newStatus. toServerStatus turns that presence
                                    // into the custom_status written to every account through a
                                    // null selection; for example, code 2 gives 5.
                                    if (done) {
                                        PmStatusActivity.callSelectPresence(PmStatusActivity.this, UserSession.getSavedPresence(PmStatusActivity.this));
                                        ContentValues values = new ContentValues();
                                        values.put("custom_status", Integer.valueOf(PmStatusActivity.this.toServerStatus(UserSession.getSavedPresence(PmStatusActivity.this))));
                                        ChatRepository.updateAccount(PmStatusActivity.this, values, null, null, -1L);
                                    }
                                }
                            };
                            PmStatusActivity.this.runOnUiThread(afterStatusChange);
                        }
                    });
                    changeStatusThread.start();
                }
            });
            builder.show();
            return;
        }
        // No recipients: send directly, followed by the same UI-thread update as the yes button.
        final Thread changeStatusThread2 = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList recipients = new ArrayList();
                ParsedResult result = new ParsedResult();
                final boolean done = VivaAppManager.getInstance(PmStatusActivity.this).sendPresence(newStatus, "T", "T", recipients, "0", result);
                Runnable afterStatusChange = new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            PmStatusActivity.callSelectPresence(PmStatusActivity.this, UserSession.getSavedPresence(PmStatusActivity.this));
                            ContentValues values = new ContentValues();
                            values.put("custom_status", Integer.valueOf(PmStatusActivity.this.toServerStatus(UserSession.getSavedPresence(PmStatusActivity.this))));
                            ChatRepository.updateAccount(PmStatusActivity.this, values, null, null, -1L);
                        }
                    }
                };
                PmStatusActivity.this.runOnUiThread(afterStatusChange);
            }
        });
        changeStatusThread2.start();
    }

    /**
     * Runs on a worker thread, and the changeStatus call blocks. Its result is read by the
     * UI-thread runnable.
     */
    public final void submitStatus(final String status) {
        final ParsedResult requestError = new ParsedResult();
        final boolean updated = VivaAppManager.getInstance(this).changeStatus(4, status, requestError);
        Runnable afterStatusChange = new Runnable() {
            @Override
            public void run() {
                // Hidden before branching so the progress bar clears on both success and failure.
                PmStatusActivity.getProgressBar(PmStatusActivity.this).setVisibility(View.GONE);
                if (updated) {
                    PmStatusActivity.setCurrentStatus(PmStatusActivity.this, status);
                    // Only a typed status (listChanged true) is prepended at row 0 and saved with
                    // insertStatus. A new ArrayAdapter is then set so the list shows the grown
                    // array.
                    if (PmStatusActivity.isListChanged(PmStatusActivity.this)) {
                        ArrayList array = PmStatusActivity.getPinnedStatuses(PmStatusActivity.this);
                        array.add(0, EmojiUtils.getSpannable(PmStatusActivity.this, PmStatusActivity.getCurrentStatus(PmStatusActivity.this).toString()));
                        ChatRepository.getInstance(PmStatusActivity.this.getApplicationContext()).insertStatus(PmStatusActivity.getCurrentStatus(PmStatusActivity.this).toString());
                        ListView statusListView = PmStatusActivity.getStatusList(PmStatusActivity.this);
                        statusListView.setAdapter((new ArrayAdapter(PmStatusActivity.this, android.R.layout.simple_list_item_1, PmStatusActivity.getPinnedStatuses(PmStatusActivity.this))));
                        PmStatusActivity.getStatusList(PmStatusActivity.this).invalidate();
                    }
                    // On success the text is also persisted in the session and shown,
                    // emoji-rendered, in statusText.
                    UserSession.getInstance(PmStatusActivity.this.getApplicationContext()).saveStatusMessage(PmStatusActivity.getCurrentStatus(PmStatusActivity.this).toString());
                    PmStatusActivity.getStatusText(PmStatusActivity.this).setText(EmojiUtils.getSpannable(PmStatusActivity.this, PmStatusActivity.getCurrentStatus(PmStatusActivity.this).toString()));
                    return;
                }
                // On failure the detail from this request's result is shown as an error on the status text.
                PmStatusActivity.getStatusText(PmStatusActivity.this).setError(requestError.getDetail());
            }
        };
        runOnUiThread(afterStatusChange);
    }

    /**
     * Maps a presence code to the value stored as custom_status: 5→1, 4→4, 2→5, 3→2, and 6 or 7→6.
     * Any other code, including 1, gives 0.
     */
    public int toServerStatus(int presence) {
        int presenceStatus = 0;
        switch (presence) {
            case 5:
                presenceStatus = 1;
                break;
            case 4:
                presenceStatus = 4;
                break;
            case 2:
                presenceStatus = 5;
                break;
            case 3:
                presenceStatus = 2;
                break;
            case 6:
            case 7:
                presenceStatus = 6;
                break;
        }
        return presenceStatus;
    }

    /**
     * Maps a spinner value to the code passed to sendPresence: 1→5, 2→3, 4→4, 5→2, 6→6, 7→7. Any
     * other value gives 1.
     */
    public int toPresenceCode(int presence) {
        switch (presence) {
            case 1:
                return 5;
            case 2:
                return 3;
            case 4:
                return 4;
            case 5:
                return 2;
            case 6:
                return 6;
            case 7:
                return 7;
        }
        return 1;
    }

    /**
     * Builds a new, empty list on each call.
     */
    public final ArrayList newRecipientList() {
        ArrayList recipientList = new ArrayList();
        return recipientList;
    }

    /**
     * Opens the auto-reply chooser, a free-text field plus a single-choice list of templates. OK
     * sends the typed text if there is any, otherwise the selected template, otherwise restores
     * the spinner. Cancel restores the spinner. The dialog can't be dismissed by back or an
     * outside touch, so one of the two buttons decides.
     */
    public void showAutoReplyDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.autoreply);
        LayoutInflater inflater = getLayoutInflater();
        View viewInflated = inflater.inflate(R.layout.autoreply_layout, null, true);
        dialogBuilder.setView(viewInflated);
        dialogBuilder.setCancelable(false);
        final EditText autoReply = (EditText) viewInflated.findViewById(R.id.et_autoreply);
        int templateIndex = -1;
        ListView templateList = (ListView) viewInflated.findViewById(R.id.lv_autoreply);
        String[] templateText;
        // Already in auto-reply (code 6): preload the saved message minus its "<autoreply label>:"
        // prefix and surrounding spaces, and preselect its row. If it matches no template it is
        // prepended as row 0; for example, templates [A, B] and saved X give [X, A, B] with row 0
        // preselected.
        if (previousPresence == 6) {
            templateText = getResources().getStringArray(R.array.template_text_array);
            String autoReplyMsg = UserSession.getAutoReplyMessage(this).replace(getString(R.string.autoreply) + ":", "").trim();
            templateIndex = indexOfTemplate(autoReplyMsg);
            if (templateIndex==-1) {
                String[] newTemplateText = new String[templateText.length+1];
                newTemplateText[0] = autoReplyMsg;
                System.arraycopy(templateText,0,newTemplateText,1,templateText.length);
                templateText = newTemplateText;
                templateIndex = 0;
            }
        } else {
            // Otherwise show the plain templates with nothing preselected.
            templateText = getResources().getStringArray(R.array.template_text_array);
            templateIndex = -1;
        }
        templateList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, templateText));
        // Final copy for the OK listener, so it indexes the same array the list shows, including a
        // prepended saved message.
        final String[] templates = templateText;
        selectedTemplate = templateIndex;
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Typed text wins and is trimmed; a selected row is sent as it is.
                if (!TextUtils.isEmpty(autoReply.getText().toString())) {
                    PmStatusActivity.this.sendAutoReply(autoReply.getText().toString().trim());
                } else if (selectedTemplate > -1) {
                    PmStatusActivity.this.sendAutoReply(templates[selectedTemplate]);
                } else {
                    // Nothing to send: move the spinner back to previousPresence with the
                    // selection event suppressed, and explain with a toast.
                    PmStatusActivity.setSuppressSelection(PmStatusActivity.this, true);
                    PmStatusActivity.callSelectPresence(PmStatusActivity.this, previousPresence);
                    Toast.makeText(PmStatusActivity.this, getString(R.string.msg_unable_send_autoreply_request), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel restores the previous spinner position without sending anything.
                PmStatusActivity.setSuppressSelection(PmStatusActivity.this, true);
                PmStatusActivity.callSelectPresence(PmStatusActivity.this, previousPresence);
            }
        });
        Dialog dialog = dialogBuilder.create();
        // Rows are checked by hand rather than through the ListView's choice mode. Every visible
        // row is cleared, then the clicked row's check is toggled and selectedTemplate follows its
        // state.
        templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                int count = templateList.getCount();
                for (int b = 0; b < count; b += 1) {
                    // getChildAt covers only the rows currently laid out, so indexes beyond them
                    // return null and are skipped.
                    final CheckedTextView ctv = (CheckedTextView)templateList.getChildAt(b);
                    if (ctv!=null) {
                        ctv.setChecked(false);
                    }
                }
                templateList.invalidate();
                CheckedTextView curTextView = (CheckedTextView) view;
                curTextView.setChecked(!curTextView.isChecked());
                if (curTextView.isChecked()) {
                    selectedTemplate = position;
                } else {
                    selectedTemplate = -1;
                }
            }
        });
        dialog.show();
        // Preselection checks the row visually; selectedTemplate already holds its position, so
        // pressing OK with empty text uses it.
        if (templateIndex>-1) {
            final int checkedIndex = templateIndex;
            Runnable selectIt = new Runnable() {
                @Override
                public void run() {
                    final CheckedTextView checkedIt = (CheckedTextView)templateList.getChildAt(checkedIndex);
                    if (checkedIt!=null) {
                        checkedIt.setChecked(true);
                    }
                }
            };
            // Delayed 200 ms so the rows exist after the dialog lays out. getChildAt takes a
            // visible-row index, which equals the adapter position while the list is still
            // unscrolled.
            templateList.postDelayed(selectIt,200);
        }
    }

    /**
     * Sends presence code 6 with the formatted auto-reply text through sendPresence. requestList
     * and errorHolder are the shared activity fields.
     */
    public void sendAutoReply(final String autoReplyMessage) {
        // Formatted into the autoreply_message string on the calling thread; the worker only sends
        // the finished text.
        final String text = getString(R.string.autoreply_message, autoReplyMessage);
        Thread replyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                VivaAppManager instance = VivaAppManager.getInstance(PmStatusActivity.this);
                final boolean result = instance.sendPresence(6, "T", "T", requestList, text, errorHolder);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success mirrors changePresence: follow the saved presence and write its
                        // custom_status to all accounts. Failure reverts the spinner to
                        // previousPresence and shows errorHolder's detail.
                        if (result) {
                            PmStatusActivity.callSelectPresence(PmStatusActivity.this, UserSession.getSavedPresence(PmStatusActivity.this));
                            ContentValues values = new ContentValues();
                            values.put("custom_status", Integer.valueOf(PmStatusActivity.this.toServerStatus(UserSession.getSavedPresence(PmStatusActivity.this))));
                            ChatRepository.updateAccount(PmStatusActivity.this, values, null, null, -1L);
                        } else {
                            PmStatusActivity.setSuppressSelection(PmStatusActivity.this, true);
                            PmStatusActivity.callSelectPresence(PmStatusActivity.this, previousPresence);
                            Toast.makeText(PmStatusActivity.this, errorHolder.getDetail(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
        replyThread.start();
    }

    /**
     * Moves the spinner to the position of a presence code. For every position this undoes
     * presenceValues plus toPresenceCode; for example, code 5 goes to position 3, whose value 1
     * maps back to 5. suppressSelection is armed first, even for codes with no case, and those
     * leave the spinner where it is.
     */
    public final void selectPresence(int presence) {
        suppressSelection = true;
        switch (presence) {
            case 5:
                presenceSpinner.setSelection(3);
                return;
            case 4:
                presenceSpinner.setSelection(1);
                return;
            case 2:
                presenceSpinner.setSelection(0);
                return;
            case 3:
                presenceSpinner.setSelection(2);
                return;
            case 6:
                presenceSpinner.setSelection(4);
                return;
            case 7:
                presenceSpinner.setSelection(5);
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A forward target was chosen: send code 7 with the chosen account id as the text; if the
        // "_id" extra is absent, -1 is sent.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final long accountId = data.getLongExtra("_id", -1L);
            Thread replyThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    VivaAppManager instance = VivaAppManager.getInstance(PmStatusActivity.this);
                    final boolean result = instance.sendPresence(7, "T", "T", requestList, "" + accountId, PmStatusActivity.getErrorHolder(PmStatusActivity.this));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner returns to previousPresence on both outcomes, unlike
                            // sendAutoReply, which follows the saved presence on success.
                            PmStatusActivity.setSuppressSelection(PmStatusActivity.this, true);
                            PmStatusActivity.callSelectPresence(PmStatusActivity.this, previousPresence);
                            if (result) {
                                Toast.makeText(PmStatusActivity.this, getString(R.string.msg_forward_request_sent), Toast.LENGTH_LONG).show();
                                // Records the forward request as a local invitation row with fixed
                                // type 36, direction 0 and status 1, stamped with the current time
                                // in milliseconds.
                                ContentValues values = new ContentValues();
                                values.put("account_id", Long.valueOf(accountId));
                                values.put("invitation_type", 36);
                                values.put("direction", 0);
                                values.put("status", 1);
                                values.put("invitation_date", Long.valueOf(new Date().getTime()));
                                PmStatusActivity.this.getContentResolver().insert(InvitationsContentProvider.contentUri, values);
                            } else {
                                Toast.makeText(PmStatusActivity.this, PmStatusActivity.getErrorHolder(PmStatusActivity.this).getDetail(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
            replyThread.start();
            return;
        }
        // A cancelled forward pick or another request code: re-sync the spinner to the saved
        // presence without triggering a send.
        suppressSelection = true;
        selectPresence(UserSession.getSavedPresence(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_status_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        suppressSelection = true;
        statusText = (TextView) findViewById(R.id.tv_status);
        presenceSpinner = (CustomSelectSpinner) findViewById(R.id.sp_presence);
        ImageButton pinButton = (ImageButton) findViewById(R.id.iv_pin);
        pinnedStatuses = new ArrayList();
        // Stored status messages are loaded, empty ones are skipped, and each is rendered as an
        // emoji spannable for the pinned list.
        ArrayList<String> temp = ChatRepository.getInstance(this).getStatusMessages();
        for (int i = 0; i < temp.size(); i++) {
            if (!TextUtils.isEmpty(temp.get(i))) {
                pinnedStatuses.add(EmojiUtils.getSpannable(this, temp.get(i)));
            }
        }
        statusText = (TextView) findViewById(R.id.tv_status);
        progressBar = (ProgressBar) findViewById(R.id.pb_changeStatus);
        statusList = (ListView) findViewById(R.id.lv_status);
        // Shows the session's status message; currentStatus stays empty until a list pick or a
        // typed entry.
        statusText.setText(EmojiUtils.getSpannable(this, UserSession.getInstance(this).getStatusMessage()));
        statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A pinned pick clears any earlier error and clears listChanged so that
                // submitStatus won't pin the same text again.
                PmStatusActivity.getStatusText(PmStatusActivity.this).setError(null);
                PmStatusActivity.setListChanged(PmStatusActivity.this, false);
                PmStatusActivity.setCurrentStatus(PmStatusActivity.this, (CharSequence) PmStatusActivity.getStatusList(PmStatusActivity.this).getItemAtPosition(position));
                Runnable runnable = new Runnable() {
                    @Override 
                    public void run() {
                        // currentStatus is read on the worker thread; it was set on the UI thread
                        // before the thread started.
                        if (PmStatusActivity.getCurrentStatus(PmStatusActivity.this) != null) {
                            PmStatusActivity.callSubmitStatus(PmStatusActivity.this, PmStatusActivity.getCurrentStatus(PmStatusActivity.this).toString());
                        }
                    }
                };
                Thread changeStatusThread = new Thread(runnable, "StatusChange");
                changeStatusThread.start();
                PmStatusActivity.getProgressBar(PmStatusActivity.this).setVisibility(View.VISIBLE);
            }
        });
        pinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PmStatusActivity.callShowStatusInputDialog(PmStatusActivity.this);
            }
        });
        // The adapter is set before selectPresence so that the requested position exists.
        PresenceAdapter spinnerAdapter = new PresenceAdapter(this, R.layout.presence_raw, presenceValues);
        presenceSpinner.setAdapter(spinnerAdapter);
        // selectPresence leaves suppressSelection armed, so the initial selection reported on
        // first layout is ignored.
        selectPresence(UserSession.getSavedPresence(this));
        statusList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, pinnedStatuses));

        presenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                // Consume the one-shot flag set by selectPresence and ignore this event.
                if (PmStatusActivity.isSuppressSelection(PmStatusActivity.this)) {
                    PmStatusActivity.setSuppressSelection(PmStatusActivity.this, false);
                    return;
                }
                switch (position) {
                    // Positions 4 (value 6) and 5 (value 7) don't send at once. They first record
                    // the saved presence, then open the auto-reply dialog or the forward picker;
                    // the picker uses request code 1, which onActivityResult matches.
                    case 4:
                        previousPresence = UserSession.getSavedPresence(PmStatusActivity.this);
                        showAutoReplyDialog();
                        return;
                    case 5:
                        previousPresence = UserSession.getSavedPresence(PmStatusActivity.this);
                        Intent intent = new Intent(PmStatusActivity.this, ForwardSelectorActivity.class);
                        startActivityForResult(intent, 1);
                        return;
                    default:
                        // Positions 0–3 send presenceValues[position]; for example, position 1
                        // sends spinner value 4, which becomes code 4.
                        PmStatusActivity.callChangePresence(PmStatusActivity.this, presenceValues[position]);
                        return;
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders presenceValues with a label and a platform presence icon. getView and
     * getDropDownView bind rows the same way, reusing a recycled row's PresenceViewHolder from its
     * tag instead of looking up its views again.
     */
    public class PresenceAdapter extends ArrayAdapter {
        public Integer[] presenceValues;
        public LayoutInflater inflater;

        public PresenceAdapter(Context context, int textViewResourceId, Integer[] values) {
            super(context, textViewResourceId, values);
            presenceValues = values;
            inflater = getLayoutInflater();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            PresenceViewHolder holder;
            View result;
            if (convertView == null) {
                holder = new PresenceViewHolder();
                result = inflater.inflate(R.layout.presence_raw, null);
                holder.label = (TextView) result.findViewById(R.id.tv_presence);
                holder.icon = (ImageView) result.findViewById(R.id.iv_presence);
                result.setTag(holder);
            } else {
                PresenceViewHolder old = (PresenceViewHolder) convertView.getTag();
                result = convertView;
                holder = old;
            }
            // Values 6, 7 and 1 share presence_invisible, so only the label tells them apart. Each
            // of the six values the activity passes in has a case, so a recycled row is rebound.
            switch (presenceValues[position]) {
                case 5:
                    holder.label.setText(R.string.messenger_statusonline);
                    holder.icon.setImageResource(android.R.drawable.presence_online);
                    break;
                case 4:
                    holder.label.setText(R.string.messenger_statusbusy);
                    holder.icon.setImageResource(android.R.drawable.presence_busy);
                    break;
                case 2:
                    holder.label.setText(R.string.messenger_statusaway);
                    holder.icon.setImageResource(android.R.drawable.presence_away);
                    break;
                case 6:
                    holder.label.setText(R.string.messenger_statusautoreply);
                    holder.icon.setImageResource(android.R.drawable.presence_invisible);
                    break;
                case 7:
                    holder.label.setText(R.string.messenger_statusforward);
                    holder.icon.setImageResource(android.R.drawable.presence_invisible);
                    break;
                case 1:
                    holder.label.setText(R.string.messenger_statusinvisible);
                    holder.icon.setImageResource(android.R.drawable.presence_invisible);
                    break;
            }
            return result;
        }

        @Override 
        public View getView(int position, View convertView, ViewGroup parent) {
            PresenceViewHolder holder;
            View result;
            if (convertView == null) {
                holder = new PresenceViewHolder();
                result = inflater.inflate(R.layout.presence_raw, null);
                holder.label = (TextView) result.findViewById(R.id.tv_presence);
                holder.icon = (ImageView) result.findViewById(R.id.iv_presence);
                result.setTag(holder);
            } else {
                PresenceViewHolder old = (PresenceViewHolder) convertView.getTag();
                result = convertView;
                holder = old;
            }
            // Same mapping as the drop-down, so the closed spinner matches the picked row.
            switch (presenceValues[position]) {
                case 5:
                    holder.label.setText(R.string.messenger_statusonline);
                    holder.icon.setImageResource(android.R.drawable.presence_online);
                    break;
                case 4:
                    holder.label.setText(R.string.messenger_statusbusy);
                    holder.icon.setImageResource(android.R.drawable.presence_busy);
                    break;
                case 2:
                    holder.label.setText(R.string.messenger_statusaway);
                    holder.icon.setImageResource(android.R.drawable.presence_away);
                    break;
                case 6:
                    holder.label.setText(R.string.messenger_statusautoreply);
                    holder.icon.setImageResource(android.R.drawable.presence_invisible);
                    break;
                case 7:
                    holder.label.setText(R.string.messenger_statusforward);
                    holder.icon.setImageResource(android.R.drawable.presence_invisible);
                    break;
                case 1:
                    holder.label.setText(R.string.messenger_statusinvisible);
                    holder.icon.setImageResource(android.R.drawable.presence_invisible);
                    break;
            }
            return result;
        }

        /**
         * Cached views of one presence_raw row, stored as that row's tag.
         */
        public class PresenceViewHolder {
            public TextView label;
            public ImageView icon;
        }
    }
}
