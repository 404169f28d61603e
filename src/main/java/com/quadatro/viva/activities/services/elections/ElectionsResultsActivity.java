/*
 * Shows election tallies in three groups: summary, lists and candidates. Each row pairs a locally
 * computed count with an editable official count, which is saved to the repository when its field
 * loses focus. On creation, loadResults reads the stored rows, or builds and stores them from
 * voter, list and candidate data. The adapter's filter then shows one group at a time, driven by
 * the radio group. The close button moves the session's elections state from 5 to 6 after
 * confirmation and then submits; the button label and the rows' enabled state both follow that
 * state.
 */
package com.quadatro.viva.activities.services.elections;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

import com.quadatro.viva.R;
import com.quadatro.viva.customcontrols.EditTextCleanableWatchers;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.services.ElectionsService;

import norlavel.ElectionsRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class ElectionsResultsActivity extends BaseActivity {

    public RadioGroup summaryRadioGroup;
    public ListView resultsListView;
    /**
     * loadResults replaces this list, so it must run before setupResultsAdapter. The adapter keeps
     * a reference to the list it receives and clears and refills that same list on every filter.
     */
    public ArrayList results = new ArrayList();
    public ResultsAdapter resultsAdapter;
    public TextView listsTitleView;
    public Button closeButton;
    /**
     * serviceBound is true only between onServiceConnected and a disconnect or unbind.
     * serviceBindRequested records a successful bindService call, so unbindService is only called
     * for a binding that was made.
     */
    public boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    public ElectionsService electionsService;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elections_results);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listsTitleView = findViewById(R.id.txtListsTitle);
        resultsListView = findViewById(R.id.lvElectionsResults);
        summaryRadioGroup = findViewById(R.id.radioGroupElectResults);
        closeButton = findViewById(R.id.btnClose);

        // Hide results list until it's ready
        resultsListView.setVisibility(View.INVISIBLE);

        // Load stored results, or build them on first run
        loadResults();

        // Init adapter
        setupResultsAdapter(results);

        // Add listener, force default view
        attachListeners();
        // Checking the summary button after attachListeners lets the listener apply the type-1
        // filter. Its publishResults is what makes the hidden list visible.
        summaryRadioGroup.check(R.id.rbKalamSummary);

        refreshCloseButton();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onBackPressed() {
        // Clearing focus fires the row's focus-loss handler, which saves a typed official count
        // before the activity leaves.
        resultsAdapter.clearEditFocus();
        super.onBackPressed();
    }

    @Override protected void onDestroy() {
        unbindElectionsService();
        super.onDestroy();
    }

    private void bindElectionsService() {
        if (serviceConnection == null) return;
        Intent startIntent = new Intent(hostContext, ElectionsService.class);
        // The binding completes asynchronously, so serviceBound changes only later, in
        // onServiceConnected.
        if (bindService(startIntent, serviceConnection, BIND_AUTO_CREATE)) serviceBindRequested = true;
    }

    private void unbindElectionsService() {
        if (serviceConnection == null) return;
        // Without this flag, unbinding a connection that was never registered would make
        // unbindService throw.
        if (serviceBindRequested) {
            unbindService(serviceConnection);
            serviceBindRequested = false;
            serviceBound = false;
        }
    }

    private void setupResultsAdapter(ArrayList resultsArrayList) {
        resultsAdapter = new ResultsAdapter(hostContext, resultsArrayList);
        resultsListView.setAdapter(resultsAdapter);
    }

    private void attachListeners() {
        summaryRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hide soft keyboard if visible
                AppUtils.hideSoftKeyboard(summaryRadioGroup);
                // Clear focus from focused EditText if exists
                resultsAdapter.clearEditFocus();
                if (checkedId == R.id.rbKalamSummary) {
                    listsTitleView.setVisibility(View.GONE);
                    // The filter argument is compared as text with String.valueOf(resultsType). So
                    // "1" selects summary rows, "2" list rows and "3" candidate rows.
                    resultsAdapter.getFilter().filter(String.valueOf(1));
                } else if (checkedId == R.id.rbListsSummary) {
                    listsTitleView.setVisibility(View.VISIBLE);
                    resultsAdapter.getFilter().filter(String.valueOf(2));
                } else if (checkedId == R.id.rbCandidatesSummary) {
                    listsTitleView.setVisibility(View.GONE);
                    resultsAdapter.getFilter().filter(String.valueOf(3));
                }
                resultsAdapter.notifyDataSetChanged();
            }
        });
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override public void onSafeClick(View v) {
                // Clear focus from focused EditText if exists
                resultsAdapter.clearEditFocus();
                // Disallow clear focus
                resultsAdapter.setClearOnFocus(false);
                // While the dialog is open, a field that regains focus is not emptied, because
                // clearOnFocus is off; onCancel turns it back on. The focus cleared just before
                // saves any pending edit.
                switch (sessionManager.getElectionsState()) {
                    case 5: // ballot box still open

                        // Binding to Elections Service
                        if (!AppUtils.isDemoAccount()) {
                            // The service is bound only if it is already running, so that
                            // onConfirm can cancel its calls and stop it.
                            if (ClipboardUtils.isServiceRunning(hostContext, ElectionsService.class.getName())) {
                                bindElectionsService();
                            }
                        }

                        // Show confirm close dialog
                        AppUtils.showConfirmDialogWithLabels(
                                hostContext,
                                "إقفال الصندوق وإرسال النتائج",
                                "هل أنت متأكد من جميع النتائج المدخلة؟" + "\n" + "لا يمكن التراجع بعد الضغط على زر نعم",
                                "نعم", // Positive button label
                                "لا", // Negative button label
                                new AppUtils.ConfirmCallback() {
                                    @Override public void onConfirm() {
                                        // This is true only if onServiceConnected has already run;
                                        // otherwise the code goes straight to unbinding.
                                        if (serviceBound) {
                                            electionsService.cancelCalls();
                                            electionsService.stopSelf();
                                        }
                                        unbindElectionsService();
                                        // The state is set to 6 before notifyDataSetChanged, so
                                        // re-rendered rows see a state of 6 or more and disable
                                        // their fields. refreshCloseButton then relabels the
                                        // button for sending.
                                        sessionManager.setElectionsState(6);
                                        resultsAdapter.notifyDataSetChanged();
                                        refreshCloseButton();
                                        // Upload results
                                        handleSubmitAction();
                                    }

                                    @Override public void onCancel() {
                                        unbindElectionsService();
                                        resultsAdapter.setClearOnFocus(true);
                                    }
                                });
                        break;
                    case 6: // box closed, results not sent yet
                        // Pressing the button again in state 6 retries the upload, for example
                        // after a failed attempt.
                        handleSubmitAction();
                        break;
                }
            }
        });
    }

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            // Bound to ElectionsService, get the service instance from the binder
            ElectionsService.ElectionsBinder binder = (ElectionsService.ElectionsBinder) service;
            electionsService = binder.getService();
            // A binder that returns no service leaves serviceBound false, so onConfirm will not
            // touch the service.
            if (electionsService != null) serviceBound = true;
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Demo accounts skip the upload and jump straight to state 7, which hides the close button.
     * Other accounts upload and report back through onSubmitResult.
     */
    public final void handleSubmitAction() {
        if (AppUtils.isDemoAccount()) {
            sessionManager.setElectionsState(7);
            refreshCloseButton();
        } else {
            // Upload results
            ElectionsSyncHelper.uploadAll(hostContext, new ElectionsSyncHelper.CompletionCallback() {
                @Override public void onFinished(boolean success) {
                    onSubmitResult(success);
                }
            });
        }
    }

    public final void refreshCloseButton() {
        switch (sessionManager.getElectionsState()) {
            case 6: // box closed, results not sent yet
                closeButton.setText("إرسال النتائج");
                break;
            case 7: // results sent
                closeButton.setVisibility(View.GONE);
                break;
            case 5: // ballot box still open
                closeButton.setText("إقفال الصندوق");
                break;
        }
    }

    /**
     * This method changes no state itself. The button follows whatever state the session holds
     * after uploadAll, so it keeps its send label while the state stays 6.
     */
    public final void onSubmitResult(boolean success) {
        if (!success) {
            AppUtils.showAlertDialogWithLabel(
                    hostContext,
                    null,
                    "فشلت عملية إرسال النتائج، الرجاء التأكد من الاتصال بالانترنت وإعادة المحاولة",
                    "موافق",
                    null
            );
        }
        refreshCloseButton();
    }

    public void loadResults() {
        // Table 6 holds the stored results
        if (ElectionsRepository.countTable(hostContext, 6) > 0) {
            results = ElectionsModel.Tools.toSpecificArray(ElectionsRepository.queryAll(hostContext, 6));
        } else {
            int voters = ElectionsRepository.countTable(hostContext, 1);
            int votedVoters = ElectionsRepository.countVotedVoters(hostContext);
            int whiteFarz = ElectionsRepository.countFarzForItem(999, 2);
            int emptyFarz = ElectionsRepository.countFarzForItem(9999, 2);
            // The fifth summary value is voters who voted minus the count under item 9999. For
            // example, 300 voted and 12 counted gives 288.
            int invalidInFarz = votedVoters - emptyFarz;
            int[] kalamResultsKeys = {
                    1,
                    2,
                    3,
                    4,
                    5
            };
            String[] kalamResultsKeyNames = {
                    "مجموع الناخبين",
                    "مجموع المقترعين",
                    "مجموع الأوراق البيضاء",
                    "مجموع الأوراق الباطلة",
                    "المجموع المعول عليه"
            };
            int[] kalamResultsValues = {
                    voters,
                    votedVoters,
                    whiteFarz,
                    emptyFarz,
                    invalidInFarz
            };
            // This builds five summary rows of type 1 with keys 1 to 5. Ours and officials start
            // equal; officials are what the user later edits.
            for (int i = 0; i < 5; i++) {
                ElectionsModel.Result resultsController = new ElectionsModel.Result();
                resultsController.setResultsKey(kalamResultsKeys[i]);
                resultsController.setResultsKeyName(kalamResultsKeyNames[i]);
                resultsController.setResultsOurs(kalamResultsValues[i]);
                resultsController.setResultsOfficials(kalamResultsValues[i]);
                resultsController.setResultsType(1);
                results.add(resultsController);
            }
            // Get total farz for each list
            ArrayList runningLists = ElectionsModel.Tools.toSpecificArray(ElectionsRepository.queryAll(hostContext, 2));
            // Loop over lists
            for (Iterator<ElectionsModel.RunningList> it = runningLists.iterator(); it.hasNext(); ) {
                ElectionsModel.RunningList listController = it.next();
                // Get votes count for current list
                int listTotal = listController.getInFarzCountWithoutTafdili();
                ElectionsModel.Result resultsController = new ElectionsModel.Result();
                resultsController.setResultsKey(listController.getId());
                resultsController.setResultsKeyName(listController.getElectoralListName());
                resultsController.setResultsOurs(listTotal);
                resultsController.setResultsOfficials(listTotal);
                resultsController.setResultsType(2);
                results.add(resultsController);
            }
            // Get total farz for each candidate
            ArrayList candidates = ElectionsModel.Tools.toSpecificArray(ElectionsRepository.queryAll(hostContext, 3));
            // Loop over candidates
            for (Iterator<ElectionsModel.Candidate> it2 = candidates.iterator(); it2.hasNext(); ) {
                ElectionsModel.Candidate candidateController = it2.next();
                // Get votes count for current candidate
                int candidateTotal = candidateController.getInFarzCount();
                ElectionsModel.Result resultsController = new ElectionsModel.Result();
                resultsController.setResultsKey(candidateController.getId());
                resultsController.setResultsKeyName(candidateController.getCandidateFullName());
                resultsController.setResultsOurs(candidateTotal);
                resultsController.setResultsOfficials(candidateTotal);
                resultsController.setResultsType(3);
                results.add(resultsController);
            }
            // Insert results to DB
            ElectionsRepository.insertElections(hostContext, new ArrayList<>(results), false);
            // Load it again
            results = ElectionsModel.Tools.toSpecificArray(ElectionsRepository.queryAll(hostContext, 6));
        }
    }

    /**
     * results is the displayed list, which is the activity's own list. originalResults is a
     * shallow copy of all rows, so each filter selects from the full set. The Result objects are
     * shared, so edits survive a switch between groups.
     */
    public class ResultsAdapter extends ArrayAdapter implements Filterable {
        public Context context;
        public ArrayList results;
        public ArrayList originalResults;
        public boolean clearOnFocus = true;
        /**
         * The value -2 means no field has been focused since the last reset. -1 means a first
         * focus is pending, and 0 or more is the position of the last focused row.
         */
        public int focusedPosition = -2;
        public EditText focusedEditText = null;

        public ResultsAdapter(Context context, ArrayList results) {
            super(hostContext, R.layout.elections_farz_row_item, results);
            this.context = context;
            this.results = results;
            this.originalResults = new ArrayList<>(results);
        }

        @Override public int getCount() {
            // An empty or missing list reports zero rows.
            return (!AppUtils.isEmptyList(results)) ? results.size() : 0;
        }

        @Override public ElectionsModel.Result getItem(final int position) {
            return (!AppUtils.isEmptyList(results)) ? (ElectionsModel.Result) results.get(position) : null;
        }

        @Override public long getItemId(final int position) {
            // When there are no rows, -10 is returned instead of a database id.
            return (!AppUtils.isEmptyList(results)) ? ((ElectionsModel.Result) results.get(position)).getId() : -10L;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            final RowViewHolder holder;
            if (convertView == null) {
                // inflate the layout
                convertView = getLayoutInflater().inflate(R.layout.elections_results_row_item, parent, false);
                // set up the ViewHolder
                holder = new RowViewHolder();
                holder.rowLayout = convertView.findViewById(R.id.llResultsRowItem);
                holder.keyView = convertView.findViewById(R.id.txtKey);
                holder.oursView = convertView.findViewById(R.id.txtOurs);
                holder.officialsEdit = convertView.findViewById(R.id.edtOfficials);
                // store the holder with the view.
                convertView.setTag(holder);
            } else {
                // we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (RowViewHolder) convertView.getTag();
                // Clear TextWatchers and OnFocusChangeListener
                holder.officialsEdit.clearWatchers();
                holder.officialsEdit.setOnFocusChangeListener(null);
                holder.officialsEdit.clearFocus();
            }
            // The tag holds the position this field was last bound to, so a different value means
            // the view was recycled.
            if (holder.officialsEdit.getTag() != null && !holder.officialsEdit.getTag().equals(position)) {
                // Row was recycled for another position, revert to default neutral state
                if (focusedPosition > 0) focusedPosition = -1;
            }
            holder.officialsEdit.setTag(position);
            final ElectionsModel.Result result = (ElectionsModel.Result) results.get(position);
            holder.keyView.setText(result.getResultsKeyName());
            holder.oursView.setText(String.valueOf(result.getResultsOurs()));
            holder.officialsEdit.setText(String.valueOf(result.getResultsOfficials()));
            final boolean isSummaryRow = result.getResultsType() == 1;
            final boolean isKeyTwo = isSummaryRow && (result.getResultsKey() == 2);
            final boolean isKeyFour = isSummaryRow && (result.getResultsKey() == 4);
            // The computed summary row (key 5) is never editable, nothing is editable once results are sent
            final boolean enabled = (!isSummaryRow || result.getResultsKey() != 5)
                    && sessionManager.getElectionsState() < 6;
            holder.officialsEdit.setEnabled(enabled);
            if (enabled) {
                // A new listener is created on each bind so that it captures this row's current
                // position and Result.
                holder.officialsEdit.setOnFocusChangeListener(new ResultFocusListener(position, result, isSummaryRow, isKeyTwo, isKeyFour));
            }
            return convertView;
        }

        public class ResultFocusListener implements View.OnFocusChangeListener {
            public final int position;
            public final ElectionsModel.Result result;
            public final boolean isSummaryRow, isKeyTwo, isKeyFour;

            public ResultFocusListener(int position, ElectionsModel.Result result, boolean isSummaryRow, boolean isKeyTwo, boolean isKeyFour) {
                this.position = position;
                this.result = result;
                this.isSummaryRow = isSummaryRow;
                this.isKeyTwo = isKeyTwo;
                this.isKeyFour = isKeyFour;
            }

            /**
             * This searches the currently displayed list, not the originals, and returns null if
             * no summary row has that key.
             */
            public final ElectionsModel.Result findSummaryResult(int key) {
                for (Iterator<ElectionsModel.Result> it = results.iterator(); it.hasNext(); ) {
                    ElectionsModel.Result kalamResult = it.next();
                    if (kalamResult.getResultsType() == 1 && kalamResult.getResultsKey() == key) {
                        return kalamResult;
                    }
                }
                return null;
            }

            /**
             * Only edits to summary key 2 or key 4 recompute the key-5 official value, as key 2
             * minus key 4. For example, 300 minus 12 sets key 5 to 288. A missing row throws
             * inside the try, and the exception is only printed.
             */
            public final void computeOfficialsDifference() {
                if (!isKeyTwo && !isKeyFour) return;
                try {
                    int first;
                    int second;
                    if (isKeyTwo) {
                        first = result.getResultsOfficials();
                        second = Objects.requireNonNull(findSummaryResult(4)).getResultsOfficials();
                    } else {
                        first = Objects.requireNonNull(findSummaryResult(2)).getResultsOfficials();
                        second = result.getResultsOfficials();
                    }
                    ElectionsModel.Result taf = findSummaryResult(5);
                    int totalValidZero = first - second;
                    taf.setResultsOfficials(totalValidZero);
                    // Set difference text
                    ResultsAdapter.this.setDifferenceText(String.valueOf(totalValidZero));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override public void onFocusChange(View v, boolean hasFocus) {
                EditText edt = (EditText) v;
                if (hasFocus) {
                    // This is the first focus since a reset. The position is marked pending, the
                    // text is cleared if allowed, and the real position is recorded later.
                    if (focusedPosition == -2) {
                        // reset elements
                        focusedPosition = -1;
                        if (clearOnFocus) edt.setText("");
                        focusedEditText = edt;
                        // Deferring the initialization phase
                        handler.postDelayed(new DeferredFocusReset(), 10);
                    } else {
                        // Moving focus to a different row empties the field when clearOnFocus is
                        // set. Refocusing the same row keeps its text and puts the cursor at the
                        // end.
                        if (focusedPosition != position && clearOnFocus) {
                            edt.setText("");
                        }
                        edt.setSelection(edt.getText().length());
                        focusedPosition = position;
                        focusedEditText = edt;
                    }
                } else {
                    // Only non-empty numeric text is stored and saved. In every case the field
                    // then shows the stored value, so a field left empty after clearing shows its
                    // previous official count again.
                    String editTextValue = edt.getText().toString();
                    if (!TextUtils.isEmpty(editTextValue) && AppUtils.isNumericString(editTextValue)) {
                        result.setResultsOfficials(Integer.parseInt(editTextValue));
                        // Update DB
                        ElectionsRepository.updateElection(hostContext, result);
                    }
                    edt.setText(String.valueOf(result.getResultsOfficials()));
                    if (isSummaryRow) computeOfficialsDifference();
                }
            }

            public class DeferredFocusReset implements Runnable {
                @Override public void run() {
                    if (focusedPosition == -1) focusedPosition = position;
                }
            }
        }

        /**
         * This finds the key-5 row among the visible child views. The list position is the first
         * visible position plus the child index, minus any headers. If the key-5 row is off
         * screen, no view is updated.
         */
        public final void setDifferenceText(String diffText) {
            int pos;
            Object tag;
            int headerViewsCount = resultsListView.getHeaderViewsCount();
            int firstVisiblePosition = resultsListView.getFirstVisiblePosition();
            for (int i = 0; i <= resultsListView.getChildCount() - 1; i++) {
                View view = resultsListView.getChildAt(i);
                pos = firstVisiblePosition + i - headerViewsCount;
                if (pos >= 0) {
                    final ElectionsModel.Result resultController = (ElectionsModel.Result) results.get(pos);
                    if (resultController.getResultsType() == 1 &&
                            resultController.getResultsKey() == 5) {
                        tag = view.getTag();
                        if (tag instanceof RowViewHolder) {
                            ((RowViewHolder) tag).officialsEdit.setText(diffText);
                            // This persists the key-5 Result whose official value
                            // computeOfficialsDifference has just set.
                            ElectionsRepository.updateElection(hostContext, resultController);
                            break;
                        }
                    }
                }
            }
        }

        @Override public Filter getFilter() {
            return new Filter() {
                @SuppressWarnings("unchecked") @Override public FilterResults performFiltering(CharSequence typeAsChar) {
                    final FilterResults oReturn = new FilterResults();
                    final ArrayList foundResults = new ArrayList<>();
                    // An empty constraint returns all of the original rows.
                    if (typeAsChar.toString().length() > 0) {
                        int originalResultsCount = originalResults.size();
                        for (int i = 0; i < originalResultsCount; i++) {
                            ElectionsModel.Result result = (ElectionsModel.Result) originalResults.get(i);
                            if (String.valueOf(result.getResultsType()).equals(typeAsChar.toString())) {
                                foundResults.add(result);
                            }
                        }
                        oReturn.count = foundResults.size();
                        oReturn.values = foundResults;
                    } else {
                        synchronized (this) {
                            oReturn.values = originalResults;
                            oReturn.count = originalResults.size();
                        }
                    }
                    // Reset elements
                    clearOnFocus = true;
                    focusedEditText = null;
                    focusedPosition = -2;
                    return oReturn;
                }

                @Override public void publishResults(CharSequence typeAsChar, FilterResults oResults) {
                    // The same list backs the ArrayAdapter and the activity, so both see the
                    // filtered rows.
                    results.clear();
                    results.addAll((ArrayList) oResults.values);
                    ResultsAdapter.this.notifyDataSetChanged();
                    // The first publish reveals the list that onCreate hid.
                    resultsListView.setVisibility(View.VISIBLE);
                }
            };
        }

        public void setClearOnFocus(boolean value) {
            clearOnFocus = value;
            // Reset focus position
            if (clearOnFocus) focusedPosition = -2;
        }

        public void clearEditFocus() {
            // clearFocus is called only while the field still holds focus, which triggers its
            // save-on-blur handler.
            if (focusedEditText != null && focusedEditText.hasFocus()) focusedEditText.clearFocus();
        }

        /**
         * The holder is stored as the row view's tag. getView reuses it, and setDifferenceText
         * relies on it to reach the key-5 field.
         */
        public class RowViewHolder {
            public LinearLayout rowLayout;
            public TextView keyView;
            public TextView oursView;
            public EditTextCleanableWatchers officialsEdit;
        }
    }
}
