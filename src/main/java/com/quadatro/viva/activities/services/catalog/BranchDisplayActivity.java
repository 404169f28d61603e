/*
 * Shows the details of one partner branch: a paged header of its images, contact fields, a small
 * static map, support contacts, product thumbnails and a row leading to the partner's other
 * branches. onCreate reads the branch, country and partner data from the Intent extras and wires
 * every view. It then calls bindBranch, which fills every section from the branch field.
 * bindBranch runs again when the branch list screen returns another branch through
 * onActivityResult. The collapsing app bar takes its colors from the palette of the selected
 * header image, and the header arrows hide while the bar is fully collapsed. The list of other
 * branches is fetched through VivaRepository and decides whether the branches row is shown.
 */
package com.quadatro.viva.activities.services.catalog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.palette.graphics.Palette;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.activities.PhotoDisplayActivity;
import com.quadatro.viva.activities.messenger.ChatsActivity;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.android.widget.CircleIndicator;
import com.quadatro.viva.database.AccountsContentProvider;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.IntentFactory;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Branch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * The activity is its own listener for app bar offsets and for every clickable view registered in
 * onCreate. So onOffsetChanged and onClick both work on shared state: branch, country, partnerId
 * and the image pager.
 */
public class BranchDisplayActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    public RelativeLayout benefitLayout;
    public RelativeLayout branchLayout;
    public LinearLayout addressDirectionLayout;
    public LinearLayout productLayout;
    public LinearLayout branchesLayout;
    public LinearLayout categoryLayout;
    public MediaPagerAdapter mediaAdapter;
    public CoordinatorLayout rootLayout;
    public TextView partnerNameText;
    public TextView partnerAddressText;
    public TextView rankText;
    public TextView branchesText;
    public TextView categoriesText;
    public ImageView locationImage;
    public ViewPager imagePager;
    public SupportAdapter supportAdapter;
    public View dividerView;
    public AppCompatImageView productImage1;
    public AppCompatImageView productImage2;
    public AppCompatImageView productImage3;
    public AppCompatImageView productImage4;
    public AppCompatImageButton nextButton;
    public AppCompatImageButton previousButton;
    public AppCompatRatingBar ratingBar;
    public AppBarLayout appBar;
    public NestedScrollView scrollView;
    public CollapsingToolbarLayout collapsingToolbar;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateFormat;
    public TextView phoneText;
    public TextView addressText;
    public TextView emailText;
    public String baseUrl;
    /**
     * The branch on screen. onActivityResult replaces it with the branch chosen from the list
     * screen, after which bindBranch redraws every section from it.
     */
    public Branch branch;
    public AddressCountry country;
    public long partnerId;
    public String partnerName;
    /**
     * Picks the repository instance used by loadOtherBranches and is forwarded to the branch and
     * product list screens. onCreate resets it to "VIVA" when the extra is missing or empty.
     */
    public String environmentKey = "VIVA";
    public int highlightedCategoryType;
    /**
     * Request code for the branch list opened from the ly_branch row. onActivityResult matches on
     * the literal 1, so the two values must stay equal.
     */
    public final int requestCode = 1;
    /**
     * Raw list of branch previews stored by loadOtherBranches. While it is null or empty, each
     * bindBranch asks the repository again.
     */
    public ArrayList branches;
    /**
     * Display width in pixels, read in onCreate. MediaPagerAdapter resizes every header image to
     * this width.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    public boolean isFirstRun = true;
    /**
     * Set to true when the SupportAdapter is built, and set back to false by the delayed
     * page-selected task once it finds a bitmap.
     */
    public boolean awaitingPalette;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below run in a required order. Views are looked up first, then listeners and
        // adapters are attached, and bindBranch fills the views last.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.branch_details_layout);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.bringToFront();

        // The action bar keeps no title and no background, so only the back arrow sits over the
        // collapsing image.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setBackgroundDrawable(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_primary);
        }

        setTitle(null);

        timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        // context must be assigned before applyStatusBarColor, because that method loads the
        // back-arrow drawable through it. primaryColor is the starting tint until an image palette
        // replaces it.
        context = this;
        applyStatusBarColor(getResources().getColor(R.color.primaryColor));

        appBar = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBar.addOnOffsetChangedListener(this);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        // bindBranch reads branch fields with no null check, so the BranchDetails extra is
        // required. country is read for its Id in loadOtherBranches and in the click handlers.
        branch = getIntent().getParcelableExtra("BranchDetails");
        country = getIntent().getParcelableExtra("Country");
        environmentKey = getIntent().getStringExtra("EnvironmentKey");

        if (TextUtils.isEmpty(environmentKey)) {
            environmentKey = "VIVA";
        }

        // -1 is used when the extra is absent. partnerId, partnerName and highlightedCategoryType
        // are only forwarded to other screens and requests, never changed here.
        partnerId = getIntent().getLongExtra("PartnerID", -1);
        partnerName = getIntent().getStringExtra("PartnerName");
        highlightedCategoryType = getIntent().getIntExtra("HighlightedCategoryType", -1);
        // Base address for the partner logo requests built in SupportAdapter.bindSupport.
        baseUrl = (((QuadatroApplication) (getApplicationContext())).getSecondaryDomain());

        rootLayout = (CoordinatorLayout) findViewById(R.id.root);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        emailText = (TextView) findViewById(R.id.tv_email);
        addressDirectionLayout = (LinearLayout) findViewById(R.id.ly_addressdirection);
        locationImage = (ImageView) findViewById(R.id.iv_location);
        partnerNameText = (TextView) findViewById(R.id.tv_partnername);
        partnerAddressText = (TextView) findViewById(R.id.tv_partneraddress);
        rankText = (TextView) findViewById(R.id.tv_rank);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.rbRank);
        rankText.bringToFront();
        branchesText = (TextView) findViewById(R.id.tv_branches);
        categoriesText = (TextView) findViewById(R.id.tv_categories);
        branchesLayout = (LinearLayout) findViewById(R.id.ly_concatbranches);
        categoryLayout = (LinearLayout) findViewById(R.id.ly_category);
        nextButton = (AppCompatImageButton) findViewById(R.id.ib_next);
        nextButton.setOnClickListener(this);
        previousButton = (AppCompatImageButton) findViewById(R.id.ib_previous);
        previousButton.setOnClickListener(this);
        previousButton.bringToFront();
        nextButton.bringToFront();
        productImage1 = (AppCompatImageView) findViewById(R.id.iv_p1);
        productImage2 = (AppCompatImageView) findViewById(R.id.iv_p2);
        productImage3 = (AppCompatImageView) findViewById(R.id.iv_p3);
        productImage4 = (AppCompatImageView) findViewById(R.id.iv_p4);
        dividerView = (View) findViewById(R.id.divLineBranch);


        imagePager = (ViewPager) findViewById(R.id.imagepager);
        // Keeps up to three pages on each side of the current one attached, so moving between
        // nearby images does not rebuild their views.
        imagePager.setOffscreenPageLimit(3);

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Empty Method To Allow Interface Implement.
            }

            @Override
            public void onPageSelected(final int position) {

                // The work runs as a task posted 1.5 s after a page is selected. It looks up the
                // pager child at the selected index and continues only if that child shows a
                // BitmapDrawable with a bitmap. Any other drawable leaves the bar colors as they
                // are.
                try {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imageView = (ImageView) imagePager.getChildAt(position);
                            if (imageView != null) {
                                if (imageView.getDrawable() instanceof BitmapDrawable) {
                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
                                    if (bitmapDrawable != null) {
                                        Bitmap bitmap = bitmapDrawable.getBitmap();
                                        if (bitmap != null) {
                                            // Tint the toolbar and status bar from the colors of the shown image
                                            Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                                                @Override
                                                public void onGenerated(Palette palette) {
                                                    // With a vibrant swatch, the toolbar background
                                                    // takes the vibrant color. The scrims and the status
                                                    // bar take the dark vibrant color, or the vibrant
                                                    // color when there is no dark vibrant swatch.
                                                    // Without a vibrant swatch, all four take the muted
                                                    // color, falling back to primaryColor.
                                                    Palette.Swatch vibrant = palette.getVibrantSwatch();

                                                    int color = getResources().getColor(R.color.primaryColor);

                                                    if (vibrant == null) {
                                                        color = palette.getMutedColor(color);
                                                    }

                                                    if (vibrant != null) {
                                                        int vibrantColor = vibrant.getRgb();
                                                        getCollapsingToolbar(BranchDisplayActivity.this).setBackgroundColor(vibrantColor);
                                                        getCollapsingToolbar(BranchDisplayActivity.this).setStatusBarScrimColor(palette.getDarkVibrantColor(vibrantColor));
                                                        getCollapsingToolbar(BranchDisplayActivity.this).setContentScrimColor(palette.getDarkVibrantColor(vibrantColor));
                                                        applyStatusBarColor(palette.getDarkVibrantColor(vibrantColor));
                                                    } else {
                                                        getCollapsingToolbar(BranchDisplayActivity.this).setBackgroundColor(color);
                                                        getCollapsingToolbar(BranchDisplayActivity.this).setStatusBarScrimColor(color);
                                                        getCollapsingToolbar(BranchDisplayActivity.this).setContentScrimColor(color);
                                                        applyStatusBarColor(color);
                                                    }
                                                }
                                            });

                                            if (awaitingPalette) {
                                                awaitingPalette = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 1500);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Empty Method To Allow Interface Implement.
            }
        });
        RecyclerView supportRecycler = (RecyclerView) findViewById(R.id.lv_support);

        productLayout = (LinearLayout) findViewById(R.id.ly_product);
        scrollView = (NestedScrollView) findViewById(R.id.scroll);

        productLayout.setOnClickListener(this);
        benefitLayout = (RelativeLayout) findViewById(R.id.ly_benefit);
        benefitLayout.setOnClickListener(this);
        branchLayout = (RelativeLayout) findViewById(R.id.ly_branch);
        branchLayout.setOnClickListener(this);

        addressDirectionLayout.setOnClickListener(this);
        locationImage.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        emailText.setOnClickListener(this);

        // Clicking a support row registers that support as an account in the accounts provider and
        // then opens a chat with it.
        supportAdapter = new SupportAdapter(this, new SupportClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                long supportId = getBranch(BranchDisplayActivity.this).Supports.get(position).Id;
                String username = getBranch(BranchDisplayActivity.this).Supports.get(position).Name;

                // The inserted row uses the support's Id as _id and its Name as display_name, with
                // profile_type 5 and raw_contact_id -1. ChatsActivity then receives the same id
                // and name plus InDirect set to true.
                ContentValues cv = new ContentValues();
                cv.put("_id", supportId);
                cv.put("display_name", username);
                cv.put("profile_type", 5);
                cv.put("raw_contact_id", -1);

                getContentResolver().insert(AccountsContentProvider.CONTENT_URI, cv);

                Intent intent = new Intent(getContext(BranchDisplayActivity.this), ChatsActivity.class);
                intent.putExtra("account_id", supportId);
                intent.putExtra("InDirect", true);
                intent.putExtra("display_name", username);
                startActivity(intent);
            }
        });

        // Both sizes come from the default display in pixels. Only the width is read afterwards,
        // by the media pager.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        supportRecycler.setLayoutManager(new LinearLayoutManager(this));
        supportRecycler.setHasFixedSize(true);
        supportRecycler.setAdapter(supportAdapter);

        // The branches row and its divider start hidden. loadOtherBranches shows them only when
        // the partner has more than one branch.
        branchLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);

        // Both bars start transparent. They take a color only from the image palette, or from
        // primaryColor when the branch has no media.
        collapsingToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        appBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

        // Runs last, because it needs supportAdapter and screenWidth, which are both set above.
        bindBranch();
    }

    /**
     * Static accessors that hand the activity's fields to the anonymous and inner classes in this
     * file.
     */
    public static CollapsingToolbarLayout getCollapsingToolbar(BranchDisplayActivity branchDisplayActivity) {
        return branchDisplayActivity.collapsingToolbar;
    }

    public static Branch getBranch(BranchDisplayActivity branchDisplayActivity) {
        return branchDisplayActivity.branch;
    }

    public static Context getContext(BranchDisplayActivity branchDisplayActivity) {
        return branchDisplayActivity.context;
    }

    public static String getBaseUrl(BranchDisplayActivity branchDisplayActivity) {
        return branchDisplayActivity.baseUrl;
    }

    /**
     * Requests previews of all branches of this partner in the current country and stores the
     * answer in branches. A list of zero or one entry, such as only the branch on screen, hides
     * the row and divider. Two or more entries show them.
     */
    public final void loadOtherBranches() {
        VivaRepository.getInstanceForEnvironment(context, environmentKey)
                .getBranchPreviews(country.Id, String.valueOf(partnerId), false, new VivaRepository.ResultCallback2() {
            @Override
            public void onResponse(int statusCode, Object responseObject) {
                handleBranches(statusCode, (ArrayList) responseObject);
            }

            @Override
            public void onFailure(Exception ex) {

            }

            public void handleBranches(int statusCode, ArrayList branchList) {
                branches = branchList;
                if (branchList.size() <= 1) {
                    branchLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    branchLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Called from onCreate and again from onActivityResult. Each condition therefore sets views
     * both ways, so nothing from a previously shown branch stays visible.
     */
    public final void bindBranch() {
        partnerNameText.setText(branch.Name);
        if (!TextUtils.isEmpty(branch.Phone)) {
            // Dashes are removed from the phone number, so "12-34-56" is shown as "123456". Empty
            // fields are set to "" rather than skipped, so an earlier branch's value is cleared.
            phoneText.setText(branch.Phone.replace("-", ""));
        } else {
            phoneText.setText("");
        }
        if (!TextUtils.isEmpty(branch.Address)) {
            addressText.setText(branch.Address);
            partnerAddressText.setText(branch.Address);
        } else {
            addressText.setText("");
            partnerAddressText.setText("");
        }
        if (!TextUtils.isEmpty(branch.EmailAddress)) {
            emailText.setText(branch.EmailAddress);
        } else {
            emailText.setText("");
        }
        double randomRating = 1 + (Math.random() * (5 - 1));
        ratingBar.setRating((float) randomRating);

        // The category and other-branches rows are hidden entirely when their text is empty.
        if (!TextUtils.isEmpty(branch.Categories)) {
            categoriesText.setText(branch.Categories);
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(branch.OtherBranches)) {
            branchesText.setText(branch.OtherBranches);
            branchesLayout.setVisibility(View.VISIBLE);
        } else {
            branchesLayout.setVisibility(View.GONE);
        }

        // The support section is shown only for a non-empty Supports list. A scroll back to the
        // top is posted 300 ms later, so it runs again after the list has been filled.
        if (branch.Supports != null && branch.Supports.size() > 0) {
            findViewById(R.id.ly_support).setVisibility(View.VISIBLE);
            supportAdapter.setSupports(branch.Supports);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            }, 300);
        } else {
            findViewById(R.id.ly_support).setVisibility(View.GONE);
        }

        // CoordinatesX is read as latitude and CoordinatesY as longitude. Only when both are
        // greater than zero is a 100 dp square static map at zoom 15 loaded and the map and
        // directions views shown; a latitude of 0, for example, hides them. A null or non-numeric
        // value throws inside parseDouble, and the catch leaves both views as they were.
        try {
            double lat = Double.parseDouble(branch.CoordinatesX);
            double lon = Double.parseDouble(branch.CoordinatesY);
            int size = AppUtils.dpToPx(context, 100.0F);

            if (lat > 0 && lon > 0) {
                String mapUrl = MapUtils.buildStaticMapUrl(lat, lon, 15, size, size, null, AppUtils.getSimpleApiKey(context));
                Picasso.get().load(mapUrl).fit().into(locationImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Empty Method To Allow Interface Implement.
                    }

                    @Override
                    public void onError(Exception exception) {
                        // A failed map load shows the exception message in a short toast. The map
                        // view stays visible.
                        Toast.makeText(getContext(BranchDisplayActivity.this), "" + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

                locationImage.setVisibility(View.VISIBLE);
                addressDirectionLayout.setVisibility(View.VISIBLE);
            } else {
                locationImage.setVisibility(View.GONE);
                addressDirectionLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(branch.Medias != null && branch.Medias.size() > 0) {

            // If an earlier bind with no media hid the image area, it is shown again and the app
            // bar is set back to the layout_emoji_height dimension.
            if (findViewById(R.id.image_layout).getVisibility() == View.GONE) {
                findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
                float height = getResources().getDimension(R.dimen.layout_emoji_height);
                CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                coordinatorLayoutParams.height = (int) (height);
            }

            // The arrows and dot indicator appear only for two or more images. With a single image
            // there is nothing to page to.
            CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.cindicator);
            if (branch.Medias.size() > 1) {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                circleIndicator.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);
                circleIndicator.setVisibility(View.GONE);
            }

            // A new adapter is built on every bind so the pager shows the current branch's media.
            // The indicator is attached after the adapter is set so it counts the new pages.
            mediaAdapter = new MediaPagerAdapter(context, branch.Medias);
            imagePager.setAdapter(mediaAdapter);

            circleIndicator.setViewPager(imagePager);

        } else {
            // Without media, the header image area is removed and the app bar shrinks to the
            // tab_minWidth dimension. The toolbar gets a solid primaryColor, since no palette will
            // be computed.
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
            findViewById(R.id.image_layout).setVisibility(View.GONE);
            float height = getResources().getDimension(R.dimen.tab_minWidth);
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
            coordinatorLayoutParams.height = (int) (height);
            collapsingToolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.primaryColor));
        }


        bindProductPreviews();

        // The other branches are fetched only while no list is held. A rebind after a branch is
        // picked reuses the list already stored.
        if (branches == null || branches.size() == 0) {
            loadOtherBranches();
        }

        scrollView.scrollTo(0, 0);
    }

    /**
     * Shows up to four product thumbnails, filled from the right: n previews go into the last n
     * slots in list order and the leading slots are hidden. For example, two previews put item 0
     * in productImage3 and item 1 in productImage4, and hide slots 1 and 2. A null or empty list
     * hides the section, its title and its divider.
     */
    public final void bindProductPreviews() {

        if (branch.ProductsPreview == null) {
            productLayout.setVisibility(View.GONE);
            findViewById(R.id.tv_product).setVisibility(View.GONE);
            findViewById(R.id.divider_product).setVisibility(View.GONE);
        } else {

            // A rebind shows again what an earlier branch with fewer or no previews hid.
            productLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_product).setVisibility(View.VISIBLE);
            findViewById(R.id.divider_product).setVisibility(View.VISIBLE);
            productImage1.setVisibility(View.VISIBLE);
            productImage2.setVisibility(View.VISIBLE);
            productImage3.setVisibility(View.VISIBLE);
            productImage4.setVisibility(View.VISIBLE);

            switch (branch.ProductsPreview.size()) {
                case 0:

                    productLayout.setVisibility(View.GONE);
                    findViewById(R.id.tv_product).setVisibility(View.GONE);
                    findViewById(R.id.divider_product).setVisibility(View.GONE);
                    break;

                case 1:

                    // For each slot, a non-empty Url is loaded by Picasso with a loading
                    // placeholder and a default image on error. An empty Url sets the default
                    // image directly.
                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(0).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(0).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage4);
                    } else {
                        productImage4.setImageResource(R.drawable.product_image_default);
                    }

                    productImage2.setVisibility(View.GONE);
                    productImage3.setVisibility(View.GONE);
                    productImage1.setVisibility(View.GONE);

                    break;

                case 2:

                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(0).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(0).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage3);
                    } else {
                        productImage3.setImageResource(R.drawable.product_image_default);
                    }

                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(1).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(1).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage4);
                    } else {
                        productImage4.setImageResource(R.drawable.product_image_default);
                    }

                    productImage2.setVisibility(View.GONE);
                    productImage1.setVisibility(View.GONE);

                    break;

                case 3:

                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(0).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(0).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage2);
                    } else {
                        productImage2.setImageResource(R.drawable.product_image_default);
                    }
                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(1).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(1).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage3);
                    } else {
                        productImage3.setImageResource(R.drawable.product_image_default);
                    }
                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(2).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(2).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage4);
                    } else {
                        productImage4.setImageResource(R.drawable.product_image_default);
                    }

                    productImage1.setVisibility(View.GONE);

                    break;

                // Four or more previews fill all four slots with items 0 to 3. Items beyond the
                // fourth are not shown.
                default:

                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(0).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(0).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage1);
                    } else {
                        productImage1.setImageResource(R.drawable.product_image_default);
                    }
                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(1).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(1).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage2);
                    } else {
                        productImage2.setImageResource(R.drawable.product_image_default);
                    }
                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(2).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(2).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage3);
                    } else {
                        productImage3.setImageResource(R.drawable.product_image_default);
                    }
                    if (!TextUtils.isEmpty(branch.ProductsPreview.get(3).Url)) {
                        Picasso.get().load(branch.ProductsPreview.get(3).Url).fit().placeholder(R.drawable.product_image_loading).error(R.drawable.product_image_default).into(productImage4);
                    } else {
                        productImage4.setImageResource(R.drawable.product_image_default);
                    }

                    break;
            }
        }
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect. The same color then fills the backcolor layer of
     * ic_back_primary, and the drawable is set again as the up indicator. That drawable must be a
     * LayerDrawable with a GradientDrawable under that id, or the casts throw.
     */
    public void applyStatusBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        LayerDrawable mDrawable = (LayerDrawable) ContextCompat.getDrawable(context,R.drawable.ic_back_primary);
        GradientDrawable gradientDrawable = (GradientDrawable) mDrawable.findDrawableByLayerId(R.id.backcolor);
        gradientDrawable.setColor(color);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(mDrawable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 1, sent by the branch list screen, is handled. The
        // returned branch replaces the current one and the whole screen is rebound. branches is
        // kept, so the list is not fetched again.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:

                    branch = data.getParcelableExtra("BranchDetails");
                    bindBranch();
                    scrollView.scrollTo(0, 0);

                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sets the status bar to the transparent color while the activity is being destroyed.
        applyStatusBarColor(getResources().getColor(R.color.transparent));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the toolbar back arrow, acts like the back button. true is returned for every
        // item, handled or not.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_previous:

                // Previous wraps to the last image. With 3 images at index 0, (0 - 1) % 3 is -1 in
                // Java, so 3 is added to give 2. Next wraps to the first: at index 2, (2 + 1) % 3
                // is 0. The arrows are made visible only when Medias has two or more items, so the
                // divisor is not zero when they are clicked.
                int index = (imagePager.getCurrentItem() - 1) % branch.Medias.size();
                if (index < 0) {
                    index += branch.Medias.size();
                }
                imagePager.setCurrentItem(index, true);
                break;

            case R.id.ib_next:

                int nextIndex = (imagePager.getCurrentItem() + 1) % branch.Medias.size();
                imagePager.setCurrentItem(nextIndex, true);
                break;

            case R.id.ly_benefit:
                AppUtils.showFeatureComingSoon(context);
                break;

            case R.id.iv_location:
            case R.id.ly_addressdirection:

                // The map screen receives the branch name, the coordinates as the strings stored
                // on the branch, and the partner and country ids. The LogoLastModified extra
                // carries branch.Id.
                Intent intent = IntentFactory.createViewOnMapIntent(context);
                intent.putExtra("BranchDetails", true);
                intent.putExtra("PartnerID", partnerId);
                intent.putExtra("LogoLastModified", branch.Id);
                intent.putExtra("DisplayName", branch.Name);
                intent.putExtra("Latitude", branch.CoordinatesX);
                intent.putExtra("Longitude", branch.CoordinatesY);
                intent.putExtra("countryID", country.Id);
                startActivity(intent);
                break;

            case R.id.ly_branch:

                // The branch list receives the partner, country and current branch id plus the
                // cached branches list. It is started for a result so the chosen branch comes back
                // through onActivityResult.
                Intent branchDetailIntent = new Intent(context, BranchPreviewListActivity.class);

                branchDetailIntent.putExtra("Partner_id", partnerId);
                branchDetailIntent.putExtra("EnvironmentKey", environmentKey);
                branchDetailIntent.putExtra("PartnerName", partnerName);
                branchDetailIntent.putExtra("countryID", country.Id);
                branchDetailIntent.putExtra("BranchID", branch.Id);
                branchDetailIntent.putParcelableArrayListExtra("ListBranchs", branches);

                startActivityForResult(branchDetailIntent, requestCode);

                break;

            case R.id.ly_product:

                // Opens the product list for this branch, forwarding the country parcel and the
                // highlighted category type from this screen's own Intent.
                Intent pdIntent = new Intent(context, ProductPreviewListActivity.class);

                pdIntent.putExtra("BranchID", branch.Id);
                pdIntent.putExtra("PartnerID", partnerId);
                pdIntent.putExtra("PartnerName", partnerName);
                pdIntent.putExtra("Country",country);
                pdIntent.putExtra("EnvironmentKey", environmentKey);
                pdIntent.putExtra("fromBranchDetails", true);
                pdIntent.putExtra("HighlightedCategoryType",highlightedCategoryType);
                startActivity(pdIntent);
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The ratio of the absolute offset to the total scroll range is exactly 1.0 when the bar
        // is fully collapsed, for example an offset of -400 with a range of 400; then the arrows
        // are hidden. At any other offset they return, but only for two or more media. A zero
        // range gives 0/0 in float, which is NaN, never equals 1.0, and leads to the else branch.
        int seekPosition = Math.abs(verticalOffset);
        int appBarTotalScrollRange = appBarLayout.getTotalScrollRange();
        float madePosition = (float) seekPosition / appBarTotalScrollRange;

        if (madePosition == 1.0) {
            nextButton.setVisibility(View.GONE);
            previousButton.setVisibility(View.GONE);
        } else {
            if (branch.Medias != null && branch.Medias.size() > 1) {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Pager over branch.Medias with one ImageView per item. The page object returned by instantiateItem is the
     * view itself, which is why isViewFromObject compares by identity and destroyItem removes that same view from the
     * container.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        public Context context;
        public ArrayList media = new ArrayList();

        /**
         * The given list is stored without copying, so getCount reads the same list object the
         * branch holds.
         */
        public MediaPagerAdapter(Context context, ArrayList media) {
            this.context = context;
            this.media = media;
        }

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            Branch.Media item = (Branch.Media) media.get(position);
            // Appending "?t=" plus LastModified changes the URL whenever LastModified changes, so
            // Picasso's URL-keyed cache will not return an older image. resize(screenWidth, 0)
            // scales to the screen width and keeps the aspect ratio, and center-crop then fills
            // the page.
            Picasso.get().load(item.Url + "?t=" + item.LastModified).error(R.drawable.image_overlay_light).placeholder(R.drawable.ic_default_product).resize(screenWidth, 0).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Empty Method To Allow Interface Implement.
                }

                @Override
                public void onError(Exception exception) {
                    // Empty Method To Allow Interface Implement.
                }
            });

            // Tapping a page opens the photo viewer with every image URL, built the same way, plus
            // the tapped position and the branch name.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(BranchDisplayActivity.this), PhotoDisplayActivity.class);
                    intent.putExtra("isMultiPhoto", true);

                    ArrayList photoUrls = new ArrayList();
                    Branch.Media proMedia;

                    // The loop reads the next item in its body and adds that item's URL in the
                    // update clause. So each item is added once, in list order, right after it is
                    // read.
                    for (Iterator it = media.iterator(); it.hasNext(); photoUrls.add((proMedia).Url + "?t=" + (proMedia).LastModified)) {
                        proMedia = (Branch.Media) it.next();
                    }

                    intent.putStringArrayListExtra("ListPhoto", photoUrls);
                    intent.putExtra("PhotoUrl", ((Branch.Media) media.get(position)).Url + "?t=" + ((Branch.Media) media.get(position)).LastModified);

                    intent.putExtra("SelectedPosition", position);
                    intent.putExtra("DisplayName", getBranch(BranchDisplayActivity.this).Name);
                    startActivity(intent);
                }
            });

            // The view must be in the container before it is returned. ViewPager matches it back
            // to its page through isViewFromObject.
            container.addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }
    }

    /**
     * Callback from a support row to the activity, carrying the row's adapter position.
     */
    public interface SupportClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Holds the branch's support contacts. Each row shows a name and a logo, and clicks go through
     * SupportClickListener to the activity, which opens a chat.
     */
    public class SupportAdapter extends RecyclerView.Adapter {

        public List supports = new ArrayList();
        public LayoutInflater inflater;
        public SupportClickListener clickListener;
        public SimpleDateFormat dateFormat;
        public Context context;
        public int itemPadding = 25;

        public SupportAdapter(Context context, SupportClickListener clickListener) {
            this.context = context;
            this.clickListener = clickListener;
            this.inflater = LayoutInflater.from(context);
            this.dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            this.itemPadding = AppUtils.dpToPx(context, itemPadding);
            // Besides its own fields, the constructor sets the activity's awaitingPalette flag.
            awaitingPalette = true;
        }

        @Override
        public int getItemCount() {
            return supports.size();
        }

        public void bindSupport(final SupportViewHolder holder, final int position) {
            final Branch.Support support = (Branch.Support) supports.get(position);
            holder.nameText.setText(support.Name);

            // Every row loads the same logo image: the partner's, requested from baseUrl with
            // partnerId as the requested value.
            String imageUrl = getBaseUrl(BranchDisplayActivity.this) + "/?USERNAME=YOUR_USERNAME&PASSWORD=YOUR_PASSWORD&COMMAND_ID=PARTNER_LOGO&REQUESTED=" + partnerId;

            Picasso.get().load(imageUrl).into(holder.logoImage);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSupport((SupportViewHolder) holder, position);
        }

        @Override
        public SupportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.branch_support_row, parent, false);
            return new SupportViewHolder(view, clickListener);
        }

        /**
         * Clearing before adding makes a rebind replace the rows instead of appending. The entries
         * are copied into the adapter's own list.
         */
        public void setSupports(List supports) {
            this.supports.clear();
            this.supports.addAll(supports);
            notifyDataSetChanged();
        }

        public class SupportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public SupportClickListener clickListener;
            public TextView nameText;
            public ImageView logoImage;

            public SupportViewHolder(View itemView, SupportClickListener clickListener) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_support);
                logoImage = (ImageView) itemView.findViewById(R.id.img_support);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Marks the row as selected and passes the row's current adapter position to the
                // listener.
                v.setSelected(true);
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
