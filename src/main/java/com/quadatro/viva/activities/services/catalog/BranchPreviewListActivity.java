/*
 * Shows a list taken from the starting intent: sub-partners when isSubPartners is true, otherwise
 * a partner's branches, each drawn by its own inner ArrayAdapter. Tapping a row shows a blocking
 * progress dialog and fetches the full Branch through VivaRepository for the chosen environment
 * key and country. In sub-partner mode the result opens BranchDisplayActivity; in branch mode it
 * is returned to the caller with RESULT_OK, or RESULT_CANCELED when nothing loaded, and the
 * activity finishes. Tapping the branch already passed as BranchID cancels at once without a
 * fetch. The map action passes the branch list onward and is hidden for sub-partners.
 */
package com.quadatro.viva.activities.services.catalog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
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

import androidx.appcompat.widget.AppCompatRatingBar;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Branch;
import com.quadatro.viva.model.BranchPreview;
import com.quadatro.viva.model.PreviewPartner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BranchPreviewListActivity extends BaseActivity
{
    public Button mapButton;
    public TextView titleText;
    public ListView listView;
    public ArrayList branches;
    public ArrayList partners;
    public Context context;
    public LinearLayout partnerLayout;
    /**
     * Set once in onCreate from the intent; it decides which list, adapter, click path and menu
     * visibility apply for the activity's life.
     */
    public boolean subPartners;
    public String partnerName;
    public long partnerId;
    /**
     * Only assigned and read in branch mode, where it marks the branch the caller already has.
     */
    public long branchId;
    /**
     * Read from the countryID extra with -1 when absent; passed to the branch fetch and to the
     * domain lookup in BranchAdapter.
     */
    public long countryId;
    public BranchAdapter branchAdapter;
    public PartnerAdapter partnerAdapter;
    /**
     * Used when the intent carries no key or an empty one; it selects the VivaRepository instance
     * and is passed on to BranchDisplayActivity.
     */
    public String environmentKey = "VIVA";
    public ProgressDialog progressDialog;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.partner_list);

        getSupportActionBar().setHomeButtonEnabled(true);

        // The activity itself, kept as the context for dialogs, adapters and intents built inside
        // anonymous callbacks.
        context = this;

        mapButton = (Button)findViewById(R.id.btn_viewonmap);
        findViewById(R.id.space).setVisibility(View.VISIBLE);

        countryId = getIntent().getLongExtra("countryID", -1);
        environmentKey = getIntent().getStringExtra("EnvironmentKey");
        // TextUtils.isEmpty covers both a missing extra, which comes back null, and an empty
        // string.
        if(TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }
        subPartners = getIntent().getBooleanExtra("isSubPartners", false);
        partnerName = getIntent().getStringExtra("PartnerName");
        partnerId   = getIntent().getLongExtra("Partner_id", -1);

        getSupportActionBar().setTitle(partnerName);

        partnerLayout = (LinearLayout) findViewById(R.id.ly_partner);

        titleText = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listpartner);

        // The map button stays hidden; the map is reached through the action-bar item instead.
        mapButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Only the list for the current mode is read; the other stays null, so later code checks
        // subPartners before touching either.
        if(subPartners) {
            partners	= getIntent().getParcelableArrayListExtra("Partners");
        } else {
            branches	= getIntent().getParcelableArrayListExtra("ListBranchs");
            branchId    = getIntent().getLongExtra("BranchID", -1);
        }

        // Positions index straight into partners or branches because the same lists back the
        // adapters.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id)
            {
                if (subPartners)
                {
                    PreviewPartner partner = (PreviewPartner) partners.get(position);

                    // A sub-partner row opens that partner's default branch under the partner's
                    // own id.
                    openBranch(partner.DefaultBranchId, partner.Id);
                }
                else
                {
                    BranchPreview branch = (BranchPreview) branches.get(position);

                    // Choosing the branch the caller already has ends the activity without a
                    // network fetch.
                    if (branchId != branch.Id)
                    {
                        openBranch(branch.Id, partnerId);
                    }
                    else
                    {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
            }
        });

        if(subPartners) {
            partnerAdapter = new PartnerAdapter(context,partners);
            listView.setAdapter(partnerAdapter);
        } else {
            // With no branches no adapter is set and an alert is shown instead; its OK button
            // leaves through onBackPressed.
            if (branches.size() > 0)
            {
                branchAdapter = new BranchAdapter(context,branches);
                listView.setAdapter(branchAdapter);
            }
            else
            {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context);

                alertDialog.setMessage(R.string.msg_no_branch_found);
                alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                });
                alertDialog.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        // Item id 2 is the value onOptionsItemSelected matches to open the map.
        MenuItem item = menu.add(Menu.NONE, 2, 1, R.string.neighbors_showonmap);

        item.setIcon(R.drawable.show_on_map);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden in sub-partner mode, where branches was never read and there is nothing to map.
        item.setVisible(!subPartners);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Sends the branch list to the map screen under the same ListBranchs key it arrived
            // with.
            case 2:
                Intent intent = IntentFactory.createViewOnMapIntent(context);
                intent.putParcelableArrayListExtra("ListBranchs", branches);
                startActivity(intent);
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Both handled cases still fall through to the superclass, whose return value is reported.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The branchId parameter shadows the field, so the id fetched is the tapped one rather than
     * the BranchID extra.
     */
    public void openBranch(long branchId, final long partnerId)
    {
        // Indeterminate and not cancelable, so the user cannot act on the list until a callback
        // dismisses it.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.processing), true, false);
        final VivaRepository vivaRepository = VivaRepository.getInstanceForEnvironment(context, environmentKey);
        // Ids are sent as strings; countryId may still be -1 if the intent gave none.
        vivaRepository.getBranch(countryId, String.valueOf(partnerId), String.valueOf(branchId), new VivaRepository.ResultCallback2() {
            @Override
            public void onResponse(int statusCode, Object object) {
                // The status code is passed on but onBranchLoaded does not act on it; in branch
                // mode only a null Branch counts as failure.
                onBranchLoaded(statusCode, (Branch)object);
            }

            @Override
            public void onFailure(Exception e) {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed fetch closes the activity as cancelled in both modes.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            public void onBranchLoaded(int status, Branch branch) {
                // Returns early once the activity is already finishing, so no result is set and no
                // new screen is started for it.
                if(isFinishing()) {
                    return;
                }
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // In sub-partner mode this list stays open and the loaded branch, the Country
                // extra this activity received, the partner id, the environment key and the
                // partner name go to BranchDisplayActivity.
                if(subPartners) {
                    Intent intent = new Intent(context,BranchDisplayActivity.class);
                    intent.putExtra("Country", getIntent().<AddressCountry>getParcelableExtra("Country"));
                    intent.putExtra("PartnerID", partnerId);
                    intent.putExtra("BranchDetails", branch);
                    intent.putExtra("EnvironmentKey", getEnvironmentKey(BranchPreviewListActivity.this));
                    intent.putExtra("PartnerName",partnerName);
                    startActivity(intent);
                } else {
                    // A loaded branch goes back to the caller as BranchDetails; a null one
                    // cancels.
                    if (branch != null)
                    {
                        Intent intent = new Intent();

                        intent.putExtra("BranchDetails", branch);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Binds BranchPreview rows; as an inner class it reads countryId and getLayoutInflater from
     * the enclosing activity.
     */
    public class BranchAdapter extends ArrayAdapter
    {
        public ArrayList branches;
        public BranchPreview branch;
        public SimpleDateFormat dateFormat;
        public Date logoDate;
        public String baseUrl;

        public BranchAdapter(Context context, ArrayList items)
        {
            super(context,R.layout.branch_row,R.id.tv_bname,items);
            branches = items;
            // Locale.US keeps the parser's digits and symbols fixed regardless of the device
            // locale.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            baseUrl = ((QuadatroApplication)context.getApplicationContext()).getDomainFor(countryId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BranchRowHolder holder = null;
            View row = convertView;

            // Inflates and caches the view lookups only for new rows; recycled rows reuse the
            // holder stored in their tag.
            if (row == null)
            {
                holder = new BranchRowHolder();

                // With a null parent the attach flag has no effect and the row root's layout
                // parameters are not resolved against the ListView.
                row = getLayoutInflater().inflate(R.layout.branch_row, null, true);

                holder.nameText 	= (TextView) row.findViewById(R.id.tv_bname);
                holder.addressText 	= (TextView) row.findViewById(R.id.tv_baddress);
                holder.phoneText 	= (TextView) row.findViewById(R.id.tv_bphone);
                holder.logoView 	= (ImageView) row.findViewById(R.id.img_branch);

                row.setTag(holder);
            }
            else
            {
                holder = (BranchRowHolder) row.getTag();
            }

            branch = (BranchPreview) branches.get(position);

            try
            {
                logoDate = dateFormat.parse(branch.LogoModifiedAt);
            }
            catch (Exception e)
            {
                logoDate = new Date();
            }

            holder.nameText.setText(branch.Name);
            // An empty address is set explicitly because a recycled row would otherwise keep the
            // previous branch's address.
            if(!TextUtils.isEmpty(branch.Address)) {
                holder.addressText.setText(branch.Address);
            } else {
                holder.addressText.setText("");
            }
            // Phone text is cleared on every bind; no phone value is shown in this list.
            holder.phoneText.setText("");

            // The branch logo URL is loaded as given, without the timestamp that the partner rows
            // append.
            ImageLoaderHolder.getInstance()
                    .load(branch.Url)
                    .into(holder.logoView);

            return row;
        }

        public class BranchRowHolder
        {
            public TextView nameText;
            public TextView addressText;
            public TextView phoneText;
            public ImageView logoView;
        }
    }

    /**
     * Binds PreviewPartner rows with name, optional price and category, rating and logo.
     */
    public class PartnerAdapter extends ArrayAdapter
    {
        public ArrayList partners;
        public PreviewPartner partner;
        public SimpleDateFormat dateFormat;
        public Date logoDate;
        public String url;

        public PartnerAdapter(Context context, ArrayList items)
        {
            super(context,R.layout.partner_preview_row,R.id.tv_partnerName,items);
            partners = items;
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PartnerRowHolder holder = null;
            View row = convertView;

            if (row == null)
            {
                holder = new PartnerRowHolder();

                row = getLayoutInflater().inflate(R.layout.partner_preview_row, null, true);

                holder.nameText	= (TextView) row.findViewById(R.id.tv_partnerName);
                holder.categoryText	= (TextView) row.findViewById(R.id.tv_partnerCategory);
                holder.priceText = (TextView) row.findViewById(R.id.tv_partnerAvergaePrice);

                holder.ratingBar	= (AppCompatRatingBar) row.findViewById(R.id.rb_partnerRating);

                // The progress layers of the rating bar's drawable get the same tint, while the
                // background layer keeps its own color so empty stars stay distinct.
                LayerDrawable stars = (LayerDrawable) holder.ratingBar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(Color.parseColor("#F9BB28"), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(1).setColorFilter(Color.parseColor("#F9BB28"), PorterDuff.Mode.SRC_ATOP);
                stars.getDrawable(0).clearColorFilter();

                holder.logoView 	= (ImageView) row.findViewById(R.id.img_partner);
                holder.favoriteView = (ImageView) row.findViewById(R.id.img_favorites);

                row.setTag(holder);
            }
            else
            {
                holder = (PartnerRowHolder) row.getTag();
            }

            try
            {
                logoDate = dateFormat.parse(partner.LogoLastModified);
            }
            catch (Exception e)
            {
                logoDate = new Date();
            }

            partner = (PreviewPartner) partners.get(position);

            holder.nameText.setText(partner.Name);
            // Visibility is set back to VISIBLE whenever text exists because a recycled row may
            // have been hidden for an earlier partner.
            if (!TextUtils.isEmpty(partner.AverageCost))
            {
                holder.priceText.setText(partner.AverageCost);
                holder.priceText.setVisibility(View.VISIBLE);
            }
            else
                holder.priceText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(partner.Categories))
            {
                holder.categoryText.setText(partner.Categories);
                holder.categoryText.setVisibility(View.VISIBLE);
            }
            else
                holder.categoryText.setVisibility(View.GONE);

            // Truncates the rating to one decimal place: a RatingOnFive of 4.37 gives floor(43.7)
            // = 43, then 4.3.
            holder.ratingBar.setRating((float)(Math.floor(partner.RatingOnFive*10)/10));

            // When LogoLastModified is missing or does not match the pattern, the current time is
            // used, so the URL changes on each bind and the logo is fetched again.
            try
            {
                logoDate = dateFormat.parse(partner.LogoLastModified);
            }
            catch (Exception e)
            {
                logoDate = new Date();
            }

            // The modification time is appended so a changed logo is not served from the cache.
            url = partner.Url+"?t="+logoDate.getTime();

            // Shows the loading drawable while fetching and the default product image if the load
            // fails.
            ImageLoaderHolder.getInstance()
                    .load(url)
                    .placeholder(R.drawable.product_image_loading)
                    .error(R.drawable.product_image_default)
                    .into(holder.logoView);

            return row;
        }

        public class PartnerRowHolder
        {
            public TextView nameText;
            public TextView categoryText;
            public TextView priceText;
            public AppCompatRatingBar ratingBar;
            public ImageView logoView;
            public ImageView favoriteView;
        }
    }

    /**
     * Static accessors that return the activity's fields; the fetch callback in openBranch reads
     * the environment key through getEnvironmentKey.
     */
    public static String getEnvironmentKey(final BranchPreviewListActivity activity) {
        return activity.environmentKey;
    }

    public static ArrayList getPartners(final BranchPreviewListActivity activity) {
        return activity.partners;
    }
}
