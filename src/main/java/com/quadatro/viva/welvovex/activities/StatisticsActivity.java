/*
 * Draws the balance history of the wallet from the starting intent as a filled line chart, with a
 * marker that shows the date and balance of a touched point. loadBalanceHistory requests the same
 * statement as StatementActivity and sorts the rows by their parsed time. It turns each row into a
 * chart entry whose x is epoch milliseconds and passes the list to setChartData. setChartData
 * styles the data set and axes and installs BalanceMarkerView, which reads the timestamp stored
 * with each entry.
 */
package com.quadatro.viva.welvovex.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;
import com.quadatro.viva.objects.DateTimeParser;

import app.welvovex.WelvoVexClient;
import app.wallet.model.TopUpState;
import app.ui.binding.WelvoVexStatisticsBinding;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends AppCompatActivity directly rather than BaseActivity, so the callbacks use
 * StatisticsActivity.this where the other screens use an inherited activity field.
 */
public class StatisticsActivity extends androidx.appcompat.app.AppCompatActivity {

    public WelvoVexStatisticsBinding binding;
    public TopUpState wallet;
    public String walletBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WelvoVexStatisticsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        walletBalance = intent.getStringExtra("walletBalance");
        wallet = intent.getParcelableExtra("wallet");

        if (!TextUtils.isEmpty(wallet.name))
            binding.nameText.setText(wallet.name);
        if (!TextUtils.isEmpty(walletBalance))
            binding.balanceText.setText(walletBalance);

        loadBalanceHistory();
    }

    public final void loadBalanceHistory() {

        // Called from onCreate only after wallet has been read, since wallet.id is needed for the
        // request.
        WelvoVexClient.getStatement(this, null, wallet.id, 11l, new WelvoVexClient.WalletCallback() {

            @Override
            public void onSuccess(Object data) {

                List<WelvoVexModel.WalletStatement> dataItems = (List<WelvoVexModel.WalletStatement>)data;

                // Sorts ascending by time so entries reach the chart in increasing x order; with
                // row A at 2000 ms and row B at 1000 ms the comparator returns a positive value
                // and B comes first.
                Collections.sort(
                        dataItems,
                        (a,b) ->
                        {
                            // Parse incoming string to internal format

                            DateTimeParser dt1Parser = new DateTimeParser(a.getTransDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss");
                            // DateTimeParser gets the incoming pattern and the internal
                            // "yyyyMMddHHmmss" one; its getDate() text is then parsed back with
                            // that internal pattern.
                            DateTimeParser dt2Parser = new DateTimeParser(b.getTransDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss");

                            // Convert to timestamps for comparison

                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

                            try {
                                Date date1 = formatter.parse(dt1Parser.getDate());
                                Date date2 = formatter.parse(dt2Parser.getDate());
                                // Long.compare avoids the overflow that subtracting two
                                // millisecond values and casting to int would cause.
                                return Long.compare(date1.getTime(), date2.getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // A row whose time cannot be parsed compares as equal, so the sort
                                // itself does not fail.
                                return 0;
                            }
                        }
                );

                // Build dataset

                ArrayList<Entry> entries = new ArrayList<>();
                for (WelvoVexModel.WalletStatement item : dataItems)
                {

                    // Each row is parsed again here because the comparator's parse results are not
                    // kept.
                    DateTimeParser dtParser = new DateTimeParser(item.getTransDateTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

                    try {

                        Date date = formatter.parse(dtParser.getDate());
                        // Epoch milliseconds become the x value. The exact value is also kept as the
                        // entry data, which BalanceMarkerView turns back into a date.
                        long timestamp = date.getTime(); // in ms

                        entries.add(
                                new Entry(
                                        timestamp,
                                        (float) item.getBalance(),
                                        timestamp
                                )
                        );

                    } catch (ParseException e) {
                        // A row whose time fails to parse is left out of the chart instead of
                        // aborting the whole history.
                        e.printStackTrace();
                    }
                }

                // An empty or fully unparseable history still calls setChartData, with an empty
                // list.
                setChartData(entries);
            }

            @Override
            public void onError(Exception e) {
                AppUtils.showError(StatisticsActivity.this, e);
            }

            @Override
            public void onDone() {
                AppUtils.showToastRes(StatisticsActivity.this, R.string.msg_operation_already_in_task, 1);
            }
        });
    }

    public final void setChartData(ArrayList<Entry> entries) {

        LineDataSet dataSet = new LineDataSet(entries, "Balance");

        // Style
        dataSet.setColor(Color.TRANSPARENT);
        // The line colour set just above is transparent, so only the filled area under the points
        // is visible.
        dataSet.setDrawFilled(true);
        dataSet.setFillAlpha(255);
        dataSet.setFillColor(Color.BLUE);
        dataSet.setDrawValues(false);

        // Gradient fill from blue to transparent

        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // GradientDrawable's default orientation is top to bottom, so the fill is blue at the top
        // of the chart area and fades to transparent toward the bottom.
        gradient.setColors(new int[]{
                Color.BLUE,
                Color.TRANSPARENT
        });

        dataSet.setFillDrawable(gradient);

        LineData lineData = new LineData(dataSet);

        binding.chart.setData(lineData);

        // Chart styling

        binding.chart.getDescription().setEnabled(false);
        XAxis xAxis = binding.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        YAxis leftAxis = binding.chart.getAxisLeft();
        // Granularity 1 keeps y-axis labels at least one balance unit apart, so small ranges do
        // not show fractional steps.
        leftAxis.setGranularity(1f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setDrawGridLines(false);
        YAxis rightAxis = binding.chart.getAxisRight();
        rightAxis.setGranularity(1f);
        rightAxis.setGranularityEnabled(true);
        rightAxis.setEnabled(false);
        rightAxis.setDrawGridLines(false);

        // ---- MARKER ----

        SimpleDateFormat markerFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // The marker uses markerFormat to render an entry's stored timestamp as local date and
        // time.
        BalanceMarkerView markerView = new BalanceMarkerView(
                this,
                R.layout.custom_marker_view,
                markerFormat
        );

        binding.chart.setMarker(markerView);

        binding.chart.invalidate();
    }

    /**
     * Inner class built from setChartData with this activity as context; the layout passed in must
     * contain R.id.tvMarker.
     */
    public class BalanceMarkerView extends MarkerView {

        public TextView valueText;
        public SimpleDateFormat dateFormat;

        public BalanceMarkerView(Context context,
                                 int layoutResource,
                                 SimpleDateFormat dateFormat) {

            super(context, layoutResource);

            this.valueText = findViewById(R.id.tvMarker);
            this.dateFormat = dateFormat;
        }

        @Override
        public void refreshContent(Entry e,
                          Highlight highlight) {

            // Reads the exact epoch milliseconds stored as entry data in loadBalanceHistory.
            long timestamp = (Long) e.getData();

            // The cast above holds because each entry built in loadBalanceHistory stores its
            // timestamp as a boxed Long; SimpleDateFormat then renders it in the device's time
            // zone.
            String date =
                    dateFormat.format(new Date(timestamp));

            // Two lines: the date first, then the value from e.getY().
            valueText.setText(date + "\n" + e.getY());

            // The superclass call lets MarkerView measure and lay out the updated text before it
            // is drawn.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {

            // The offset is added to the touched point's position, so minus the full width and
            // height puts the marker's bottom-right corner on the point, above and left of it.
            return new MPPointF(
                    -getWidth(),
                    -getHeight()
            );
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
