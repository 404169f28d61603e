/*
 * Builds and drives a side menu for filtering a product catalog. The menu has a main list of
 * filters, and each filter can open its own panel: an option list, a pair of price inputs, or a
 * distance slider. The caller passes a map of FilterItem objects keyed by item id, and createView
 * inflates the layout and wires the listeners once. The field selectedFilterId records which
 * screen is showing: 0 means the main list, and any other value is the id of the filter whose
 * panel is open. That field decides what the title and the action button do. The Done button
 * writes the panel's values back into the FilterItem, tells the FilterActionListener, and calls
 * refreshMenu to return to the list.
 */
package com.quadatro.viva.activities.services.catalog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.android.widget.RangeSeekBar;
import com.quadatro.viva.android.widget.RobotoTextView;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.objects.NamedItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the inflated views, the filter map, the listener and the adapters for one menu instance.
 * createView must run before refreshMenu or any show*Panel method, because those use view fields
 * that createView fills in.
 */
public class ProductFilterMenu {
    /**
     * Tells the listener what happened: the title icon was tapped on the main list, Done was
     * pressed on a filter panel, or a reset of all filters was confirmed.
     */
    public enum FilterAction {
        FILTER_ICON, BTN_DONE, BTN_RESET_CONFIRMED;

        /**
         * Returns a new array on each call, so a caller may change it without affecting the enum.
         */
        public static FilterAction[] allActions() {
            return new FilterAction[] {FILTER_ICON, BTN_DONE, BTN_RESET_CONFIRMED};
        }
    }

    // Delay before a price input is validated after its last change
    protected static final int STEP_DELAY = 1250;

    /**
     * Base for every filter shown in the main list. The type field selects which panel the menu
     * opens. The menu refuses to open an item unless both valid and active are true. The valid
     * flag starts false and is changed only through setValid, while the active flag is recomputed
     * by each subclass in updateActive.
     */
    public abstract static class FilterItem extends NamedItem {
        public FilterType type;
        public boolean valid;
        public boolean active;

        public FilterItem(FilterType type) {
            this.type = type;
            this.valid = false;
            this.active = false;
        }

        public FilterType getType() {
            return type;
        }

        /**
         * Recomputes the active flag before returning it, so the result always reflects the
         * current field values rather than a stale flag.
         */
        public boolean isActive() {
            updateActive();
            return active;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public abstract void updateActive();

        public abstract void reset();
    }

    /**
     * A single distance in meters chosen on a stepped SeekBar between min and max. The no-argument
     * form has step 0 and current -1, so updateActive marks it inactive until real values are set.
     */
    public static class DistanceFilter extends FilterItem {
        public int step;
        public int min;
        public int max;
        public int current;

        public DistanceFilter() {
            this(0, 0, 0, -1);
        }

        public DistanceFilter(int step, int min, int max, int current) {
            super(FilterType.DISTANCE);
            this.step = step;
            this.min = min;
            this.max = max;
            this.current = current;
        }

        /**
         * Uses meters below 1000 and kilometers with up to three decimals from 1000 up. For
         * example, 750 gives "750" with the meter abbreviation, and 1500 gives "1.5" with the km
         * string. The label strings come from the application instance, so that instance must
         * exist before this is called.
         */
        public static String formatDistance(int meters) {
            Context context = QuadatroApplication.getInstance();
            if (meters < 1000) {
                return String.valueOf(meters) + " " + context.getString(R.string.meter_abbrev);
            } else {
                DecimalFormat df = new DecimalFormat("#.###");
                double kilometers = meters / 1000.0;
                return String.valueOf(df.format(kilometers)) + " " + context.getString(R.string.km);
            }
        }

        public static String formatDistanceLabel(int meters) {
            return formatDistance(meters);
        }

        @Override
        public void updateActive() {
            boolean ok = true;
            if (min > max) {
                ok = false;
            }
            if (ok) {
                if (step <= 0) {
                    ok = false;
                }
            }
            if (ok) {
                if (current >= 0) {
                    if (current < min) {
                        ok = false;
                    }
                    if (ok) {
                        if (current > max) {
                            ok = false;
                        }
                    }
                } else {
                    ok = false;
                }
            }
            setActive(ok);
        }

        @Override
        public void reset() {
            current = min;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        /**
         * Counts SeekBar positions, rounding up so that a range that is not a whole number of
         * steps still has a final position for max. For example, min 500, max 5000 and step 1000
         * give ceil(4.5) + 1 = 6 positions, 0 to 5. A step of 0 divides by zero in double math.
         */
        public int getStepCount() {
            return (int) Math.ceil((max - min) / (double) step) + 1;
        }

        @Override
        public String toString() {
            // The summary stays empty while the distance is at or below min, so the smallest value
            // reads as "no filter" in the main list.
            if (current > min) {
                return formatDistance(current);
            }
            return "";
        }

        /**
         * Maps a distance to a SeekBar position, clamping to the two ends and rounding in between.
         * With min 500, step 1000 and max 5000, the value 2700 gives round(2.2) = 2, and 6000
         * gives 5.
         */
        public int progressForValue(int value) {
            if (value <= min) {
                return 0;
            } else if (value >= max) {
                return getStepCount() - 1;
            } else {
                return (int) Math.round((value - min) / (double) step);
            }
        }
    }

