/*
 * Shows locally stored transactions in a ListView, filtered by service type and by a start date
 * chosen in a dialog. The options menu opens the filter dialog. Confirming it writes selectedType
 * and selectedDate and restarts loader 1, whose onCreateLoader turns those fields into a
 * content-provider query that returns only _id values, newest first. onTransactionsLoaded then
 * fetches each full Transaction2 from ChatRepository by that id and installs a new adapter. A tap
 * opens TicketActivity for the row, while a long press highlights it and starts an action mode
 * whose callback can view, delete or share that one transaction.
 */
package app.catalog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.base.BaseFragment;
import app.data.ChatRepository;
import app.media.ActivityUtils;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.database.TransactionsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.NamedItem;
import com.quadatro.viva.objects.Transaction2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment is its own loader callback, so the same instance is passed to initLoader and
 * restartLoader under id 1, and both reach the same onCreateLoader.
 */
public class TransactionHistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    public ActionMode actionMode;
    public HistoryAdapter adapter;
    public ListView listView;
    public FrameLayout emptyLayout;
    /**
     * Replaced by a new list on every finished load, and the adapter built in onTransactionsLoaded
     * holds that same list object.
     */
    public ArrayList transactions;
    public AlertDialog filterDialog;
    /**
     * Each list is built once by buildTypeItems or buildDateItems and reused by every later filter
     * dialog; its first entry has id -1, the same value the selected fields use for no filter.
     */
    public ArrayList typeItems;
    public ArrayList dateItems;
    /**
     * Only the _id column is queried, so column 0 of each cursor row is the key that
     * onTransactionsLoaded hands to ChatRepository.getTransaction.
     */
    public final String[] projection = new String[]{"_id"};
    /**
     * A value of -1 means no filter, which leaves its clause out of the query in onCreateLoader;
     * any other value is a code taken from the chosen spinner item.
     */
    public int selectedType = -1;
    public int selectedDate = -1;
    public View rootView;

    /**
     * Bound to one list position when built; the Transaction2 is read from the adapter at that
     * moment, so every later menu action works on that object.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        public int position;
        public Transaction2 transaction;

        public ActionModeCallback(int position) {
            this.transaction = (Transaction2) TransactionHistoryFragment.this.adapter.getItem(position);
            this.position = position;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Ids 0 and 1 are the values onActionItemClicked switches on to open or delete the
            // transaction.
            MenuItemCompat.setShowAsAction(menu.add(0, 0, 0, R.string.menu_view).setIcon(R.drawable.ic_action_about_dark), MenuItem.SHOW_AS_ACTION_IF_ROOM);
            MenuItemCompat.setShowAsAction(menu.add(0, 1, 1, R.string.menu_delete).setIcon(R.drawable.ic_content_discard_dark), MenuItem.SHOW_AS_ACTION_IF_ROOM);
            MenuItem item = menu.add(1, 2, 2, R.string.menu_share);
            item.setIcon(R.drawable.ic_social_share_dark);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
            // The share intent is built once here; this is enough because the callback's
            // transaction never changes.
            MenuItemCompat.setActionProvider(item, new ShareActionProvider(TransactionHistoryFragment.this.getActivity()));
            ShareActionProvider actionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
            actionProvider.setShareHistoryFileName("share_history.xml");
            actionProvider.setShareIntent(createShareIntent());
            return true;
        }

        /**
         * The same full description goes into both sms_body and EXTRA_TEXT, so SMS apps and other
         * text targets both receive the text.
         */
        public final Intent createShareIntent() {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("sms_body", this.transaction.getFullDescription(TransactionHistoryFragment.this.getActivity()));
            shareIntent.putExtra("android.intent.extra.TEXT", this.transaction.getFullDescription(TransactionHistoryFragment.this.getActivity()));
            return shareIntent;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu built in onCreateActionMode was not changed.
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // getChildAt takes an index among the visible children, so the adapter position is
            // offset by the first visible position; a row scrolled off screen gives null.
            View row = TransactionHistoryFragment.this.listView.getChildAt(this.position - TransactionHistoryFragment.this.listView.getFirstVisiblePosition());
            if (row != null) {
                row.setBackgroundColor(TransactionHistoryFragment.this.getResources().getColor(android.R.color.transparent));
            }
            // Selection and highlight are cleared and the mode is ended before the chosen action
            // runs, so a new long press can start a fresh mode.
            TransactionHistoryFragment.this.listView.clearChoices();
            if (TransactionHistoryFragment.this.actionMode != null) {
                TransactionHistoryFragment.this.actionMode.finish();
                TransactionHistoryFragment.this.actionMode = null;
            }
            switch (item.getItemId()) {
                case 0:
                    // The whole Transaction2 object goes under the "_id" extra, not an id value.
                    TransactionHistoryFragment.this.startActivity(new Intent(TransactionHistoryFragment.this.getActivity(), TicketActivity.class).putExtra("_id", this.transaction));
                    break;
                case 1:
                    // The delete is keyed by the transaction's reference string.
                    ChatRepository.getInstance(TransactionHistoryFragment.this.getActivity()).deleteTransaction(this.transaction.getReference());
                    TransactionHistoryFragment.this.adapter.notifyDataSetChanged();
                    ActivityUtils.showShortToast(TransactionHistoryFragment.this.getActivity(), TransactionHistoryFragment.this.getString(R.string.transactiondeleted));
                    break;

            }
            return true;
        }

        /**
         * The field is cleared before finish is called, so a call that comes back into this method
         * finds null and does not call finish again.
         */
        public void onDestroyActionMode(ActionMode mode) {
            if (TransactionHistoryFragment.this.actionMode != null) {
                ActionMode current = TransactionHistoryFragment.this.actionMode;
                TransactionHistoryFragment.this.actionMode = null;
                current.finish();
            }
            View row = TransactionHistoryFragment.this.listView.getChildAt(this.position - TransactionHistoryFragment.this.listView.getFirstVisiblePosition());
            if (row != null) {
                row.setBackgroundColor(TransactionHistoryFragment.this.getResources().getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * Passes resource 0 to ArrayAdapter because getView inflates its own row layout, and keeps the
     * list in its own field for binding.
     */
    public class HistoryAdapter
            extends ArrayAdapter {
        public LayoutInflater inflater;
        public ArrayList items;

        public HistoryAdapter(ArrayList items) {
            super(TransactionHistoryFragment.this.getActivity(), 0, items);
            this.items = items;
            // The inflater is fetched only if the fragment is attached when the adapter is built;
            // getView uses it for every new row.
            if (TransactionHistoryFragment.this.isAdded()) {
                this.inflater = ((LayoutInflater) TransactionHistoryFragment.this.getActivity().getSystemService("layout_inflater"));
            }
        }

        public View getView(
                int position,
                View convertView,
                ViewGroup parent) {
            HistoryViewHolder holder;
            // A new row gets a HistoryViewHolder stored in its tag, and a recycled row reuses it,
            // so findViewById runs once per row view.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.list_trans_history, parent, false);
                holder = new HistoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            // When the position is beyond the list, the view is returned without new text and
            // keeps whatever a recycled row showed.
            if ((this.items != null) &&
                    (this.items.size() > position)) {
                Transaction2 transaction = (Transaction2) this.items.get(position);
                if (transaction != null) {
                    holder.transactionNumber.setText(transaction.getReference());
                    holder.type.setText(transaction.getServiceName(getActivity()));
                    holder.date.setText(AppUtils.formatDateTime(getActivity(), transaction.getDate(), false));
                    holder.product.setText(transaction.getDescription());
                }
            }
            return convertView;
        }

        public class HistoryViewHolder {
            public TextView date;
            public TextView price;
            public TextView product;
            public TextView productTitle;
            public TextView transactionNumber;
            public TextView type;

            public HistoryViewHolder(View v) {
                this.productTitle = ((TextView) v.findViewById(R.id.txtTitleProduct));
                this.transactionNumber = ((TextView) v.findViewById(R.id.txtTransNb));
                this.type = ((TextView) v.findViewById(R.id.txtTransType));
                this.date = ((TextView) v.findViewById(R.id.txtTransDate));
                this.product = ((TextView) v.findViewById(R.id.txtProduct));
                this.price = ((TextView) v.findViewById(R.id.txtPrice));
            }
        }
    }

    /**
     * Runs its body only once per fragment: an "all" entry with id -1 comes first, then one entry
     * per DateFilter keyed by its code.
     */
    private void buildDateItems() {
        if (this.dateItems == null) {
            this.dateItems = new ArrayList();
            this.dateItems.add(new NamedItem(-1L, getString(R.string.all)));
            for (Transaction2.DateFilter dateFilter : Transaction2.DateFilter.values()) {
                this.dateItems.add(new NamedItem(dateFilter.getCode(), dateFilter.getLabel(getActivity())));
            }
        }
    }

    private void buildTypeItems() {
        if (this.typeItems == null) {
            this.typeItems = new ArrayList();
            this.typeItems.add(new NamedItem(-1L, getString(R.string.all)));
            for (Transaction2.ServiceType serviceType : Transaction2.ServiceType.values()) {
                // ServiceType.ALL is left out because the leading "all" entry with id -1 already
                // stands for no type filter.
                if (serviceType != Transaction2.ServiceType.ALL) {
                    this.typeItems.add(new NamedItem(serviceType.getCode(), serviceType.getLabel(getActivity())));
                }
            }
        }
    }

    /**
     * If the dialog is already showing, nothing happens, so repeated menu taps do not stack
     * dialogs; otherwise a fresh dialog is built each time.
     */
    private synchronized void showFilterDialog() {
        if ((this.filterDialog == null) || (!this.filterDialog.isShowing())) {
            buildTypeItems();
            buildDateItems();
            final View view = getActivity().getLayoutInflater().inflate(R.layout.view_trans_filter, null);
            ArrayAdapter typeAdapter = new ArrayAdapter(getActivity(), 17367048, this.typeItems);
            ArrayAdapter dateAdapter = new ArrayAdapter(getActivity(), 17367048, this.dateItems);
            typeAdapter.setDropDownViewResource(17367049);
            dateAdapter.setDropDownViewResource(17367049);
            final Spinner typeSpinner = ((Spinner) view.findViewById(R.id.spnTransType));
            final Spinner dateSpinner = ((Spinner) view.findViewById(R.id.spnTransDate));
            typeSpinner.setAdapter(typeAdapter);
            dateSpinner.setAdapter(dateAdapter);
            // Preselects the current filters; if a stored value matches no entry, the spinner
            // keeps its default first item.
            selectSpinnerItem(typeSpinner);
            selectSpinnerItem(dateSpinner);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(view);
            builder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Filters change only on the positive button; the negative button leaves both
                    // fields and the loaded list as they were.
                    TransactionHistoryFragment.this.selectedType = ((int) ((NamedItem) typeSpinner.getSelectedItem()).getItemId());
                    TransactionHistoryFragment.this.selectedDate = ((int) ((NamedItem) dateSpinner.getSelectedItem()).getItemId());
                    // restartLoader drops the current loader so onCreateLoader runs again and
                    // reads the new field values.
                    TransactionHistoryFragment.this.getActivity().getSupportLoaderManager().restartLoader(1, null, TransactionHistoryFragment.this);
                }
            });
            builder.setNegativeButton(17039360, null);
            // The builder and the built dialog are both set not cancelable, so only the two
            // buttons close it.
            builder.setCancelable(false);
            this.filterDialog = builder.create();
            this.filterDialog.setCancelable(false);
            this.filterDialog.show();
        }
    }

    /**
     * Picks the field by the spinner's view id and selects the first entry with that id; for
     * example, selectedDate -1 selects index 0, the "all" entry. A spinner with any other id is
     * left alone.
     */
    private void selectSpinnerItem(Spinner spinner) {
        int selection;
        int spinnerId = spinner.getId();
        if (spinnerId == R.id.spnTransDate) {
            selection = this.selectedDate;
        } else if (spinnerId == R.id.spnTransType) {
            selection = this.selectedType;
        } else {
            return;
        }
        Adapter adapter = spinner.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((int) ((NamedItem) adapter.getItem(i)).getItemId()) == selection) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Example: type 3 with YESTERDAY gives "service = ? AND transaction_date >= ?" with args "3"
     * and the millis of yesterday's midnight; with no filters, selection and args are both null
     * and every row is loaded.
     */
    public Loader onCreateLoader(int id, Bundle args) {
        List<String> selectionArgs = new ArrayList();
        String selection = null;
        if (this.selectedType != -1) {
            selection = "service = ?";
            selectionArgs.add(String.valueOf(this.selectedType));
        }
        if (this.selectedDate != -1) {
            // A code that fromCode does not know gives null, and the date clause is then left out.
            Transaction2.DateFilter filter = Transaction2.DateFilter.fromCode(this.selectedDate);
            if (filter != null) {
                // Midnight today, moved back by one unit of the selected period
                Calendar cal = Calendar.getInstance();
                // Same start bound as TransferListFragment.getPeriodStart: local midnight, moved
                // back one DAY_OF_YEAR, WEEK_OF_YEAR, MONTH or YEAR.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                Integer posiblePeriod = null;
                switch (filter) {
                    case YESTERDAY:
                        posiblePeriod = Calendar.DAY_OF_YEAR;
                        break;
                    case THIS_WEEK:
                        posiblePeriod = Calendar.WEEK_OF_YEAR;
                        break;
                    case THIS_MONTH:
                        posiblePeriod = Calendar.MONTH;
                        break;
                    case THIS_YEAR:
                        posiblePeriod = Calendar.YEAR;
                        break;
                }
                if (posiblePeriod != null) {
                    // Calendar is lenient by default, so stepping below a field's range rolls
                    // over; for example, on the first day of the year, DAY_OF_YEAR 0 becomes the
                    // last day of the previous year.
                    cal.set(posiblePeriod, cal.get(posiblePeriod) - 1);
                }
                // " AND " is added only when a service clause already exists.
                selection = new StringBuilder().append(TextUtils.isEmpty(selection) ? "" : selection + " AND ").append("transaction_date >= ?").toString();
                // The bound is sent as a string of epoch milliseconds, so transaction_date is
                // compared against that number.
                selectionArgs.add(String.valueOf(cal.getTimeInMillis()));
            }
        }
        // An empty argument list is passed as null; rows come back ordered by transaction_date,
        // newest first.
        return new CursorLoader(getActivity(), TransactionsContentProvider.contentUri, this.projection, selection, selectionArgs.size() > 0 ? selectionArgs.toArray(new String[selectionArgs.size()]) : null, "transaction_date DESC");
    }

    public void onLoadFinished(Loader loader, Object data) {
        // The loader is a CursorLoader, so the result is cast to Cursor.
        onTransactionsLoaded(loader, (Cursor) data);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Reuses the id R.id.search_item, which is the id onOptionsItemSelected checks to open the
        // filter dialog.
        MenuItem menuItemFilter = menu.add(0, R.id.search_item, 0, "Filter");
        menuItemFilter.setIcon(R.drawable.ic_action_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search_item) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("Bla", 0);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a container the fragment supplies no view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // Kept in rootView because onViewCreated looks up the list and empty layout through this
        // field.
        this.rootView = inflater.inflate(R.layout.trans_history, container, false);
        return this.rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the filter item never appears.
        setHasOptionsMenu(true);

        this.listView = ((ListView) this.rootView.findViewById(R.id.lstView));
        this.emptyLayout = ((FrameLayout) this.rootView.findViewById(R.id.layoutNoData));
        // The empty layout is shown while the list has no adapter or the adapter holds no rows.
        this.listView.setEmptyView(this.emptyLayout);

        this.transactions = new ArrayList();

        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped transaction comes from the current adapter; any open action mode is
                // ended after TicketActivity is started.
                Transaction2 trans = (Transaction2) adapter.getItem(position);
                startActivity(new Intent(getActivity(), TicketActivity.class).putExtra("_id", trans));

                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
            }
        });

        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A mode starts only when none is active; returning true consumes the long press
                // so no tap follows it.
                listView.clearChoices();
                if (actionMode == null) {
                    int colorHighLight = getResources().getColor(R.color.list_item_selected);
                    view.setBackgroundColor(colorHighLight);
                    // The row stays highlighted until the callback resets its background when an
                    // action is chosen or the mode ends.
                    actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new TransactionHistoryFragment.ActionModeCallback(position));
                }
                return true;
            }
        });

        // Uses the activity's loader manager with id 1; if a loader with that id already exists,
        // it is reused with its last query.
        getActivity().getSupportLoaderManager().initLoader(1, null, this);
    }

    public void onLoaderReset(Loader loader) {
    }

    /**
     * Rewinds to before the first row because a cursor may be delivered again after being read.
     * Ids that ChatRepository cannot resolve are skipped, and a new adapter replaces the old one
     * each time.
     */
    public void onTransactionsLoaded(Loader loader, Cursor data) {
        this.transactions = new ArrayList();
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            Transaction2 trans = ChatRepository.getInstance(getActivity()).getTransaction(data.getString(0));
            if (trans != null) {
                this.transactions.add(trans);
            }
        }
        this.adapter = new HistoryAdapter(this.transactions);
        this.listView.setAdapter(this.adapter);
    }
}
