/*
 * Shows a grid of sub-services for one main menu category and sends each tap to the matching
 * screen. The category id comes from the "extraMainItemId" intent extra and is stored in
 * mainItemId. onCreate uses it to pick which MenuItem2 list fills the grid, and the click listener
 * uses it again to decide what a tapped item's id means. The open* helpers start the target
 * activities. ServicesAdapter binds each MenuItem2's label and icon into a reused grid cell. The
 * options menu shows a history action only for categories that
 * TransHistoryActivity.TransHistoryType recognises.
 */
package com.telsano.merchant.activities;

import app.cache.LayoutRes;
import app.cache.MenuIds;
import app.cache.ResourceIds;
import app.transaction.filter.BaseActivity;
import app.transaction.filter2.MenuItem2;
import app.transaction.filter2.Transaction2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quadatro.viva.customcontrols.SquareImageView;

import java.util.ArrayList;

public class ServicesActivity extends BaseActivity {
    /**
     * Category id taken from the start intent, or -1 when absent. It is read again by the click
     * listener, onCreateOptionsMenu and launchTransHistory, so it must be set before any of them
     * run.
     */
    public int mainItemId;

    public GridView gridView;

    /**
     * Raw list of MenuItem2 entries shown in the grid; the adapter and the click listener cast its
     * elements to MenuItem2.
     */
    public ArrayList services;