    /**
     * A price range where 0 in from or to means that bound is not set. Its type is
     * PRICE_UNLIMITED, so it opens the two-input panel with the range bar hidden.
     */
    public static class PriceFilter extends FilterItem {
        public String unit;
        public int from;
        public int to;

        public PriceFilter(String unit, int from, int to) {
            super(FilterType.PRICE_UNLIMITED);
            this.unit = unit;
            this.from = from;
            this.to = to;
        }

        public int getFrom() {
            return from;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public int getTo() {
            return to;
        }

        public void setTo(int to) {
            this.to = to;
        }

        public String getUnit() {
            return unit;
        }

        @Override
        public void updateActive() {
            // Active unless both bounds are set and inverted. For example, from 50 and to 0 is
            // active, and from 50 and to 20 is inactive.
            setActive(to <= 0 || to >= from);
        }

        @Override
        public void reset() {
            // Clearing both bounds to 0 makes toString return an empty summary.
            from = 0;
            to = 0;
        }

        @Override
        public String toString() {
            // The summary has three forms. With from 10 and to 50 it is "10 unit - 50 unit". With
            // only from set it is the localized "From" label plus the value, and with only to set
            // it is the "To" label plus the value. With neither set it is empty.
            final DecimalFormat nf = new DecimalFormat("#.##");
            String priceStr = "";
            if (from > 0 && to > 0) {
                priceStr = nf.format(from) + " " + unit + " - " + nf.format(to) + " " + unit;
            } else {
                Context context = QuadatroApplication.getInstance();
                if (from > 0) {
                    priceStr = context.getString(R.string.from) + ": " + nf.format(from) + " " + unit;
                } else {
                    if (to > 0) {
                        priceStr = context.getString(R.string.To) + ": " + nf.format(to) + " " + unit;
                    }
                }
            }
            return priceStr;
        }
    }

    /**
     * A pick of one option from a list of NamedItem objects. The pick is stored as the option's
     * item id, and 0 means nothing is selected.
     */
    public static class ChoiceFilter extends FilterItem {
        public ArrayList options;
        public long selectedId;

        public ChoiceFilter() {
            this(null, 0L);
        }

        public ChoiceFilter(ArrayList options, long id) {
            super(FilterType.SINGLE_CHOICE);
            this.options = options;
            this.selectedId = id;
        }

        public ArrayList getOptions() {
            return options;
        }

        /**
         * Linear scan returning the first index whose item id matches. It returns -1 when nothing
         * matches or when options is null or empty. Every element is cast to NamedItem.
         */
        public int indexOfOption(long optionId) {
            if (options == null || options.size() == 0) {
                return -1;
            }
            NamedItem opt;
            for (int i = 0; i < options.size(); i++) {
                opt = (NamedItem) options.get(i);
                if (opt.getItemId() == optionId) {
                    return i;
                }
            }
            return -1;
        }

        public long getSelectedId() {
            return selectedId;
        }

        public void setOptions(ArrayList options) {
            this.options = options;
        }

        public void setSelectedId(long selectedId) {
            this.selectedId = selectedId;
        }

        @Override
        public void updateActive() {
            // Active whenever AppUtils.isEmptyList does not report the options as empty. The
            // selection itself does not affect this flag.
            setActive(!AppUtils.isEmptyList(options));
        }

        @Override
        public void reset() {
            selectedId = 0L;
        }

        @Override
        public String toString() {
            if (options == null || options.size() == 0) {
                return "";
            }
            String selectedName = "";
            // An id of 0 means nothing is picked, so the summary is empty without scanning. An id
            // that matches no option also gives an empty summary.
            if (selectedId == 0L) {
                return selectedName;
            }
            NamedItem opt;
            for (int i = 0, n = options.size(); i < n; i++) {
                opt = (NamedItem) options.get(i);
                if (opt.getItemId() == selectedId) {
                    selectedName = opt.getItemName();
                    break;
                }
            }
            return selectedName;
        }
    }

    public enum FilterType {
        SINGLE_CHOICE, MULTI_CHOICE, PRICE, PRICE_UNLIMITED, DISTANCE;

