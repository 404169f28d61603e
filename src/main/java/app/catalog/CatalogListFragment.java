/*
 * Shows a paged catalog search for one country, either as a two-column product grid or as a
 * single-column partner list, chosen once from the fragment arguments. loadProducts and
 * loadPartners send one page request through VivaRepository. Their callbacks fill the adapter on
 * the first page and append to it on later pages. The endless-scroll listeners built in
 * initProductList and initPartnerList trigger those later pages by moving pageNumber and
 * loadState. The shared flags processing, loadingMore, noMoreItems and requestSeq keep one request
 * in flight and drop stale answers, onText restarts the search, and a partner tap loads its branch
 * before opening the branch screen.
 */
package app.catalog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ActionCallback;
import app.base.BaseFragment;
import app.media.SpacingItemDecoration2;

import com.quadatro.viva.R;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.activities.services.RowClickListener;
import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.activities.services.catalog.BranchDisplayActivity;
import com.quadatro.viva.activities.services.catalog.PartnersCategoriesActivity;
import com.quadatro.viva.activities.services.catalog.ProductDisplayActivity;
import com.quadatro.viva.activities.services.catalog.ProductElectronicActivity;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.AddressCountry;
import com.quadatro.viva.model.Branch;
import com.quadatro.viva.model.CatalogProduct;
import com.quadatro.viva.model.Currency;
import com.quadatro.viva.model.PreviewPartner;

