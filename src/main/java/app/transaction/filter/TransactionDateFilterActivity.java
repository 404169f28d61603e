/*
 * Abstract activity base that lets the user choose a transaction date range and hands the start
 * and end strings to the subclass through onDateRangeSelected. showFilterDialog loads the filter
 * items once, restores the previous choice in a spinner and, on OK, calls applyDateRange, which
 * maps the chosen code to a preset range or opens the custom picker. The custom picker seeds
 * fromDate and toDate with the current moment, lets each text field open a DatePickerDialog that
 * rewrites them, and reports them when confirmed. onCreate must run first, because it sets the
 * context that every dialog and adapter uses.
 */
package app.transaction.filter;

import app.cache.LayoutRes;
import app.cache.MerchantStrings;
import app.cache.ResourceIds;
import app.merchant.ApiEndpoints;
import app.merchant.AppUtils;
import app.merchant.SessionPrefs;
import app.transaction.filter2.DateFilter;
import app.transaction.filter2.StatusMessage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class TransactionDateFilterActivity extends BaseActivity {
    /**
     * Day/month/year text shown to the user in the two date fields.
     */
    public SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    /**
     * Format of the strings passed to onDateRangeSelected and to the AppUtils range helpers;
     * unlike displayFormat it includes the time of day.
     */
    public SimpleDateFormat storageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * One calendar shared by both date listeners, so the from and to dialogs open at whichever
     * date was picked last, not at each field's own date.
     */
    public final Calendar calendar = Calendar.getInstance();
    public EditText dateFromInput, dateToInput;
    /**
     * fromDate and toDate hold the custom range in storageFormat; initDatePicker and the listeners
     * set them, and the custom dialog reports them and then resets them.
     */
    public String fromDate, toDate, filterKey = "ALL";
    public Spinner dateSpinner;
    public ArrayList filterItems;
    public Context context;
    public Activity activity;
    /**
     * Code of the last chosen DateFilter, -1 until applyDateRange reads the spinner; restoring the
     * spinner only moves it when an item's code equals this value.
     */
    public int selectedFilterType = -1;
    public SessionPrefs helper;
    /**
     * Two-element result of an AppUtils range helper, with the start at index 0 and the end at
     * index 1.
     */
    public String[] dateRange;
    /**
     * Called with the start and end strings once a range is chosen, whether it is a preset, the
     * today fallback or a custom range.
     */
    public abstract void onDateRangeSelected(final String startDate, final String endDate);

    /**
     * Moves the spinner to the first item whose code equals selectedFilterType, so reopening the
     * dialog shows the previous choice; it does nothing for any other spinner or when no code
     * matches. The items are cast to StatusMessage, which matches what loadFilterItems puts in the
     * adapter.
     */
    private void updateSelectionFromItems(Spinner spinner) {
        if (spinner.getId() == ResourceIds.spnTransDate) {
            int selectedId = selectedFilterType;
            Adapter adapter = spinner.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (((StatusMessage) adapter.getItem(i)).getCode() == selectedId) {
                    spinner.setSelection(i);
                    return;
                }
            }
        }
    }


    /**
     * Builds the custom date view, wires its fields, and shows it in a dialog whose confirm
     * reports the current fromDate and toDate.
     */
    public void showCustomDatePicker() {
        View view = getLayoutInflater().inflate(LayoutRes.custom_date, null);

        // Must run before the dialog opens, so fromDate and toDate already hold values if the user
        // confirms without picking.
        initDatePicker(view);

        AppUtils.showViewDialog(context, view, getString(MerchantStrings.tlpmerchant_custom_date), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onDateRangeSelected(fromDate, toDate);
                // After reporting, both bounds reset to the start and end of today; initDatePicker
                // overwrites them again the next time the dialog opens.
                fromDate = ApiEndpoints.startOfDayFormat.format(new Date());
                toDate = ApiEndpoints.endOfDayFormat.format(new Date());
            }
        });
    }

    /**
     * Turns the spinner choice into a range and reports it; with no spinner created yet, or with
     * an unrecognized code, it falls back to today. The custom choice reports nothing here,
     * because the custom dialog reports on its own confirm.
     */
    public void applyDateRange() {
        if (dateSpinner == null) {
            // If no date filter is currently active or chosen
            dateRange = AppUtils.getTodayRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
            return;
        }
        // Saved so that updateSelectionFromItems can restore this choice the next time the filter
        // dialog opens.
        selectedFilterType = ((StatusMessage)dateSpinner.getSelectedItem()).getCode();

        if (selectedFilterType == DateFilter.TODAY.getCode()) {
            dateRange = AppUtils.getTodayRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else if(selectedFilterType == DateFilter.YESTERDAY.getCode()) {
            dateRange = AppUtils.getYesterdayRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else if(selectedFilterType == DateFilter.THIS_WEEK.getCode()) {
            dateRange = AppUtils.getCurrentWeekRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else if(selectedFilterType == DateFilter.THIS_MONTH.getCode()) {
            dateRange = AppUtils.getMonthToDateRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        }else if(selectedFilterType == DateFilter.THIS_YEAR.getCode()) {
            dateRange = AppUtils.getYearToDateRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else if (selectedFilterType == DateFilter.CUSTOM.getCode()) {
            showCustomDatePicker();
        } else if (selectedFilterType == DateFilter.FROM_BEGINING.getCode()) {
            dateRange = AppUtils.getRangeSince2000(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else if (selectedFilterType == DateFilter.LAST_YEAR.getCode()) {
            dateRange = AppUtils.getLastYearRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        }else if (selectedFilterType == DateFilter.YEAR_AGO.getCode()) {
            dateRange = AppUtils.getLastYearToToday(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        }else if (selectedFilterType == DateFilter.MONTH_AGO.getCode()) {
            dateRange = AppUtils.getLast30DaysRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else if (selectedFilterType == DateFilter.LAST_MONTH.getCode()) {
            dateRange = AppUtils.getLastMonthRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        }else if (selectedFilterType == DateFilter.LAST_WEEK.getCode()) {
            dateRange = AppUtils.getLastWeekRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        } else {
            // Fallback to today if something selection is not recognized
            dateRange = AppUtils.getTodayRange(storageFormat);
            onDateRangeSelected(dateRange[0], dateRange[1]);
        }
    }

    /**
     * Loads date filter options into filterItems
     */
    public void loadFilterItems() {
        // The guard makes loading happen once, so labels are resolved with context only on the
        // first call.
        if (filterItems != null) {
            return; // already loaded
        }
        filterItems = new ArrayList<>();
        for (DateFilter filter : DateFilter.values()) {
            // One item per DateFilter constant, in declaration order, and the spinner lists them
            // in that order.
            filterItems.add(new StatusMessage(filter.getCode(), filter.getLabel(context)));
        }
    }

    /**
     * Each call inflates a fresh view and replaces dateSpinner, so applyDateRange reads the
     * spinner of the most recently shown dialog.
     */
    public synchronized void showFilterDialog() {
        loadFilterItems();

        View view = getLayoutInflater().inflate(LayoutRes.view_filter, null);
        // Fills the date spinner with date filter items
        ArrayAdapter adapter = new ArrayAdapter<StatusMessage>(context, android.R.layout.simple_spinner_item, filterItems);
        adapter.setDropDownViewResource(LayoutRes.simple_spinner_dropdown_item);
        dateSpinner = (Spinner) view.findViewById(ResourceIds.spnTransDate);
        dateSpinner.setAdapter(adapter);
        // Must follow setAdapter, because it searches the adapter's items.
        updateSelectionFromItems(dateSpinner);
        DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyDateRange();
            }
        };
        // Shown with no title; OK triggers applyDateRange.
        AppUtils.showViewDialogAlt(context, view, null, onOkClick);
    }

    /**
     * Requests the opposite of the current portrait or landscape orientation; any other reported
     * orientation leaves the request unchanged.
     */
    public void toggleOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Finds the two fields in the given view, shows today in both and seeds fromDate and toDate
     * with the current moment in storageFormat before attaching the picker dialogs.
     */
    public void initDatePicker(View customDateView) {
        dateFromInput = (EditText) customDateView.findViewById(ResourceIds.date_from);
        dateToInput = (EditText) customDateView.findViewById(ResourceIds.date_to);
        dateFromInput.setText(displayFormat.format(new Date()));
        dateToInput.setText(displayFormat.format(new Date()));
        fromDate = storageFormat.format(new Date());
        toDate = storageFormat.format(new Date());

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Only year, month and day are set, so a picked date keeps the hour, minute and
                // second the shared calendar held when the activity was created.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                dateFromInput.setText(displayFormat.format(calendar.getTime()));
                // Updates both the visible text and the value reported on confirm.
                fromDate = storageFormat.format(calendar.getTime());
            }
        };

        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                dateToInput.setText(displayFormat.format(calendar.getTime()));
                toDate = storageFormat.format(calendar.getTime());
            }
        };


        dateFromInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the shared calendar's date; the month is zero-based in both Calendar
                // and DatePickerDialog, so it passes through unchanged.
                DatePickerDialog fromDialog = new DatePickerDialog(context, fromDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The maximum is the moment of the click, so future dates cannot be picked.
                fromDialog.getDatePicker().setMaxDate(new Date().getTime());
                fromDialog.show();
            }
        });

        dateToInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same setup as the from dialog, but its listener writes dateToInput and toDate.
                DatePickerDialog toDialog = new DatePickerDialog(context, toDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                toDialog.getDatePicker().setMaxDate(new Date().getTime());
                toDialog.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity and context are this instance itself; the dialog and adapter methods depend on
        // context being set here.
        activity = this;
        context = this;
        helper = SessionPrefs.getInstance(TransactionDateFilterActivity.this);
    }
}