        /**
         * Returns a new array on each call, like FilterAction.allActions.
         */
        public static FilterType[] allTypes() {
            return new FilterType[] {SINGLE_CHOICE, MULTI_CHOICE, PRICE, PRICE_UNLIMITED, DISTANCE};
        }
    }

    /**
     * Shows each filter's name with its toString summary in the main list. It works on the list it
     * was given, not on the filter map.
     */
    public static class FilterListAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList items;
        public LayoutInflater inflater;

        public FilterListAdapter(Context context, ArrayList items) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FilterItem getItem(int position) {
            return (FilterItem) items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_filters_main_list, parent,
                        false);
                holder = new FilterItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FilterItemHolder) convertView.getTag();
            }

            FilterItem item = (FilterItem) items.get(position);
            holder.nameView.setText(item.getItemName());
            holder.selectionsView.setText(item.toString());

            return convertView;
        }

        public class FilterItemHolder {
            public RobotoTextView nameView, selectionsView;

            public FilterItemHolder(View v) {
                nameView = (RobotoTextView) v.findViewById(R.id.tvFilterName);
                selectionsView = (RobotoTextView) v.findViewById(R.id.tvFilterSelections);
            }
        }
    }

    /**
     * Lists a filter's options with a radio button or a checkbox per row. The checked rows live in
     * selectedPositions, keyed by index into items. The rows rebuild their checked state from this
     * array on each getView, and the Done handler in the menu reads the same array.
     */
    public static class FilterOptionsAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList items;
        public boolean multiSelect;
        public SparseBooleanArray selectedPositions;
        public LayoutInflater inflater;

        public FilterOptionsAdapter(Context context, ArrayList items, boolean multiSelect) {
            super(context, 0, items);
            this.context = context;
            this.items = items;
            this.multiSelect = multiSelect;
            this.selectedPositions = new SparseBooleanArray();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public NamedItem getItem(int position) {
            return (NamedItem) items.get(position);
        }

        public SparseBooleanArray getSelectedPositions() {
            return selectedPositions;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (!multiSelect) {
                final SingleChoiceHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.product_filters_list_single_selection, parent, false);
                    holder = new SingleChoiceHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (SingleChoiceHolder) convertView.getTag();
                }
                final NamedItem item = (NamedItem) items.get(position);
                holder.label.setText(item.getItemName());
                holder.radioButton.setChecked(selectedPositions.get(position));
                holder.radioButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The single-choice click works as a toggle. It records the old state,
                        // clears every selection, and sets this position again only if it was not
                        // checked before. Tapping the checked option therefore leaves nothing
                        // selected, while tapping another option moves the single selection to it.
                        final boolean checked = getSelectedPositionsOf(FilterOptionsAdapter.this).get(position);
                        getSelectedPositionsOf(FilterOptionsAdapter.this).clear();
                        if (!checked) {
                            getSelectedPositionsOf(FilterOptionsAdapter.this).put(position, true);
                        }
                        // Forces every visible row to rebind, so the radio button that lost its
                        // selection is unchecked on screen.
                        notifyDataSetChanged();
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the row behaves like a tap on the radio button, so
                        // both follow the same toggle logic.
                        holder.radioButton.performClick();
                    }
                });
            } else {
                final MultiChoiceHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.product_filters_list_multi_selection, parent, false);
                    holder = new MultiChoiceHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (MultiChoiceHolder) convertView.getTag();
                }
                final NamedItem item = (NamedItem) items.get(position);
                holder.label.setText(item.getItemName());
                holder.checkBox.setChecked(selectedPositions.get(position));
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Multi-choice toggles only this position. The key is deleted rather than
                        // set to false, so the array holds only checked positions.
                        if (!getSelectedPositionsOf(FilterOptionsAdapter.this).get(position)) {
                            getSelectedPositionsOf(FilterOptionsAdapter.this).put(position, true);
                        } else {
                            getSelectedPositionsOf(FilterOptionsAdapter.this).delete(position);
                        }
                        notifyDataSetChanged();
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        holder.checkBox.performClick();
                    }
                });
            }
            return convertView;
        }

        public class SingleChoiceHolder {
            public RobotoTextView label;
            public AppCompatRadioButton radioButton;

            public SingleChoiceHolder(View v) {
                label = (RobotoTextView) v.findViewById(R.id.tvDesc);
                radioButton = (AppCompatRadioButton) v.findViewById(R.id.rb);
            }
        }

        public class MultiChoiceHolder {
            public RobotoTextView label;
            public AppCompatCheckBox checkBox;

            public MultiChoiceHolder(View v) {
                label = (RobotoTextView) v.findViewById(R.id.tvDesc);
                checkBox = (AppCompatCheckBox) v.findViewById(R.id.chk);
            }
        }

        /**
         * Returns the same array instance as getSelectedPositions. The row click handlers use it
         * to reach the adapter's state from the anonymous listeners.
         */
        public static SparseBooleanArray getSelectedPositionsOf(FilterOptionsAdapter adp) {
            return adp.selectedPositions;
        }
    }

    /**
     * onFilterItemClick runs before a filter panel opens, and returning true stops the panel from
     * opening. onFilterAction receives a null item for FILTER_ICON and BTN_RESET_CONFIRMED. For
     * BTN_DONE it receives the filter looked up by the open panel's id, and that lookup may be
     * null.
     */
    public interface FilterActionListener {
        boolean onFilterItemClick(FilterItem item);

        void onFilterAction(FilterAction action, FilterItem item);
    }

    public View menuView;
    public Context context;

    public ListView listView;
    public RelativeLayout header, listContainer, priceContainer, distanceContainer;
    public RobotoTextView title, priceUnitView, minDistanceView, maxDistanceView, selectedDistanceView;
    public Button actionButton;
    public LinearLayout priceRangeLayout;
    public EditText priceFromInput, priceToInput;
    public RangeSeekBar priceRangeBar;
    public SeekBar distanceBar;
    public AdapterView.OnItemClickListener itemClickListener;

    /**
     * Expected to be keyed by each item's id as a Long, because the Done handler looks the open
     * filter up with selectedFilterId.
     */
    public LinkedHashMap filterItems;
    /**
     * 0 while the main list shows, otherwise the id of the filter whose panel is open.
     */
    public long selectedFilterId;
    public FilterActionListener listener;
    public FilterOptionsAdapter choiceAdapter;
    public FilterListAdapter mainAdapter;

    /**
     * Bound to the main looper, so the toasts and the delayed price validators run on the UI
     * thread.
     */
    public Handler handler;

    /**
     * The current watchers on the two price inputs are kept so that opening a price panel again
     * can remove the old ones first.
     */
    private TextWatcher priceFromWatcher, priceToWatcher;

    public ProductFilterMenu(Context context, LinkedHashMap filterItems, FilterActionListener listener) {
        this.context = context;
        this.filterItems = filterItems;
        this.listener = listener;
        selectedFilterId = 0L;
        handler = new Handler(Looper.getMainLooper());
    }

    public ProductFilterMenu(Context context, LinkedHashMap filterItems) {
        this(context, filterItems, null);
    }

    public LinkedHashMap getFilterItems() {
        return this.filterItems;
    }

    public void setListener(FilterActionListener listener) {
        // Set new listener and re-attach title icon click callback
        this.listener = listener;
        attachTitleClickListener();
    }

    /**
     * Does nothing until createView has set title and a listener exists. That is why both the
     * constructor path through createView and setListener call it.
     */
    public final void attachTitleClickListener() {
        // Attach title icon click callback
        if (listener != null && title != null) {
            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The title reports FILTER_ICON only on the main list. While a panel is open,
                    // tapping the title does nothing.
                    if (selectedFilterId == 0L) {
                        listener.onFilterAction(FilterAction.FILTER_ICON, null);
                    }
                }
            });
        }
    }

    public View createView() {
        // The view is built once per instance, and later calls return the same view.
        if (menuView != null) {
            return menuView;
        }
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li == null) {
            return null;
        }
        // A null or empty filter map yields no view at all, and the view fields then stay null.
        if (filterItems == null) {
            return null;
        } else if (filterItems.size() == 0) {
            return null;
        }
        menuView = li.inflate(R.layout.product_filters_side_menu, null);
        header = (RelativeLayout) menuView.findViewById(R.id.rlHeader);
        title = (RobotoTextView) menuView.findViewById(R.id.tvFilterTitle);
        actionButton = (Button) menuView.findViewById(R.id.btnFilterAction);
        listContainer = (RelativeLayout) menuView.findViewById(R.id.rlList);
        listView = (ListView) menuView.findViewById(R.id.lst);
        priceContainer = (RelativeLayout) menuView.findViewById(R.id.rlPrice);
        priceRangeLayout = (LinearLayout) menuView.findViewById(R.id.llPriceRange);
        priceUnitView = (RobotoTextView) menuView.findViewById(R.id.tvPriceUnit);
        priceFromInput = (EditText) menuView.findViewById(R.id.etPriceRangeFrom);
        priceToInput = (EditText) menuView.findViewById(R.id.etPriceRangeTo);
        priceRangeBar = (RangeSeekBar) menuView.findViewById(R.id.rsbPriceRange);
        distanceContainer = (RelativeLayout) menuView.findViewById(R.id.rlDistance);
        selectedDistanceView = (RobotoTextView) menuView.findViewById(R.id.tvSelectedDistance);
        minDistanceView = (RobotoTextView) menuView.findViewById(R.id.tvMinDistance);
        distanceBar = (SeekBar) menuView.findViewById(R.id.sbDistance);
        maxDistanceView = (RobotoTextView) menuView.findViewById(R.id.tvMaxDistance);
        attachTitleClickListener();
        // The adapter gets a copy of the map's values, so filters added to the map later do not
        // appear in the list.
        mainAdapter = new FilterListAdapter(context, new ArrayList(filterItems
                .values()));
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                final FilterItem item = (FilterItem) parent.getItemAtPosition(pos);
                // The selected id is stored before the listener is asked. A listener returning
                // true consumes the click: no panel opens and the id goes back to 0.
                selectedFilterId = item.getItemId();
                // Refreshes the active flag before the listener and the checks below see the item.
                item.updateActive();
                if (listener != null) {
                    if (listener.onFilterItemClick(item)) {
                        selectedFilterId = 0L;
                        return;
                    }
                }
                // An item that is not valid shows the "not ready" message, and a valid but
                // inactive one shows the invalid-content message. In both cases the id is cleared
                // so the menu stays on the main list.
                if (!item.isValid() || !item.isActive()) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, (!item.isValid()) ? R.string.msg_filter_not_ready_to_use : R.string.err_filter_has_invalid_content, Toast.LENGTH_LONG).show();
                        }
                    });
                    selectedFilterId = 0L;
                    return;
                }
                switch (item.getType()) {
                    case SINGLE_CHOICE:
                        final ChoiceFilter cf = (ChoiceFilter) item;
                        // Inside this case the type is SINGLE_CHOICE, so the multiSelect flag
                        // passed here is false and the adapter uses radio rows.
                        choiceAdapter = new FilterOptionsAdapter(context, cf.getOptions(),
                                item.getType() != FilterType.SINGLE_CHOICE);
                        // Pre-checks the row of the stored selection. An id with no matching
                        // option leaves every row unchecked.
                        if (cf.getSelectedId() != 0L) {
                            final int index = cf.indexOfOption(cf.getSelectedId());
                            if (index >= 0) {
                                choiceAdapter.getSelectedPositions().put(index, true);
                            }
                        }
                        listView.setAdapter(choiceAdapter);
                        break;
                    case MULTI_CHOICE:
                        throw null;
                    case PRICE:
                        showPriceRangePanel();
                        throw null;
                    case PRICE_UNLIMITED:
                        showPriceRangePanel();

                        final PriceFilter pf = (PriceFilter) item;

                        // The unlimited price panel uses only the two text inputs, so the range
                        // bar is hidden.
                        priceRangeBar.setVisibility(View.GONE);

                        priceUnitView.setText(item.getItemName() + " " + context.getString(R.string.unit) + ": " + pf.getUnit());
                        // A bound of 0 is shown as an empty field, which matches how the Done
                        // handler reads an empty field back as 0.
                        priceFromInput.setText((pf.getFrom() != 0) ? String.valueOf(pf.getFrom()) : "");
                        priceToInput.setText((pf.getTo() != 0) ? String.valueOf(pf.getTo()) : "");
                        priceFromInput.requestFocus();
                        final String priceFromStr = priceFromInput.getText().toString();
                        int priceFromTxtLen = 0;
                        if (!TextUtils.isEmpty(priceFromStr)) {
                            priceFromTxtLen = priceFromStr.length();
                        }
                        // Selects any existing "from" text so that the first keystroke replaces
                        // it.
                        if (priceFromTxtLen > 0) {
                            priceFromInput.setSelection(0, priceFromTxtLen);
                        }
                        AppUtils.showKeyboard(priceFromInput);

                        // Runs after typing in "from" pauses. It first strips leading zeros from
                        // "from" and then adjusts "to" so that the pair stays ordered.
                        final Runnable fromInputValidator = new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(priceFromInput.getText().toString())) {
                                    String textualNumber = priceFromInput.getText().toString();
                                    // Only text starting with '0' is rewritten. For example, "05"
                                    // becomes "5", and "0" or "00" becomes empty. Any other text
                                    // is left as typed.
                                    if (TextUtils.isEmpty(textualNumber) || (textualNumber.charAt(0) != '0')) {
                                        textualNumber = null;
                                    }
                                    if (!TextUtils.isEmpty(textualNumber)) {
                                        int priceFrom = Integer.parseInt(textualNumber);
                                        priceFromInput.setTag(1); // Flag for the next line not to trigger more than one change event
                                        priceFromInput.setText((priceFrom > 0) ? String.valueOf(priceFrom) : "");
                                        priceFromInput.setSelection(priceFromInput.getText().length());
                                        priceFromInput.setTag(null);
                                    }

                                    final String priceFromStr2 = priceFromInput.getText().toString();
                                    final String priceToStr2 = priceToInput.getText().toString();

                                    int priceFrom2 = 0;
                                    if (!TextUtils.isEmpty(priceFromStr2)) {
                                        priceFrom2 = Integer.parseInt(priceFromStr2);
                                    }
                                    int priceTo2 = 0;
                                    if (!TextUtils.isEmpty(priceToStr2)) {
                                        priceTo2 = Integer.parseInt(priceToStr2);
                                    }

                                    boolean needModify = false;
                                    String modifiedValue = "";
                                    // With from 80 and to 30, "to" is raised to "80", and a "to"
                                    // text of "050" becomes "50". When "to" is empty or 0, it is
                                    // cleared. When from is 0 and to is above 0, nothing is
                                    // changed.
                                    if (priceFrom2 > 0 && priceTo2 > 0) {
                                        if (priceTo2 < priceFrom2) {
                                            modifiedValue = String.valueOf(priceFrom2);
                                            needModify = true;
                                        } else if (priceToStr2.charAt(0) == '0') {
                                            modifiedValue = String.valueOf(priceTo2);
                                            needModify = true;
                                        }
                                    } else if (priceTo2 == 0) {
                                        needModify = true;
                                    }
                                    if (needModify) {
                                        priceToInput.setTag(1); // Flag for the next line not to trigger more than one change event
                                        priceToInput.setText(modifiedValue);
                                        priceToInput.setTag(null);
                                    }
                                }
                            }
                        };
                        // Mirrors the "from" validator for the "to" field. Leading zeros are
                        // stripped from "to", and "from" is lowered to "to" when it is larger.
                        final Runnable priceToInputValidator = new Runnable() {

                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(priceToInput.getText().toString())) {
                                    String textualNumber = priceToInput.getText().toString();
                                    if (TextUtils.isEmpty(textualNumber) || (textualNumber.charAt(0) != '0')) {
                                        textualNumber = null;
                                    }
                                    if (!TextUtils.isEmpty(textualNumber)) {
                                        int priceTo = Integer.parseInt(textualNumber);
                                        priceToInput.setTag(1); // Flag for the next line not to trigger more than one change event
                                        priceToInput.setText((priceTo > 0) ? String.valueOf(priceTo) : "");
                                        priceToInput.setSelection(priceToInput.getText().length());
                                        priceToInput.setTag(null);
                                    }

                                    final String priceFromStr2 = priceFromInput.getText().toString();
                                    final String priceToStr2 = priceToInput.getText().toString();

                                    int priceFrom2 = 0;
                                    if (!TextUtils.isEmpty(priceFromStr2)) {
                                        priceFrom2 = Integer.parseInt(priceFromStr2);
                                    }
                                    int priceTo2 = 0;
                                    if (!TextUtils.isEmpty(priceToStr2)) {
                                        priceTo2 = Integer.parseInt(priceToStr2);
                                    }

                                    boolean needModify = false;
                                    String modifiedValue = "";
                                    // With from 80 and to 30, "from" is lowered to "30", and a
                                    // "from" text of "05" becomes "5". When "from" is empty or 0,
                                    // it is cleared.
                                    if (priceFrom2 > 0 && priceTo2 > 0) {
                                        if (priceFrom2 > priceTo2) {
                                            modifiedValue = String.valueOf(priceTo2);
                                            needModify = true;
                                        } else if (priceFromStr2.charAt(0) == '0') {
                                            modifiedValue = String.valueOf(priceFrom2);
                                            needModify = true;
                                        }
                                    } else if (priceFrom2 == 0) {
                                        needModify = true;
                                    }
                                    if (needModify) {
                                        priceFromInput.setTag(1); // Flag for the next line not to trigger more than one change event
                                        priceFromInput.setText(modifiedValue);
                                        priceFromInput.setTag(null);
                                    }
                                }
                            }
                        };

                        // Opening a price panel again would otherwise stack one more watcher on
                        // each field every time.
                        if (priceFromWatcher != null) {
                            priceFromInput.removeTextChangedListener(priceFromWatcher);
                        }
                        if (priceToWatcher != null) {
                            priceToInput.removeTextChangedListener(priceToWatcher);
                        }
                        priceFromWatcher = new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Both validators are cancelled on any edit, so only the one for
                                // the most recent edit runs, STEP_DELAY milliseconds after the
                                // last change. The tag check skips scheduling for the validators'
                                // own setText calls, because those fire this callback
                                // synchronously.
                                handler.removeCallbacks(fromInputValidator);
                                handler.removeCallbacks(priceToInputValidator);

                                final Object tag = priceFromInput.getTag();
                                if (tag == null) {
                                    handler.postDelayed(fromInputValidator, STEP_DELAY);
                                }
                            }
                        };
                        priceFromInput.addTextChangedListener(priceFromWatcher);
                        priceToWatcher = new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                handler.removeCallbacks(fromInputValidator);
                                handler.removeCallbacks(priceToInputValidator);

                                final Object tag = priceToInput.getTag();
                                if (tag == null) {
                                    handler.postDelayed(priceToInputValidator, STEP_DELAY);
                                }
                            }
                        };
                        priceToInput.addTextChangedListener(priceToWatcher);
                        break;
                    case DISTANCE:
                        showDistancePanel();
                        final DistanceFilter df = (DistanceFilter) item;

                        // Reset the displays
                        minDistanceView.setText(DistanceFilter.formatDistanceLabel(df.getMin()));
                        maxDistanceView.setText(DistanceFilter.formatDistanceLabel(df.getMax()));
                        selectedDistanceView.setText(DistanceFilter.formatDistanceLabel(df.getCurrent()));
                        selectedDistanceView.setTag(df.getCurrent());

                        // The SeekBar runs from 0 to stepCount - 1. With min 500, max 5000 and
                        // step 1000 that is 0 to 5.
                        distanceBar.setMax(df.getStepCount() - 1);

                        // This repeats the clamping in progressForValue: a value at or below min
                        // maps to 0, a value at or above max maps to the last position, and the
                        // rest round to the nearest step.
                        if (df.getCurrent() <= df.getMin()) {
                            distanceBar.setProgress(0);
                        } else {
                            if (df.getCurrent() >= df.getMax()) {
                                final int progress = df.getStepCount() - 1;
                                distanceBar.setProgress(progress);
                            } else {
                                distanceBar.setProgress(df.progressForValue(df.getCurrent()));
                            }
                        }

                        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                int value;
                                // The ends map to min and max exactly, and the middle positions
                                // map to min plus a whole number of steps. With min 500, step 1000
                                // and max 5000, position 2 gives 2500 and position 5 gives 5000
                                // rather than 5500.
                                if (progress == 0) {
                                    value = df.getMin();
                                } else {
                                    if (progress == (df.getStepCount() - 1)) {
                                        value = df.getMax();
                                    } else {
                                        value = progress * df.getStep() + df.getMin();
                                    }
                                }
                                selectedDistanceView.setText(DistanceFilter.formatDistanceLabel(value));
                                selectedDistanceView.setTag(value);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                            }
                        });

                        // Keep the parent from intercepting touches while the SeekBar is dragged
                        final View.OnTouchListener onSeekBarTouch = new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Blocks interception on press and allows it again on release, so
                                // a scrolling parent does not take over a horizontal drag.
                                int action = event.getAction();
                                switch (action) {
                                    case MotionEvent.ACTION_DOWN:
                                        v.getParent().requestDisallowInterceptTouchEvent(true);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        v.getParent().requestDisallowInterceptTouchEvent(false);
                                        break;
                                }
                                // Handle seekbar touch events.
                                v.onTouchEvent(event);
                                // Returning true marks the event as consumed here after it has
                                // been passed to the bar's own handler.
                                return true;
                            }
                        };

                        distanceBar.setOnTouchListener(onSeekBarTouch);

                        break;
                }
                // Panel mode drops the filter icon, shows the filter's name, turns the button into
                // Done, and detaches the main-list item clicks. refreshMenu restores all four.
                title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                title.setText(item.getItemName());
                actionButton.setText(R.string.menu_done);
                listView.setOnItemClickListener(null);
            }
        };
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the main list the button asks to reset every filter. On a panel it stores the
                // panel's values into the open filter.
                if (selectedFilterId == 0L) {
                    final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setMessage(R.string.reset_filters_confirmation);
                    dialog.setCancelable(false);
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the items first and tells the listener next. Then the list
                            // adapter, which is the main adapter while on the main list, rebinds
                            // so every summary row becomes empty.
                            resetAllItems();
                            if (listener != null) {
                                listener.onFilterAction(FilterAction.BTN_RESET_CONFIRMED, null);
                            }
                            ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                } else {
                    // A lookup that misses leaves selectedItem null. No value is stored, but the
                    // listener is still told BTN_DONE with null, and the menu returns to the list.
                    final FilterItem selectedItem = (FilterItem) getFilterItems().get(selectedFilterId);
                    if (selectedItem != null) {
                        switch (selectedItem.getType()) {
                            case SINGLE_CHOICE: {
                                final ChoiceFilter cf = (ChoiceFilter) selectedItem;
                                final SparseBooleanArray selectedPositions = choiceAdapter.getSelectedPositions();
                                long selectedId = 0L;
                                // Takes the first checked position and converts it into that
                                // option's id. No checked position stores 0, which clears the
                                // selection.
                                if (selectedPositions != null && selectedPositions.size() > 0) {
                                    int key;
                                    for (int j = 0; j < selectedPositions.size(); j++) {
                                        key = selectedPositions.keyAt(j);
                                        if (selectedPositions.get(key)) {
                                            selectedId = ((NamedItem) cf.getOptions().get(key)).getItemId();
                                            break;
                                        }
                                    }
                                }
                                cf.setSelectedId(selectedId);
                                break;
                            }
                            case MULTI_CHOICE: {
                                final SparseBooleanArray selectedPositions = choiceAdapter.getSelectedPositions();
                                for (int j = 0; j < selectedPositions.size(); j++) {
                                    if (selectedPositions.get(selectedPositions.keyAt(j))) {
                                        throw null;
                                    }
                                }
                                throw null;
                            }
                            case PRICE: {
                                final String priceFromTxt = priceFromInput.getText().toString();
                                if (TextUtils.isEmpty(priceFromTxt)) {
                                    throw null;
                                }
                                Integer.parseInt(priceFromTxt);
                                final String priceToTxt = priceToInput.getText().toString();
                                if (!TextUtils.isEmpty(priceToTxt)) {
                                    Integer.parseInt(priceToTxt);
                                }
                                throw null;
                            }
                            case PRICE_UNLIMITED: {
                                final PriceFilter pf = (PriceFilter) selectedItem;
                                final String priceFromTxt = priceFromInput.getText().toString();
                                // Empty inputs count as 0, meaning that bound is unset.
                                int priceFromVal = 0;
                                if (!TextUtils.isEmpty(priceFromTxt)) {
                                    priceFromVal = Integer.parseInt(priceFromTxt);
                                }
                                final String priceToTxt = priceToInput.getText().toString();
                                int priceToVal = 0;
                                if (!TextUtils.isEmpty(priceToTxt)) {
                                    priceToVal = Integer.parseInt(priceToTxt);
                                }
                                // An inverted range, such as from 50 and to 20, stays on the
                                // panel. Nothing is stored and the listener is not told.
                                if ((priceToVal > 0) && (priceToVal < priceFromVal)) {
                                    return;
                                }
                                pf.setFrom(priceFromVal);
                                pf.setTo(priceToVal);
                                break;
                            }
                            case DISTANCE: {
                                final DistanceFilter df = (DistanceFilter) selectedItem;
                                int selectedVal;
                                // The tag is set when the panel opens and on every slider change.
                                // Its value is clamped to the range [min, max] before it is
                                // stored.
                                if (selectedDistanceView.getTag() != null) {
                                    selectedVal = (Integer) selectedDistanceView.getTag();
                                } else {
                                    selectedVal = df.getMax();
                                }
                                if (selectedVal < df.getMin()) {
                                    selectedVal = df.getMin();
                                } else if (selectedVal > df.getMax()) {
                                    selectedVal = df.getMax();
                                }
                                df.setCurrent(selectedVal);
                                break;
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onFilterAction(FilterAction.BTN_DONE, selectedItem);
                    }
                    // Returning to the main list also clears selectedFilterId, which switches the
                    // button back to reset mode.
                    refreshMenu();
                }
            }
        });
        refreshMenu();
        return menuView;
    }

    public void refreshMenu() {
        // Does nothing until createView has built the view.
        if (menuView == null) {
            return;
        }
        AppUtils.hideSoftKeyboard(actionButton);
        // Puts back the filter icon that opening a panel removed.
        final Drawable filterIcon = context.getResources().getDrawable(R.drawable.ic_action_filter_vertical);
        title.setCompoundDrawablesWithIntrinsicBounds(filterIcon, null, null, null);
        title.setText(R.string.filters);
        actionButton.setText(R.string.menu_reset);
        showListPanel();
        listView.setAdapter(mainAdapter);
        listView.setOnItemClickListener(itemClickListener);
        selectedFilterId = 0L;
    }

    /**
     * Calls reset on each item in the map. Distance filters return to min, price bounds go to 0,
     * and choice selections go to 0. A null or empty map is skipped.
     */
    public final void resetAllItems() {
        if (filterItems == null) {
            return;
        } else if (filterItems.size() == 0) {
            return;
        }
        for (Object entry : filterItems.entrySet()) {
            final FilterItem item = (FilterItem) ((Map.Entry) entry).getValue();
            item.reset();
        }
    }

    /**
     * Exactly one of the three containers is visible at a time, and each show method hides the
     * other two.
     */
    public final void showPriceRangePanel() {
        listContainer.setVisibility(View.GONE);
        priceContainer.setVisibility(View.VISIBLE);
        distanceContainer.setVisibility(View.GONE);
    }

    public final void showListPanel() {
        priceContainer.setVisibility(View.GONE);
        distanceContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
    }

    public final void showDistancePanel() {
        listContainer.setVisibility(View.GONE);
        priceContainer.setVisibility(View.GONE);
        distanceContainer.setVisibility(View.VISIBLE);
    }
}