import ui.list.EndlessScrollListener;
import ui.list.PartnerAdapter;
import ui.list.ProductAdapter;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class CatalogListFragment extends BaseFragment implements ActionCallback {


    /**
     * Looked up in onViewCreated; the load methods use them without null checks, so they must be
     * set before the first request.
     */
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ProgressBar progressBar;

    /**
     * Only the adapter matching productPreview is ever built, and only on the first non-empty
     * first page; the other stays null for the life of the fragment.
     */
    private ProductAdapter productAdapter;
    private PartnerAdapter partnerAdapter;

    /**
     * Read again by the scroll listeners on every loadMore, so once onText replaces it, later
     * pages use the new query.
     */
    private String keyword;

    private Context context;
    private GridLayoutManager gridManager;
    /**
     * Cast from the host activity, so onViewCreated throws ClassCastException if the fragment sits
     * in any other activity.
     */
    private PartnersCategoriesActivity partnersActivity;
    private boolean productPreview;
    /**
     * Comes from the "Country" argument; its MallId and Id go into every search and its Id into
     * the branch lookup, with no null check, so that argument must be present.
     */
    private AddressCountry country;

    /**
     * loadingMore is true from a loadMore call until its answer arrives and is reported through
     * isLoading; noMoreItems is set when an appended page comes back empty, reported through
     * isLastPage, and cleared only by onText.
     */
    private boolean loadingMore = false;
    private boolean noMoreItems = false;
    /**
     * Start means the answer replaces the list behind the full-screen spinner; LoadMore means it
     * is appended behind the footer. Every LoadMore answer sets it back to Start.
     */
    private VivaRepository.ListMode loadState = VivaRepository.ListMode.Start;
    /**
     * Both are sent as strings with each request; pageNumber starts at 1 and is moved by the
     * scroll listeners.
     */
    private int pageSize = 20;
    private int pageNumber = 1;

    /**
     * processing allows one request at a time; requestSeq numbers each request so its callback can
     * tell whether a newer one replaced it.
     */
    private boolean processing = false;
    private int requestSeq = 0;
    /**
     * Set by openPartner and dismissed by either of its callbacks.
     */
    private ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recyclerview_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is the view passed in here, returned earlier by onCreateView.
        recyclerView = getView().findViewById(R.id.recyclerView);
        emptyText = getView().findViewById(R.id.text_empty);
        progressBar = getView().findViewById(R.id.progress_bar);

        // getArguments() must be non-null. Without "ProductPreview" the fragment runs in partner
        // mode, and without "keyWord" the search text is empty.
        productPreview = getArguments().getBoolean("ProductPreview", false);
        keyword = getArguments().getString("keyWord", "");
        country = getArguments().getParcelable("Country");
        context = getContext();
        partnersActivity = (PartnersCategoriesActivity) getActivity();

        // 1, Products
        if (productPreview) {
            // Sets up the first request to ask for page 1 and replace the list.
            pageNumber = 1;
            loadState = VivaRepository.ListMode.Start;
            loadProducts(keyword);
        }

        // 2, Partners
        else {
            loadPartners(keyword);
        }
    }

    /**
     * Requests page pageNumber of partners matching keyword. In Start mode the list is hidden
     * behind the centre spinner until the answer comes. While processing is set it only shows a
     * toast and sends nothing.
     */
    private void loadPartners(String keyword) {
        if (processing) {
            Toast.makeText(context, R.string.processing, Toast.LENGTH_SHORT).show();
            return;
        }

        if (loadState == VivaRepository.ListMode.Start) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        processing = true;
        // Any later load increments requestSeq, so only the newest request's callback passes the
        // check in handlePartnerResponse.
        final int request = ++requestSeq;
        emptyText.setVisibility(View.GONE);

        // Only mall id, country id, keyword, page number and page size are given; every other
        // filter is passed as null.
        VivaRepository.getInstance(context).searchCatalogPartners(
                country.MallId, country.Id, null, null, null, null, keyword, null, null, null, null, null,
                String.valueOf(pageNumber), String.valueOf(pageSize), new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int status, Object result) { handlePartnerResponse(status, (ArrayList<PreviewPartner>) result); }

                    @Override
                    public void onFailure(Exception error) {
                        // A failure is handled as a response with an error status.
                        handlePartnerResponse(0, null);
                    }

                    void handlePartnerResponse(int status, ArrayList<PreviewPartner> partners) {
                        // The response can arrive after the fragment is detached. Touching its
                        // views then would fail, so the result is dropped, as is the answer to
                        // a request that a newer one has replaced.
                        if (!isAdded() || request != requestSeq) return;
                        // Cleared before the state checks so that the next scroll trigger or
                        // onText can send a new request.
                        processing = false;
                        progressBar.setVisibility(View.GONE);

                        if (status == 200) {
                            // Initial load, fresh load
                            if (loadState == VivaRepository.ListMode.Start) {
                                // A null or empty first page shows the no-partners text and leaves
                                // the list hidden.
                                if (partners != null && partners.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // Built once; after onText a new first page reuses the same
                                    // adapter and scroll listener and replaces its rows through
                                    // setPartners.
                                    if (partnerAdapter == null) initPartnerList();
                                    partnerAdapter.setPartners(partners);

                                    // Show end progress
                                    partnerAdapter.showProgress();
                                } else {
                                    // Show empty text
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(R.string.nopartnersfound);
                                }
                            }
                            // LoadMore
                            else if (loadState == VivaRepository.ListMode.LoadMore) {
                                // Hide end progress
                                partnerAdapter.hideProgress();
                                // A non-empty page is appended and the footer shown again; an
                                // empty page sets noMoreItems, so isLastPage stops further
                                // loadMore calls and the footer stays hidden.
                                if (partners != null && partners.size() > 0) {
                                    // Add to list
                                    partnerAdapter.addPartners(partners);
                                    partnerAdapter.showProgress();
                                } else {
                                    noMoreItems = true;
                                }
                                loadingMore = false;
                                loadState = VivaRepository.ListMode.Start;
                            }
                        } else if (loadState == VivaRepository.ListMode.LoadMore) {
                            // A failed scroll load removes the footer, steps the page back and
                            // returns to Start so the next scroll can try again. noMoreItems
                            // stays false.
                            partnerAdapter.hideProgress();
                            // Undoes the step made in loadMore, so the next attempt sends the same
                            // value: after a failed request for 21 it is back at 1.
                            pageNumber -= pageSize;
                            loadingMore = false;
                            loadState = VivaRepository.ListMode.Start;
                        }
                    }
                });
    }

    /**
     * Same flow as loadPartners, but for products, and the request also carries the session
     * currency id.
     */
    private void loadProducts(String keyword) {
        if (processing) {
            Toast.makeText(context, R.string.processing, Toast.LENGTH_SHORT).show();
            return;
        }

        if (loadState == VivaRepository.ListMode.Start) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        Currency currency = UserSession.getInstance(context).getCurrency();
        // With no currency in the session the id is sent as null.
        String currencyId = currency != null ? String.valueOf(currency.Id) : null;

        processing = true;
        final int request = ++requestSeq;
        emptyText.setVisibility(View.GONE);

        VivaRepository.getInstance(context).searchCatalogProducts(
                country.MallId, country.Id, null, null, keyword, null, null, null, null, null, null, null,
                null, currencyId, null, String.valueOf(pageNumber),
                String.valueOf(pageSize), new VivaRepository.ResultCallback2() {
                    @Override
                    public void onResponse(int status, Object result) { handleProductResponse(status, (ArrayList<CatalogProduct>) result); }

                    @Override
                    public void onFailure(Exception error) {
                        // Same failure handling as the partner list.
                        handleProductResponse(0, null);
                    }

                    void handleProductResponse(int status, ArrayList<CatalogProduct> products) {
                        // Same detach and staleness check as the partner handler.
                        if (!isAdded() || request != requestSeq) return;
                        processing = false;
                        progressBar.setVisibility(View.GONE);

                        if (status == 200) {
                            // Initial load, fresh load
                            if (loadState == VivaRepository.ListMode.Start) {
                                // A null or empty first page shows the no-products text instead.
                                if (products != null && products.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // Creating the adapter also sets up the grid and the scroll
                                    // listener, so this happens only on the first non-empty page.
                                    if (productAdapter == null) initProductList();
                                    productAdapter.setProducts(products);

                                    // Show end progress
                                    productAdapter.showProgress();
                                } else {
                                    // Show empty text
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(R.string.noproductsfound);
                                }
                            }
                            // LoadMore
                            else if (loadState == VivaRepository.ListMode.LoadMore) {
                                // Hide end progress
                                productAdapter.hideProgress();
                                // Append or mark the end, as in the partner handler.
                                if (products != null && products.size() > 0) {
                                    // Add to list
                                    productAdapter.addProducts(products);
                                    productAdapter.showProgress();
                                } else {
                                    noMoreItems = true;
                                }
                                loadingMore = false;
                                loadState = VivaRepository.ListMode.Start;
                            }
                        } else if (loadState == VivaRepository.ListMode.LoadMore) {
                            productAdapter.hideProgress();
                            // Undoes the loadMore step for the retry, as in the partner handler.
                            pageNumber -= pageSize;
                            loadingMore = false;
                            loadState = VivaRepository.ListMode.Start;
                        }
                    }
                });
    }

    /**
     * Builds the product adapter, a two-column grid and the endless-scroll listener that loads
     * later pages. It is called only while productAdapter is null, so the listener and span lookup
     * are added once.
     */
    private void initProductList() {
        productAdapter = new ProductAdapter(getActivity(), new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                // The clicked position indexes the adapter's rows; the product there is passed on
                // as an extra.
                CatalogProduct product = productAdapter.getProduct(position);

                // Services 8 and 19 open the product display page
                if (product.ServiceId == 8 || product.ServiceId == 19) {
                    // Both branches pass the same Product and Country extras; only the target
                    // activity differs.
                    Intent intent = new Intent(getActivity(), ProductDisplayActivity.class);
                    intent.putExtra("Product", product);
                    intent.putExtra("Country", country);
                    startActivity(intent);
                }
                // Other services open the electronic product page
                else {
                    Intent intent = new Intent(getActivity(), ProductElectronicActivity.class);
                    intent.putExtra("Product", product);
                    intent.putExtra("Country", country);
                    startActivity(intent);
                }
            }
        });

        // Two columns; the span lookup below lets some rows take both.
        gridManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridManager);

        // Tells RecyclerView that adapter changes don't change its own size, so it can skip
        // resizing itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(productAdapter);

        // Endless scroll
        EndlessScrollListener scrollListener = new EndlessScrollListener(gridManager) {
            @Override
            public void loadMore() {
                // Sets loadingMore before sending so isLoading blocks repeat triggers, switches
                // the handler to append mode and moves pageNumber on by pageSize: with the default
                // of 20 it goes from 1 to 21, then 41.
                loadingMore = true;
                loadState = VivaRepository.ListMode.LoadMore;
                pageNumber += pageSize;
                loadProducts(keyword);
            }

            @Override
            public boolean isLastPage() { return noMoreItems; }

            @Override
            public boolean isLoading() { return loadingMore; }

            @Override
            public void onBottomVisibilityChanged(boolean isVisible, boolean vertical) {}

            @Override
            public void onAtTopChanged(boolean verticalAxis) {}
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Items of view type 1 span both columns
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A row of view type 1 fills both columns of the grid; every other type takes one.
                return (productAdapter.getItemViewType(position) == 1 ? 2 : 1);
            }
        });
    }

    /**
     * Builds the partner adapter, a single-column list with spacing and the endless-scroll
     * listener. It runs only while partnerAdapter is null, so the spacing decoration is not added
     * twice and does not stack.
     */
    private void initPartnerList() {
        partnerAdapter = new PartnerAdapter(getActivity(), new RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {
                PreviewPartner partner = partnerAdapter.getPartner(position);
                // A tap starts the branch lookup in openPartner rather than opening a screen at
                // once.
                openPartner(partner);
            }
        });

        LinearLayoutManager linearManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearManager);
        // Spacing values of 85 dp and 10 dp are converted to pixels for the current screen before
        // being passed on.
        recyclerView.addItemDecoration(new SpacingItemDecoration2(getActivity(), AppUtils.dpToPx(getActivity(), 85.0F), AppUtils.dpToPx(getActivity(), 10.0F)));
        recyclerView.setAdapter(partnerAdapter);

        // Endless scroll
        EndlessScrollListener scrollListener = new EndlessScrollListener(linearManager) {
            @Override
            public void loadMore() {
                // Same paging step as the product listener, sent through loadPartners.
                loadingMore = true;
                loadState = VivaRepository.ListMode.LoadMore;
                pageNumber += pageSize;
                loadPartners(keyword);
            }

            @Override
            public boolean isLastPage() { return noMoreItems; }

            @Override
            public boolean isLoading() { return loadingMore; }

            @Override
            public void onBottomVisibilityChanged(boolean isVisible, boolean vertical) {}

            @Override
            public void onAtTopChanged(boolean verticalAxis) {}
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onAction() {

    }

    /**
     * Restarts the search with the new query. It clears processing so the in-flight guard lets the
     * new request through and resets paging so the answer replaces the list. A late answer to the
     * older request is dropped because the new load increments requestSeq.
     */
    @Override
    public void onText(CharSequence query) {
        processing = false;
        // query must be non-null, since toString is called on it.
        keyword = query.toString();
        pageNumber = 1;
        noMoreItems = false;
        loadingMore = false;
        loadState = VivaRepository.ListMode.Start;
        if (productPreview) {
            loadProducts(keyword);
        } else {
            loadPartners(keyword);
        }
    }

    @Override
    public void onIntent(Intent intent) {

    }

    /**
     * Shows a blocking dialog, fetches the partner's default branch, and opens
     * BranchDisplayActivity with the country, partner id, partner name and branch. A failure or a
     * null branch shows a try-again toast.
     */
    public void openPartner(PreviewPartner partner) {
        // Indeterminate and not cancelable (last argument), so the user waits until one of the
        // callbacks dismisses it.
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing), true, false);

        // Load branch details
        VivaRepository.getInstance(getActivity()).getBranch(country.Id, String.valueOf(partner.Id), String.valueOf(partner.DefaultBranchId), new VivaRepository.ResultCallback2() {
            @Override
            public void onResponse(int status, Object result) { handleBranchResponse(status, (Branch) result); }

            @Override
            public void onFailure(Exception error) {
                // Dismiss dialog
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                // The dialog is dismissed before the isAdded check so it closes even after the
                // fragment has gone; the toast needs an attached activity.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
            }

            void handleBranchResponse(int status, Branch branch) {
                // Dismiss dialog
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                if (!isAdded()) return;

                // The status code is not checked; only a non-null branch opens the branch screen.
                if (branch != null) {
                    Intent intent = new Intent(getActivity(), BranchDisplayActivity.class);
                    intent.putExtra("Country", country);
                    intent.putExtra("PartnerID", partner.Id);
                    intent.putExtra("BranchDetails", branch);
                    intent.putExtra("PartnerName", partner.Name);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_error_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