    public ServicesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_services);

        Intent startIntent = getIntent();

        // getIntExtra already falls back to -1 when the key is missing. This branch gives the same
        // -1 when there is no intent at all, and -1 then falls to the default case below.
        if (null != startIntent) {
            mainItemId = startIntent.getIntExtra("extraMainItemId", -1);
        } else {
            mainItemId = -1;
        }

        Toolbar toolbar = (Toolbar) findViewById(ResourceIds.toolbarS);
        // Moves the toolbar to the top of its parent's drawing order, so sibling views such as the
        // grid are drawn beneath it.
        toolbar.bringToFront();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        gridView = (GridView) findViewById(ResourceIds.grdViewS);

        // Only ids 0, 1, 3, 4, 5, 6 and 10 are accepted. For example, mainItemId 2 or -1 reaches
        // default, which finishes the activity and returns before any adapter or listener is
        // attached.
        switch (mainItemId) {
            case 0: // cards
                services = MenuItem2.buildCardMenu(context);
                break;
            case 1: // vouchers
                services = MenuItem2.buildVoucherMenu(context);
                break;
            case 5: // reports
                services = MenuItem2.buildReportMenu(context);
                break;
            case 6: // payments
                services = MenuItem2.buildPaymentMenu(context);
                break;
            // Categories 3 and 4 get an empty list, so the grid shows no cells and the click
            // listener is never reached for them.
            case 3:
                services = new ArrayList<>();
                break;
            case 4:
                services = new ArrayList<>();
                break;
            case 10: // VRT management
                services = MenuItem2.buildVrtMenu(context);
                break;
            default:
                finish();
                return;
        }
        adapter = new ServicesAdapter(services);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View rowView, int i, long id) {
                // The service id comes from the tapped MenuItem2, not from the grid position. The
                // meaning of an id depends on the category: 104 opens the payment report under
                // both category 5 and category 6.
                int serviceId = ((MenuItem2) adapterView.getItemAtPosition(i)).getId();
                switch (mainItemId) {
                    case 0:
                        switch (serviceId) {
                            case 100:
                                openPayment();
                                break;
                            case 101:
                                openActivateCard();
                                break;
                            case 102:
                                openBalance();
                                break;
                            case 103:
                                openCancelTrans();
                                break;
                            default:
                        }
                        break;
                    case 5:
                        switch (serviceId) {
                            case 104:
                                startActivity(new Intent(context, ReportPaymentActivity.class));
                                break;
                            case 105:
                                startActivity(new Intent(context, PartnerTransactionReportActivity.class));
                                break;
                            case 106:
                                startActivity(new Intent(context, StatementsReportActivity.class));
                                break;
                            case 107:
                                startActivity(new Intent(context, StockOutReportActivity.class));
                                break;
                            // Opens the ticket screen only when the session holds a last ticket.
                            // When getLastTicket returns null, the tap does nothing.
                            case 110:
                                Transaction2 trans = sessionManager.getLastTicket();
                                if (trans != null) {
                                    Intent intent = new Intent(context, TicketActivity.class);
                                    intent.putExtra(TicketActivity.EXTRA_TICKET, trans);
                                    startActivity(intent);
                                }
                                break;
                            case 109:
                                startActivity(new Intent(context, ReportLastTransactionActivity.class));
                                break;
                            default:

                        }
                        break;
                    case 10:
                        switch (serviceId) {
                            case 120:
                                openVrtSale();
                                break;
                        }
                        break;
                    // Every voucher entry goes to the provider catalog, with its service id passed
                    // through unchanged.
                    case 1:
                        openCatalogProviders(serviceId);
                        break;
                    case 6:
                        switch (serviceId) {
                            case 104:
                                Intent intent = new Intent(context, ReportPaymentActivity.class);
                                startActivity(intent);
                                break;
                            case 108:
                                startActivity(new Intent(context, RequestPaymentActivity.class));
                                break;
                            // Opens the same payment report as 104, but adds "extraSTATUS" set to
                            // "PENDING".
                            case 111:
                                Intent pendingPaymentsIntent = new Intent(context, ReportPaymentActivity.class);
                                pendingPaymentsIntent.putExtra("extraSTATUS", "PENDING");
                                startActivity(pendingPaymentsIntent);
                                break;
                        }
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Launch Payment Section
     */
    public final void openPayment() {
        // The work is posted with runOnUiThread, which runs at once when the caller is already on
        // the UI thread, as with a grid click. The isFinishing check skips the launch if the
        // activity is already closing when the runnable executes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                Intent intent = new Intent(context, PaymentActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Launch ActivateCard Section
     */
    public final void openActivateCard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                Intent intent = new Intent(context, ActivateCardActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Launch Balance Section
     */
    public final void openBalance() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                Intent intent = new Intent(context, BalanceActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Launch Cancel trans Section
     */
    public final void openCancelTrans() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                Intent intent = new Intent(context, CancelTransActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void openVrtSale() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                Intent intent = new Intent(context, VRTSaleActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Launch providers catalog (only for VOUCHERS)
     */
    public final void openCatalogProviders(int serviceId) {
        // serviceId is captured by the anonymous Runnable and sent as "extraServiceId", so the
        // catalog receives the voucher item's own id.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                Intent intent;
                intent = new Intent(context, CatalogProvidersActivity.class);
                intent.putExtra("extraServiceId", serviceId);
                startActivity(intent);
            }
        });
    }

    /**
     * Launch transaction history Activity
     */
    public final void launchTransHistory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;

                // Passes the category id itself as "extraHistoryTypeID", so the history screen
                // gets the same id this activity was started with.
                Intent intent = new Intent(context, TransHistoryActivity.class);
                intent.putExtra("extraHistoryTypeID", mainItemId);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The history menu is inflated only when fromId maps mainItemId to a history type.
        // Returning true still shows the options menu when nothing was inflated.
        if (TransHistoryActivity.TransHistoryType.fromId(mainItemId) != null) {
            getMenuInflater().inflate(MenuIds.services_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home id is the toolbar's up arrow, enabled in onCreate; it behaves like the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == ResourceIds.action_history) {
            launchTransHistory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Grid adapter over the raw services list. The layout resource 0 given to ArrayAdapter is
     * never used, because getView inflates its own cell layout.
     */
    public class ServicesAdapter extends ArrayAdapter {
        public ArrayList items;

        public LayoutInflater inflater;

        public ServicesAdapter(ArrayList items) {
            super(context, 0, items);
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ServiceViewHolder holder;
            View view = convertView;
            // A new cell is inflated only when there is no recycled view. Its holder is stored as
            // the view tag, so a recycled view reuses the holder without looking up its children
            // again.
            if (view == null) {
                view = inflater.inflate(LayoutRes.grd_services, parent, false);
                holder = new ServiceViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ServiceViewHolder) view.getTag();
            }

            // Rebinding happens only when position is inside the list; otherwise the cell is
            // returned with whatever text and image it last held.
            if (items != null && items.size() > position) {
                MenuItem2 item = (MenuItem2) items.get(position);
                holder.name.setText(item.getLabel());
                holder.image.setImageResource(item.getIcon());
            }

            return view;
        }

        /**
         * Caches the cell's image and name views, found once when the cell is inflated, so getView
         * can fill them directly.
         */
        public class ServiceViewHolder {
            public SquareImageView image;

            public TextView name;

            public ServiceViewHolder(View itemView) {
                image = (SquareImageView) itemView.findViewById(ResourceIds.imgService);
                name = (TextView) itemView.findViewById(ResourceIds.txtServiceName);
            }
        }
    }
}
