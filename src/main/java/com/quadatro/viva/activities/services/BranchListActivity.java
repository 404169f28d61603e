/*
 * Shows a partner's branches in a list, taken either from a list passed in the launching intent
 * or, when none is passed, from a blocking search request run on a background thread. The branches
 * field is shared by the list adapter, the row-click handler and the map menu item, and it is
 * replaced when the search returns. Tapping a row either opens branch details or, in catalog mode,
 * hands the list and the chosen position back to the caller and closes. Each row shows a name,
 * address, phone and a logo loaded from a URL built from the country's domain and the partner id.
 */
package com.quadatro.viva.activities.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.AppPreferences;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.messenger.MessengerMainActivity;
import com.quadatro.viva.activities.services.catalog.BranchDisplayActivity;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ClipboardUtils;
import com.quadatro.viva.model.PartnerBranch;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BranchListActivity extends BaseActivity
{
    /**
     * Raw list of PartnerBranch items; it comes from the "ListBranchs" extra or the search
     * response body, and stays null if neither supplies it.
     */
    public ArrayList branches;
    public ListView listView;
    public BranchAdapter adapter;
    public Context context;

    public ProgressDialog processingDialog;

    public LinearLayout partnerLayout;
    public Button viewOnMapButton;
    /**
     * True when the caller passed the branch list itself, which skips the network search.
     */
    public boolean withBranch;
    /**
     * Both default to -1 when the extras are missing; countryId selects the API client and the
     * logo domain.
     */
    public long partnerId, countryId;

    public TextView titleView;

    /**
     * When true, a row tap returns a result instead of opening details.
     */
    public boolean isFromCatalog;


    public BranchListActivity()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partner_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isFromCatalog = getIntent().getBooleanExtra("isFromCatalog", false);

        withBranch = getIntent().getBooleanExtra("WithBranch", false);

        viewOnMapButton = (Button) findViewById(R.id.btn_viewonmap);
        findViewById(R.id.space).setVisibility(View.VISIBLE);

        String partnerName = getIntent().getStringExtra("PartnerName");
        getSupportActionBar().setTitle(partnerName);

        if (withBranch)
            branches = getIntent().getParcelableArrayListExtra("ListBranchs");

        partnerId = getIntent().getLongExtra("Partner_id", -1);
        countryId = getIntent().getLongExtra("countryID", -1);

        partnerLayout = (LinearLayout) findViewById(R.id.ly_partner);
        titleView = (TextView) findViewById(R.id.tv_title);

        listView = (ListView) findViewById(R.id.listpartner);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView adapterview, View view, int position, long arg3)
            {
                if (!isFromCatalog)
                {
                    Intent detailIntent = new Intent(BranchListActivity.this, BranchDetailsActivity.class);
                    // The adapter item is cast to Parcelable, so list elements must be parcelable
                    // PartnerBranch objects.
                    detailIntent.putExtra("BranchDetails", (Parcelable) adapter.getItem(position));
                    detailIntent.putExtra("countryID", countryId);
                    startActivity(detailIntent);
                } else
                {
                    Intent intent = new Intent(context, BranchDisplayActivity.class);
                    intent.putExtra("Partner_id", partnerId);
                    intent.putExtra("countryID", countryId);
                    // The caller receives the whole list plus the tapped index, not the branch
                    // itself, and this activity finishes right away.
                    intent.putExtra("SelectedBranch", position);
                    intent.putParcelableArrayListExtra("ListBranchs", branches);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
        // The map button in the shared layout stays hidden; the map is reached through the options
        // menu instead.
        viewOnMapButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // This must be set before the adapter or loadBranches run, since both read context; the
        // click listener reads it only later, at tap time.
        context = this;
        if (withBranch)
        {
            // An empty passed list shows a dialog whose OK goes back, so the screen closes rather
            // than staying blank.
            if (branches.size() > 0)
            {
                adapter = new BranchAdapter(context, branches);
                listView.setAdapter(adapter);

            } else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.msg_no_branch_found);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                });
                builder.show();
            }

        } else
        {
            // Without a non-roaming connection the search is not attempted; a toast is shown and
            // the screen goes back.
            if (AppUtils.isOnlineNotRoaming(this))
                loadBranches(partnerId);
            else
            {
                Toast.makeText(context,getString(R.string.checkconnectionerror),Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        }

    }

    public void loadBranches(final long partnerId)
    {

        // Indeterminate and not cancelable, so the user waits until one of the two UI-thread
        // callbacks below dismisses it.
        processingDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String appToken;
                    // Built per country; execute() below runs the call synchronously, which is why
                    // this whole block runs on a new thread.
                    Retrofit serviceFactory = ApiClient.createSharedClientRetrofit(context, countryId);

                    appToken = AppPreferences.getInstance(getApplicationContext()).getAppToken();


                    ApiClient.PartnerBranchSearchApi searchService = serviceFactory.create(ApiClient.PartnerBranchSearchApi.class);

                    String query = "branch";
                    // Arguments are the app token, 0, the value of
                    // ClipboardUtils.getMaxTextLength, "PARTNER", the query, the partner id as
                    // text and "1".
                    Response response =
                            searchService.search(appToken, 0, ClipboardUtils.getMaxTextLength(context), "PARTNER", query, String.valueOf(partnerId), "1").execute();

                    // On an unsuccessful response branches is left as it was, which is null on the
                    // path from onCreate, so the empty-result dialog appears.
                    if (response.isSuccessful())
                    {
                        branches = (ArrayList) response.body();
                    }

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            processingDialog.dismiss();
                            // Null and empty results are handled alike: a dialog whose OK goes
                            // back.
                            if (branches != null && branches.size() > 0)
                            {
                                adapter = new BranchAdapter(context, branches);
                                listView.setAdapter(adapter);

                            } else
                            {

                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(getString(R.string.msg_no_branch_found));
                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        onBackPressed();
                                    }
                                });
                                builder.show();
                            }
                        }
                    });
                } catch (final Exception e)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            processingDialog.dismiss();
                            Toast.makeText(BranchListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    });

                }
            }
        }).start();
    }

    /**
     * An inner class, so rows can read the activity's partnerId and countryId.
     */
    public class BranchAdapter extends ArrayAdapter
    {

        public ArrayList branches;
        /**
         * branch and logoDate are per-row scratch values overwritten on every getView call.
         */
        public PartnerBranch branch;

        public String baseUrl;
        public SimpleDateFormat dateFormat;
        public Date logoDate;

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder = null;
            // New rows inflate the layout once and cache their views in a ViewHolder tag; recycled
            // rows reuse those views.
            if (view == null)
            {
                holder = new ViewHolder();

                view = getLayoutInflater().inflate(R.layout.branch_row, null, true);

                holder.nameView = (TextView) view.findViewById(R.id.tv_bname);
                holder.addressView = (TextView) view.findViewById(R.id.tv_baddress);
                holder.phoneView = (TextView) view.findViewById(R.id.tv_bphone);
                holder.logoView = (ImageView) view.findViewById(R.id.img_branch);

                view.setTag(holder);
            } else
            {
                holder = (ViewHolder) view.getTag();
            }

            branch = (PartnerBranch) branches.get(pos);

            // A null or differently formatted LogoLastModified fails to parse and falls back to
            // the current time; for example, a value without the .SSS part takes the fallback.
            try
            {
                logoDate = dateFormat.parse(branch.LogoLastModified);
            } catch (Exception e)
            {
                logoDate = new Date();
            }

            holder.nameView.setText(branch.BRANCH_NAME);
            if (!TextUtils.isEmpty(branch.BRANCH_ADDRESS))
            {
                holder.addressView.setText(branch.BRANCH_ADDRESS);
            } else if (!TextUtils.isEmpty(branch.AutoGeneratedAddress))
            {
                holder.addressView.setText(branch.AutoGeneratedAddress);
            } else
            {
                holder.addressView.setText("");
            }

            holder.phoneView.setText(branch.BRANCH_PHONE);

            // The t parameter is the logo time in milliseconds, so the URL changes when
            // LogoLastModified changes, and with the parse fallback it changes on every render.
            // The logo is requested by partnerId, so every row asks for the same partner logo.
            String logoDownloadLink = baseUrl + "/?USERNAME=SERVICE_USER&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partnerId +
                    "&t=" + logoDate.getTime();

            ImageLoaderHolder.getInstance().load(logoDownloadLink).into(holder.logoView);

            return view;
        }

        public class ViewHolder
        {

            public TextView nameView;
            public TextView addressView;
            public TextView phoneView;
            public ImageView logoView;

        }

        public BranchAdapter(Context context, ArrayList array)
        {
            // The text view id tells ArrayAdapter where its default rendering would go; the
            // getView override here replaces that rendering.
            super(context, R.layout.branch_row, R.id.tv_bname, array);
            branches = array;
            // Locale.US keeps the pattern's digits and separators fixed regardless of the device
            // locale.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            QuadatroApplication application = (QuadatroApplication)context.getApplicationContext();
            // The logo base URL is the domain for the activity's countryId, read once per adapter.
            baseUrl = application.getDomainFor(countryId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The items use ids 1 and 2 with orders 2 and 1, so show-on-map is placed before home.
        super.onCreateOptionsMenu(menu);

        // Add home to the options menu
        menu.add(0, 1, 2, R.string.menu_home).setIcon(R.drawable.ic_backhome)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Add show-on-map to the options menu
        menu.add(0, 2, 1, R.string.neighbors_showonmap).setIcon(R.drawable.show_on_map)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        // Handle clicks in the options menu
        switch (menuitem.getItemId())
        {

            // Returns to the messenger main screen, clearing activities above it if it is already
            // in the stack.
            case 1:
                Intent i = new Intent(this, MessengerMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                break;

            case 2:
                Intent branchesIntent = new Intent(this, ViewOnMapActivity.class);
                // Passes the current branches, which may still be null while the search is
                // running.
                branchesIntent.putParcelableArrayListExtra("ListBranchs", branches);
                startActivity(branchesIntent);
                break;

            case android.R.id.home:
                onBackPressed();
                break;

        }
        // Every handled case still falls through to the superclass, whose return value is passed
        // on.
        return super.onOptionsItemSelected(menuitem);
    }
}
