/*
 * Shows the coupons of one wallet as a grouped list. onCreate reads the wallet id and starts
 * loadCoupons. loadCoupons shows a blocking progress dialog and fetches coupons through ApiClient
 * on a worker thread. Back on the UI thread it either builds header and coupon rows for a
 * CouponAdapter or shows a message that closes the screen. The adapter asks each CouponListItem
 * for its view type and view, so the list recycles header views and coupon views apart. The
 * progress dialog field is shared by the loader, its callbacks and onDestroy.
 */
package com.quadatro.viva.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.NotificationHelper;
import com.quadatro.viva.model.Coupon;

import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CouponActivity extends BaseActivity {
    public ListView listView;
    public Context context;
    /**
     * Wallet whose coupons are requested. It is 0 when the starting intent carries no "WalletID"
     * extra, and it is sent to the server as decimal text.
     */
    public long walletId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(android.R.layout.list_content);
        walletId = getIntent().getLongExtra("WalletID", 0);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_tickets_restaurant);
        // Set before loadCoupons, which uses it to show the dialog, build the API client and build
        // the alerts.
        context = this;
        loadCoupons();
    }

    /**
     * Set by loadCoupons before its worker starts, so onDestroy and both result callbacks always
     * find it assigned.
     */
    public ProgressDialog processingDialog;

    @Override
    protected void onDestroy() {
        // A screen recreated while loading (a rotation) loads again, so this one's dialog goes now.
        processingDialog.dismiss();
        super.onDestroy();
    }

    public final void loadCoupons() {
        // The dialog cannot be cancelled, so every path below must dismiss it on the UI thread or
        // the screen stays blocked; a screen already destroyed has dismissed it and shows nothing.
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Any failure from here on, in building the client or in the call itself,
                    // lands in the catch below, which shows the same no-ticket message as an empty
                    // result.
                    ApiClient.CouponApi couponApi = ApiClient.createTimeoutRetrofit(context).create(ApiClient.CouponApi.class);

                    final Response<ArrayList<Coupon>> response;

                    // execute() blocks this worker thread until the server answers or the client's
                    // timeout ends, which is why the call cannot run on the UI thread.
                    response = couponApi.getCoupons(UserSession.getInstance(getApplicationContext()).getToken(),0,NotificationHelper.getMaxTextLength(context),
                            "coupon",walletId+"","1").execute();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply may arrive after the user has left, so nothing is touched
                            // on a destroyed screen.
                            if (isDestroyed()) return;
                            processingDialog.dismiss();
                            ArrayList<Coupon> couponArrayList = new ArrayList<>();
                            // A non-2xx reply leaves the list empty, and a successful reply with
                            // no body makes it null; both reach the alert branch.
                            if (response.isSuccessful())
                                couponArrayList = response.body();

                            if (couponArrayList != null && couponArrayList.size() > 0) {
                                List rows = new ArrayList();

                                // A header row is inserted whenever the display name changes
                                String lastDate = "";
                                // Each name is compared only with the previous coupon's, so
                                // grouping relies on the server's order. Names A, A, B, A give
                                // header A, two rows, header B, one row, header A, one row.
                                for (Coupon coupon : couponArrayList) {
                                    if (!coupon.DisplayName.equals(lastDate)) {
                                        lastDate = coupon.DisplayName;
                                        rows.add(new HeaderItem(lastDate));
                                    }
                                    rows.add(new CouponRowItem(coupon));

                                }
                                // The raw list holds only HeaderItem and CouponRowItem objects,
                                // both CouponListItem, which is what the adapter's getView and
                                // getItemViewType cast to.
                                CouponAdapter cAdapter = new CouponAdapter(context, rows);
                                listView.setAdapter(cAdapter);
                            } else {

                                AlertDialog.Builder ad = new AlertDialog.Builder(context);
                                ad.setMessage(R.string.msg_no_ticket_found);
                                ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Closing the alert leaves the screen, since there is
                                        // nothing to list.
                                        onBackPressed();
                                    }
                                });
                                ad.show();
                            }


                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyed()) return;
                            processingDialog.dismiss();
                            AlertDialog.Builder ad = new AlertDialog.Builder(context);
                            ad.setMessage(R.string.msg_no_ticket_found);
                            ad.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });
                            ad.show();
                        }
                    });
                }
            }

        }
        );
        thread.start();
    }

    /**
     * Non-static so getView can use the activity's getLayoutInflater and getString. Each row keeps
     * its own parser and formatter and reuses them on every bind.
     */
    public class CouponRowItem implements CouponListItem {
        Coupon coupon;
        SimpleDateFormat parser, formatter;
        Date date;

        public CouponRowItem(Coupon coupon) {
            this.coupon = coupon;
            date = new Date();
            parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            formatter = new SimpleDateFormat("MMM dd,yyyy", Locale.US);
        }


        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            RowViewHolder holder;
            if (convertView == null) {
                holder = new RowViewHolder();
                // With a null root, the attach flag is ignored and the row is returned unattached,
                // as ListView requires.
                convertView = getLayoutInflater().inflate(R.layout.coupon_row_item, null, true);
                holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
                holder.expiryView = (TextView) convertView.findViewById(R.id.tv_expdate);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                // The tag is a RowViewHolder here because the adapter passes back only views
                // recycled from rows of the LIST_ITEM type.
                holder = (RowViewHolder) convertView.getTag();
            }

            holder.countView.setText(getString(R.string.msg_x_tickets, coupon.Count + ""));
            holder.valueView.setText(coupon.DisplayValue);
            try {
                // ExpiresAt must match the yyyy-MM-dd'T'HH:mm:ss pattern. A missing or malformed
                // value falls back to the current time, so the row shows today instead of failing.
                this.date = parser.parse(coupon.ExpiresAt);
            } catch (Exception e) {
                this.date = new Date();
            }
            // The output is a three-letter English month, a two-digit day, a comma and a
            // four-digit year, with no space after the comma.
            holder.expiryView.setText(formatter.format(this.date));

            return convertView;
        }

        @Override
        public int getViewType() {
            // The ordinal must stay below getViewTypeCount, which counts the ItemType constants.
            return ItemType.LIST_ITEM.ordinal();
        }

        public class RowViewHolder {
            public TextView valueView,expiryView,countView;

        }
    }

    /**
     * Static because it needs only the inflater passed in. It draws its text in the platform's
     * one-line list item and reuses any convertView of its own type.
     */
    public static class HeaderItem implements CouponListItem {
        private final String text;

        public HeaderItem(String text) {
            this.text = text;
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        android.R.layout.simple_list_item_1, null);
            }
            ((TextView) convertView.findViewById(android.R.id.text1))
                    .setText(text);
            return convertView;
        }

        @Override
        public int getViewType() {
            return ItemType.HEADER_ITEM.ordinal();
        }
    }

    public static enum ItemType {
        LIST_ITEM, HEADER_ITEM;

        /**
         * Returns a new array holding both constants in declaration order, the same content as
         * values().
         */
        public static ItemType[] getAll() {
            return new ItemType[] {LIST_ITEM, HEADER_ITEM};
        }

    }

    /**
     * Resource id 0 is passed because getView never uses ArrayAdapter's own inflation; each item
     * builds its own view.
     */
    public static class CouponAdapter extends ArrayAdapter<CouponListItem> {

        public LayoutInflater inflater;

        public CouponAdapter(Context context, List<CouponListItem> items) {
            super(context, 0, items);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            // Two types give ListView separate recycle pools for headers and coupon rows, which
            // the cast in CouponRowItem.getView depends on.
            return ItemType.values().length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CouponListItem item = getItem(position);
            return item.getView(inflater, convertView);
        }
    }

    /**
     * Each item's getViewType returns an ItemType ordinal. Its getView must accept null or a
     * convertView produced earlier by an item of the same type.
     */
    public interface CouponListItem {
        int getViewType();

        View getView(LayoutInflater inflater, View convertView);
    }
}
