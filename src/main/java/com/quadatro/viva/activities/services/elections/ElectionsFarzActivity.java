/*
 * Runs a two-level vote-entry screen: first the running lists plus two radio buttons, then, once a
 * list is tapped, that list's candidates with a no-preference entry on top. Taps and radio checks
 * fill one shared FarzSelection. The send button confirms that selection in a dialog, then
 * saveVote stores a record through ElectionsRepository, raises the in-memory counts and returns
 * the screen to the running lists. The listeners mostly reach the activity's private state through
 * static accessors that take the activity as a parameter. An ElectionsService is bound between
 * onStart and onStop and asked to retry when the pending count is a multiple of ten.
 */
package com.quadatro.viva.activities.services.elections;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.base.BaseActivity;
import app.media.DebouncedClickListener;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.ElectionsModel;
import com.quadatro.viva.services.ElectionsService;

import norlavel.ElectionsRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class ElectionsFarzActivity extends BaseActivity {

    //region IDS

    private Toolbar toolbar;
    /**
     * The left text shows the totals from updateToolbarTitle; refreshView blanks both texts in
     * candidate mode.
     */
    TextView toolbarRightText, toolbarLeftText;
    private ElectionsAdapter listAdapter;
    private ConstraintLayout listBackground;
    private ListView electionsList;
    private RadioGroup radioGroup;
    /**
     * In onCreate each of these gets an ElectionsModel.RunningList as its tag (ids 999 and 9999).
     * The check listener and incrementFarzCount read that tag back.
     */
    RadioButton blankRadio, rejectedRadio;
    private Button sendButton;

    //endregion

    FarzSelection selection;

    /**
     * Rows the adapter shows right now. It is a new ArrayList copied from runningLists or
     * candidates each time the level changes, so the adapter never uses a master list as its
     * backing list.
     */
    private ArrayList visibleLists;
    /**
     * Reacts to a radio button being checked: it stores that button's list as the selection and
     * flags the check so the matching click is not treated as an uncheck.
     */
    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Only the two vote-type buttons store a selection. The list id goes in with no name,
            // color or candidate, and any earlier candidate is overwritten.
            if ((checkedId == R.id.rbBlank) || (checkedId == R.id.rbRejected))
            {
                RadioButton radioButton = findViewById(checkedId);
                ElectionsModel.RunningList list = (ElectionsModel.RunningList) radioButton.getTag();
                int id = list.getId();
                selection.setSelection(id, null, null, null, null);
            }
            // The flag is set on every check change so radioClickListener ignores the click that
            // caused it. clearRadioSelection detaches this listener, so its clearCheck never
            // reaches here.
            setResetPending(ElectionsFarzActivity.this, true);
        }
    };
    /**
     * Master list of running lists loaded in onCreate. incrementFarzCount raises counts on its
     * objects in place, and it is copied into visibleLists whenever the list level is shown.
     */
    private ArrayList runningLists;
    /**
     * Candidates of the tapped list, with the no-preference entry at index 0; replaced each time a
     * list is tapped.
     */
    private ArrayList candidates;

    /**
     * True while candidate rows are shown. It decides what refreshView draws, what back does and
     * whether the send button needs a candidate.
     */
    private boolean candidateMode = false;
    /**
     * Handshake between checkedListener and radioClickListener so one tap on a radio button is
     * either a check or an uncheck, never both.
     */
    private boolean resetPending = false;

    /**
     * This accessor and the ones below let the listeners read and change private state. The
     * setters return the value they stored, so a call can feed straight into another, as in
     * refreshAdapter(setVisibleLists(...)).
     */
    public static boolean isCandidateMode(ElectionsFarzActivity activity) {
        return activity.candidateMode;
    }

    public static void resetRadioSelection(ElectionsFarzActivity activity) {
        activity.clearRadioSelection();
    }

    /**
     * These three accessors all return the same hostContext field.
     */
    public static Context contextOf(ElectionsFarzActivity activity) {
        return activity.hostContext;
    }
    public static Context contextOfActivity(ElectionsFarzActivity activity) {
        return activity.hostContext;
    }
    public static void addNoPreferenceOf(ElectionsFarzActivity activity) {
        activity.addNoPreferenceCandidate();
    }
    public static void refreshAdapter(ElectionsFarzActivity activity, ArrayList items) {
        activity.bindAdapter(items);
    }

    public static ArrayList setCandidates(ElectionsFarzActivity activity, ArrayList value) {
        activity.candidates = value;
        return value;
    }
    public static ArrayList getRunningLists(ElectionsFarzActivity activity) { return activity.runningLists; }
    public static ArrayList setVisibleLists(ElectionsFarzActivity activity, ArrayList value) {
        activity.visibleLists = value;
        return value;
    }

    public static RadioGroup getRadioGroup(ElectionsFarzActivity activity) {
        return activity.radioGroup;
    }

    public static boolean setCandidateMode(ElectionsFarzActivity activity, boolean mode) {
        activity.candidateMode = mode;
        return mode;
    }
    public static void updateCandidateView(ElectionsFarzActivity activity) {
        activity.refreshView();
    }
    public static ElectionsAdapter getCandidateAdapter(ElectionsFarzActivity activity) {
        return activity.listAdapter;
    }

    public static FarzSelection getSelection(ElectionsFarzActivity activity) {
        return activity.selection;
    }
    public static Context contextOfDialog(ElectionsFarzActivity activity) {
        return activity.hostContext;
    }
    public static void submitVote(ElectionsFarzActivity activity) {
        activity.saveVote();
    }

    public static ArrayList getCandidates(ElectionsFarzActivity activity) {
        return activity.candidates;
    }

    public static boolean isResetPending(ElectionsFarzActivity activity) {
        return activity.resetPending;
    }

    public static boolean setResetPending(ElectionsFarzActivity activity, boolean pending) {
        activity.resetPending = pending;
        return pending;
    }


    /**
     * Builds a new adapter on each call, so the highlighted row always starts at -1. The given
     * list becomes the adapter's backing list.
     */
    private void bindAdapter(ArrayList my_list) {
        listAdapter = new ElectionsAdapter(this.hostContext, my_list);
        electionsList.setAdapter(listAdapter);
    }

    /**
     * Must run after onCreate has found the views, because it attaches handlers to radioGroup,
     * both radio buttons, electionsList and sendButton.
     */
    private void setupListeners() {

        // Clicking an already checked radio button clears the selection
        View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a check change on this same tap set the flag, the button was newly checked,
                // so the flag is consumed and the selection kept. A tap on an already checked
                // button fires no check change, so the flag is false and the code below unchecks
                // the group and empties the selection.
                if (isResetPending(ElectionsFarzActivity.this)) {
                    setResetPending(ElectionsFarzActivity.this, false);
                    return;
                }
                resetRadioSelection(ElectionsFarzActivity.this);
                getSelection(ElectionsFarzActivity.this).clear();
            }
        };

        radioGroup.setOnCheckedChangeListener(checkedListener);
        blankRadio.setOnClickListener(radioClickListener);
        rejectedRadio.setOnClickListener(radioClickListener);

        electionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                // Rows are RunningList objects at the list level and Candidate objects at the
                // candidate level, so the item's type picks the branch.
                ElectionsModel.IElection election = (ElectionsModel.IElection) parent.getItemAtPosition(position);
                if (election instanceof ElectionsModel.RunningList) {
                    ElectionsModel.RunningList list = (ElectionsModel.RunningList) election;
                    // The list goes into the selection first: addNoPreferenceCandidate reads its
                    // id and refreshView reads its name for the title.
                    getSelection(ElectionsFarzActivity.this).setSelection(list.getId(), list.getElectoralListName(), list.getElectoralListColorCode(), null, null);
                    setCandidates(ElectionsFarzActivity.this, ElectionsRepository.getCandidatesOfList(contextOfActivity(ElectionsFarzActivity.this), list.getId()));
                    // Inserted before the copy below, so the no-preference entry becomes the first
                    // candidate row.
                    addNoPreferenceOf(ElectionsFarzActivity.this);
                    // The blank and rejected choices are hidden while candidates show. Unchecking
                    // them goes through clearRadioSelection, so resetPending stays as it is.
                    getRadioGroup(ElectionsFarzActivity.this).setVisibility(View.GONE);
                    resetRadioSelection(ElectionsFarzActivity.this);

                    refreshAdapter(ElectionsFarzActivity.this, setVisibleLists(ElectionsFarzActivity.this, new ArrayList(getCandidates(ElectionsFarzActivity.this))));

                    setCandidateMode(ElectionsFarzActivity.this,  true);
                    updateCandidateView(ElectionsFarzActivity.this);
                    return;
                }

                if (election instanceof ElectionsModel.Candidate) {
                    ElectionsModel.Candidate candidate = (ElectionsModel.Candidate) election;
                    // Tapping a different row selects it, and tapping the highlighted row
                    // unselects it. Example: with row 2 highlighted, tapping row 4 stores that
                    // candidate and highlights 4; tapping 4 again clears the candidate and the
                    // highlight returns to -1.
                    if (position != getCandidateAdapter(ElectionsFarzActivity.this).getSelectedPosition())
                    {
                        getSelection(ElectionsFarzActivity.this).setCandidate(candidate.getId(), candidate.getCandidateFullName());
                        getCandidateAdapter(ElectionsFarzActivity.this).selectPosition(position);
                        return;
                    }
                    getSelection(ElectionsFarzActivity.this).clearCandidate();
                    getCandidateAdapter(ElectionsFarzActivity.this).clearSelection(true);
                }
            }
        });

        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Nothing is sent until a list or radio choice exists. In candidate mode a row
                // must also be picked; the no-preference row counts, since its id is -1, not null.
                if (FarzSelection.getListId(getSelection(ElectionsFarzActivity.this)) == null)
                    return;
                if (isCandidateMode(ElectionsFarzActivity.this) && FarzSelection.getCandidateId(getSelection(ElectionsFarzActivity.this)) == null)
                    return;

                String title = null;
                CharSequence message;
                // The list id cannot be null here because of the check above. 999 and 9999 are the
                // lists tagged on the blank and rejected buttons and get a fixed message with no
                // title. Any other list gets a titled HTML summary of the list and candidate
                // names.
                switch (FarzSelection.getListId(getSelection(ElectionsFarzActivity.this))) {
                    case 999:
                        message = "هل أنت متأكد من التصويت لورقة بيضاء؟";
                        break;
                    case 9999:
                        message = "هل أنت متأكد من التصويت لورقة باطلة؟";
                        break;
                    default:
                        title = "التحقق من المعلومات";
                        String html = "" +
                                "اللائحة المختارة: <b>" + FarzSelection.getListName(getSelection(ElectionsFarzActivity.this)) + "</b><br />" +
                                "الصوت التفضيلي: <b>" + FarzSelection.getCandidateName(getSelection(ElectionsFarzActivity.this)) + "</b>";
                        message = AppUtils.fromHtmlCompat(html);
                }

                // The vote is stored only in onConfirm; cancelling leaves the selection and the
                // screen unchanged.
                AppUtils.showConfirmDialogWithLabels(ElectionsFarzActivity.contextOfDialog(ElectionsFarzActivity.this), title, message, "نعم", "لا", new AppUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Order matters: saveVote reads the selection, so it runs before clear.
                        // The adapter is then rebuilt from runningLists, whose objects now carry
                        // the counts saveVote raised.
                        submitVote(ElectionsFarzActivity.this);
                        resetRadioSelection(ElectionsFarzActivity.this);
                        getSelection(ElectionsFarzActivity.this).clear();
                        refreshAdapter(ElectionsFarzActivity.this, setVisibleLists(ElectionsFarzActivity.this, new ArrayList(getRunningLists(ElectionsFarzActivity.this))));
                        // Leaving candidate mode brings back the radio buttons and the toolbar
                        // counts.
                        if (isCandidateMode(ElectionsFarzActivity.this)) {
                            getRadioGroup(ElectionsFarzActivity.this).setVisibility(View.VISIBLE);
                            setCandidateMode(ElectionsFarzActivity.this, false);
                            updateCandidateView(ElectionsFarzActivity.this);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    /**
     * Adds a synthetic first candidate that stands for voting for the list with no preferred
     * candidate. It returns quietly when candidates is null, so it must run after the candidates
     * are loaded.
     */
    private void addNoPreferenceCandidate() {
        if (candidates == null)
            return;

        ElectionsModel.Candidate noPreference = new ElectionsModel.Candidate();
        // -1 marks this entry: saveVote stores it as a null candidate, and getView paints it in
        // the list color.
        noPreference.setId(-1);
        noPreference.setCandidateFullName("اللائحة من دون تفضيلي");
        noPreference.setElectoralListId(FarzSelection.getListId(selection));
        // Its shown count comes from the repository's count of records for this list with no
        // candidate.
        noPreference.setInFarzCount(ElectionsRepository.countListFarzWithoutCandidate(FarzSelection.getListId(selection)));
        candidates.add(0, noPreference);
    }

    private ElectionsService service;
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Finds the views, loads the running lists and the two radio lists, labels the radio buttons
     * with name and count, then binds the adapter, draws the list level and attaches the
     * listeners, in that order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elections_farz);

        toolbar = findViewById(R.id.toolbar);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        toolbarLeftText = findViewById(R.id.tvToolbarLeft);
        toolbarRightText = findViewById(R.id.tvToolbarRight);

        listBackground = findViewById(R.id.clListBg);
        electionsList = findViewById(R.id.lvElections);
        radioGroup = findViewById(R.id.radioGroupElect);
        blankRadio = findViewById(R.id.rbBlank);
        rejectedRadio = findViewById(R.id.rbRejected);
        sendButton = findViewById(R.id.btnSendFarz);

        // The argument 2 is passed as is; toSpecificArray below turns the result into RunningList
        // objects.
        ArrayList lists = ElectionsRepository.queryAll(hostContext, 2);

        // Tags are set before the loop below reads them to build each button's label as the name
        // followed by its count in parentheses.
        blankRadio.setTag(ElectionsRepository.getRunningListById(hostContext, 999));
        rejectedRadio.setTag(ElectionsRepository.getRunningListById(hostContext, 9999));
        for (final RadioButton radioButton : new RadioButton[]{blankRadio, rejectedRadio}) {
            ElectionsModel.RunningList list = (ElectionsModel.RunningList) radioButton.getTag();
            radioButton.setText(list.getElectoralListName().concat(" (" + list.getInFarzCount() + ")"));
        }

        // selection must exist before setupListeners, whose handlers write to it, and before any
        // candidate row is drawn, since getView reads its color.
        selection = new FarzSelection();
        runningLists = ElectionsModel.Tools.toSpecificArray(lists);
        // The adapter gets a copy, so runningLists stays intact while visibleLists is swapped.
        bindAdapter(setVisibleLists(this, new ArrayList(runningLists)));
        refreshView();
        setupListeners();
    }

    /**
     * The service is bound for the visible lifetime of the screen and released in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindToService();
    }

    @Override
    public void onStop() {
        super.onStop();
        unbindFromService();
    }

    /**
     * Demo accounts never bind, so serviceBound stays false and sendServiceCount does nothing.
     * bindRequested records that bindService was called, because serviceBound only turns true
     * later in onServiceConnected.
     */
    private void bindToService() {

        if (AppUtils.isDemoAccount() || serviceConnection == null) {
            return;
        }

        Intent serviceIntent = new Intent(this.hostContext, ElectionsService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindRequested = true;
    }

    private void unbindFromService() {
        if (serviceConnection == null) {
            return;
        }
        // Unbinding depends on bindRequested rather than serviceBound, so a bind that has not
        // connected yet is still released. Both flags are reset so the next onStart binds again.
        if (bindRequested) {
            {
                unbindService(serviceConnection);
                bindRequested = false;
                serviceBound = false;
            }
        }
    }

    // Calls the bound service when the count is a multiple of ten
    private void sendServiceCount() {
        // The count is read after the new record is inserted. For example, 20 pending starts a
        // retry and 21 does not; 0 also passes the test.
        if (!serviceBound) return;

        int count = ElectionsRepository.countPendingFarz(hostContext);
        if (count % 10 == 0)
        {
            service.startRetry(0);
        }
    }

    private void clearRadioSelection()
    {
        // The listener is detached around clearCheck so clearing does not run checkedListener,
        // which would set resetPending and swallow the next real uncheck tap.
        radioGroup.setOnCheckedChangeListener(null);
        radioGroup.clearCheck();
        radioGroup.setOnCheckedChangeListener(checkedListener);
    }

    private void updateToolbarTitle()
    {
        // The left text shows total first, then count. For example, a total of 150 and a count of
        // 37 give "(150 / 37)". countTable gets 5 as is.
        int count = ElectionsRepository.countVotedVoters(this.hostContext);
        int total = ElectionsRepository.countTable(this.hostContext, 5);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        toolbarLeftText.setText("(" + total + " / " + count + ")");
        toolbarRightText.setText("اللوائح - ");
    }

    private void saveVote()
    {
        // Without a list there is nothing to store; the send button also checks this before the
        // dialog opens.
        if (FarzSelection.getListId(selection) == null)
            return;
        // The "no preference" entry (-1) is saved without a candidate
        if (FarzSelection.getCandidateId(selection) != null && FarzSelection.getCandidateId(selection) == -1) {
            // This changes the shared selection itself, not only the record built below.
            FarzSelection.setCandidateIdOf(selection, null);
        }

        ElectionsModel.Farz objFarz = new ElectionsModel.Farz();
        objFarz.setElectoralListId(FarzSelection.getListId(selection));
        objFarz.setCandidateId(FarzSelection.getCandidateId(selection));
        // Stamped with dateFormat under Locale.US, so the digits do not follow the device locale.
        objFarz.setDateTime(this.dateFormat.format(new Date()));

        // insertElection gets true as its third argument; the counts below are then raised in
        // memory instead of reloaded.
        ElectionsRepository.insertElection(this.hostContext, objFarz, true);
        // Runs after the insert and before the toolbar refresh; the adapter shows the new counts
        // once it is rebuilt.
        incrementFarzCount();
        sendServiceCount();
        updateToolbarTitle();
    }

    /**
     * For the two vote-type lists the count lives on the radio button's tag, and the button label
     * is rewritten. For any other list the matching object in runningLists is updated. The
     * candidate search runs only when a candidate id remains in the selection.
     */
    private void incrementFarzCount() {
        if (FarzSelection.getListId(selection) != null) {
            if ((FarzSelection.getListId(selection) == 999) || (FarzSelection.getListId(selection) == 9999)) {
                RadioButton radioButton;
                if (FarzSelection.getListId(selection) == 999) //Blank vote.
                {
                    radioButton = blankRadio;
                } else //Rejected vote.
                {
                    radioButton = rejectedRadio;
                }
                ElectionsModel.RunningList list = (ElectionsModel.RunningList) radioButton.getTag();
                // Example: a tag count of 12 becomes 13, and the label then shows the name
                // followed by (13).
                list.setInFarzCount(list.getInFarzCount() + 1);
                radioButton.setTag(list);
                radioButton.setText(list.getElectoralListName().concat(" (" + list.getInFarzCount() + ")"));
            } else {
                // Stops at the first list whose id matches; if none matches, nothing changes.
                for (Object runningList : runningLists) {
                    ElectionsModel.RunningList list = (ElectionsModel.RunningList) runningList;
                    if (list.getId() != FarzSelection.getListId(selection)) {
                        continue;
                    }
                    list.setInFarzCount(list.getInFarzCount() + 1);
                    break;
                }
            }
        }

        if (FarzSelection.getCandidateId(selection) != null) {
            for (Object candidate : candidates) {
                ElectionsModel.Candidate element = (ElectionsModel.Candidate) candidate;
                if (element.getId() != FarzSelection.getCandidateId(selection)) {
                    continue;
                }
                element.setInFarzCount(element.getInFarzCount() + 1);
                break;
            }
        }
    }

    /**
     * At the list level it sets the light gray list background and the toolbar counts. In
     * candidate mode it clears both toolbar texts and sets the title from a fixed prefix and the
     * selected list name.
     */
    private void refreshView() {
        if (!isCandidateMode(this))
        {
            listBackground.setBackgroundColor(Color.parseColor("#e7e7e7"));
            updateToolbarTitle();
        } else {
            toolbarLeftText.setText("");
            toolbarRightText.setText("");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("لائحة " + FarzSelection.getListName(selection));
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // At the list level back leaves the screen. In candidate mode it only returns to the lists
        // and empties the selection.
        if (!isCandidateMode(this)) {
            super.onBackPressed();
            return;
        }
        getSelection(this).clear();
        // Rebinding also drops the candidate highlight, because the new adapter starts at -1.
        bindAdapter(setVisibleLists(this, new ArrayList(getRunningLists(this))));
        getRadioGroup(this).setVisibility(View.VISIBLE);
        setCandidateMode(this, false);
        refreshView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar up arrow goes through onBackPressed, so it first leaves candidate mode
            // before leaving the screen.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the pending vote: a list (id, name, color) and an optional candidate. clear empties
     * everything, and clearCandidate empties only the candidate part. A listId with a null
     * candidateId means a radio choice, or a list with no candidate picked yet.
     */
    public static class FarzSelection {
        private Integer listId;
        private String listName;
        private String listColor;
        private Integer candidateId;
        private String candidateName;

        void clear() {
            listId = null;
            listName = null;
            listColor = null;
            clearCandidate();
        }

        void clearCandidate() {
            candidateId = null;
            candidateName = null;
        }

        void setList(Integer listId, String listName, String color)
        {
            this.listId = listId;
            this.listName = listName;
            // TextUtils.isEmpty is true for null or empty, so both store null; any other color is
            // stored trimmed of surrounding spaces.
            this.listColor = !TextUtils.isEmpty(color) ? color.trim() : null;
        }

        void setCandidate(Integer candidateId, String candidateName)
        {
            this.candidateId = candidateId;
            this.candidateName = candidateName;
        }

        /**
         * The candidate arguments are stored even when null, so setting a new list also drops any
         * earlier candidate.
         */
        void setSelection(Integer listId, String listName, String color, Integer candidateId, String candidateName)
        {
            setList(listId, listName, color);
            setCandidate(candidateId, candidateName);
        }

        public static Integer getListId(FarzSelection selection) {
            return selection.listId;
        }
        public static Integer getCandidateId(FarzSelection selection) {
            return selection.candidateId;
        }

        /**
         * Changes only the id; candidateName keeps its value.
         */
        public static Integer setCandidateIdOf(FarzSelection selection, Integer value)
        {
            selection.candidateId = value;
            return value;
        }

        public static String getListColor(FarzSelection selection) {
            return selection.listColor;
        }

        public static String getListName(FarzSelection selection) {
            return selection.listName;
        }
        public static String getCandidateName(FarzSelection selection) {
            return selection.candidateName;
        }
    }

    /**
     * Draws RunningList or Candidate rows and tracks one highlighted position, where -1 means
     * none.
     */
    public class ElectionsAdapter extends ArrayAdapter
    {
        Context context;
        private ArrayList items;

        public ElectionsAdapter(Context context, ArrayList objects) {
            // The superclass gets the activity's hostContext, while the context argument is kept
            // in the field.
            super(contextOf(ElectionsFarzActivity.this), R.layout.elections_farz_row_item, objects);
            this.context = context;
            this.items = objects;
            // selectedPosition starts at the field default 0. Asking for -1 differs from that, so
            // it becomes -1 without a redraw.
            clearSelection(false);
        }

        private int selectedPosition;

        public void clearSelection(boolean refresh)
        {
            setSelectedPosition(-1, refresh);
        }

        public int getSelectedPosition()
        {
            return selectedPosition;
        }

        public void selectPosition(int position)
        {
            setSelectedPosition(position,true);
        }

        private void setSelectedPosition(int position, boolean refresh)
        {
            // Asking for the current position again resets to -1. Example: 3 then 3 gives -1, 3
            // then 5 gives 5, and -1 over -1 stays -1.
            selectedPosition = position == selectedPosition ? -1 : position;
            if (refresh)
            {
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // When isEmptyList reports the items as empty, no rows are reported.
            if (AppUtils.isEmptyList(items)) return 0;
            return items.size();
        }

        @Override
        public ElectionsModel.IElection getItem(int i) {
            if (AppUtils.isEmptyList(items)) return null;
            return (ElectionsModel.IElection) items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // -10 is returned when there are no items; otherwise the row id is the election's own
            // id.
            if (AppUtils.isEmptyList(items)) return -10;
            ElectionsModel.IElection election = (ElectionsModel.IElection) items.get(i);
            return election.getId();
        }


        /**
         * Keeps a row's two views in the row's tag, so a recycled row skips findViewById.
         */
        class RowHolder {
            LinearLayout rowLayout;
            TextView descriptionView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item_row;
            RowHolder holder = null;

            // A new row is inflated and given a holder only when none is recycled; a recycled row
            // reuses the holder stored in its tag.
            if (convertView == null) {
                item_row = getLayoutInflater().inflate(R.layout.elections_farz_row_item, parent, false);
                holder = new RowHolder();
                holder.rowLayout = item_row.findViewById(R.id.llFarzRowItem);
                holder.descriptionView = item_row.findViewById(R.id.txtFarzRowItemDescription);
                item_row.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
                item_row = convertView;
            }

            ElectionsModel.IElection election = (ElectionsModel.IElection) items.get(position);
            // A list with a valid color code gets white text on that color, otherwise black text
            // on white. The text is the name followed by the count in parentheses.
            if (election instanceof ElectionsModel.RunningList) {
                ElectionsModel.RunningList list = (ElectionsModel.RunningList) election;

                String full_name = list.getElectoralListName().concat(" (" + list.getInFarzCount() + ")");
                if (AppUtils.isValidColor(list.getElectoralListColorCode())) {
                    holder.descriptionView.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.rowLayout.setBackgroundColor(Color.parseColor(list.getElectoralListColorCode()));
                } else {
                    holder.descriptionView.setTextColor(Color.parseColor("#000000"));
                    holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                holder.descriptionView.setText(full_name);
                return item_row;
            }

            if (election instanceof ElectionsModel.Candidate) {
                ElectionsModel.Candidate candidate = (ElectionsModel.Candidate) election;
                String full_name = candidate.getCandidateFullName().concat(" (" + candidate.getInFarzCount() + ")");
                holder.descriptionView.setText(full_name);

                // The highlighted row is white text on dark gray. Among the other rows, only the
                // no-preference entry (-1) uses the selected list's color when it is valid; all
                // the rest are black on white.
                if (position != getSelectedPosition())
                {
                    if ((candidate.getId() == -1) && AppUtils.isValidColor(FarzSelection.getListColor(selection)))
                    {
                        holder.descriptionView.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.rowLayout.setBackgroundColor(Color.parseColor(FarzSelection.getListColor(selection)));
                    } else {
                        holder.descriptionView.setTextColor(Color.parseColor("#000000"));
                        holder.rowLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }
                } else {
                    holder.descriptionView.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.rowLayout.setBackgroundColor(Color.parseColor("#666666"));
                }
            }

            return item_row;
        }

    }

    /**
     * serviceBound becomes true only when the binder returns a non-null service. A disconnect
     * clears it but keeps bindRequested, so onStop still unbinds.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the service object
            ElectionsService.ElectionsBinder binder = (ElectionsService.ElectionsBinder) service;
            ElectionsFarzActivity.this.service = binder.getService();
            if (ElectionsFarzActivity.this.service != null) {
                serviceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * Used by saveVote to stamp each stored record.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
}
