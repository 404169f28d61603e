/*
 * Shows a country's categories as RecyclerView rows, each with a horizontal strip of brands;
 * tapping a brand expands its row with sub-brand buttons and a two-column grid of the chosen
 * sub-brand's products. The open brand and sub-brand are adapter fields shared by all rows, so a
 * brand tap rebinds the whole list while a sub-brand tap rebinds just its own row. Each row's
 * horizontal scroll positions are saved per category ID through debounced main-handler posts and
 * restored after every bind. Dragging reorders the displayed and full lists together, and the
 * Filter swaps in categories rebuilt from a database product search, resetting selection and saved
 * offsets.
 */
package com.quadatro.viva.activities.services.eservices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Brand;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Category;
import com.quadatro.viva.activities.services.eservices.EServicesModel.Country;
import com.quadatro.viva.activities.services.eservices.EServicesModel.SubBrand;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.MainHandler;

import app.image.ImageLoaderHolder;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The ItemTouchListener callbacks below move rows and reset a row's background, and getFilter
 * supplies the search used by the screen.
 */
public class EServicesAdapter extends RecyclerView.Adapter implements ProductTouchCallback.ItemTouchListener, Filterable {
    private final Context context;
    private final LayoutInflater inflater;
    private final CategoryTouchListener touchListener;
    /**
     * Full list of the country's categories in the user's dragged order; filtering never changes
     * it, so clearing a search can restore it.
     */
    private List<Category> allCategories;
    /**
     * What the rows actually show: a copy of allCategories, or a filter result built from new
     * Category objects while a search is active.
     */
    private List<Category> displayedCategories;
    /**
     * First visible row position remembered when a brand is opened, so tapping that brand again
     * scrolls back there.
     */
    private int scrollPosition;
    /**
     * Set in onAttachedToRecyclerView; the brand click handler reads its layout manager, so the
     * adapter must be attached before a brand can be tapped.
     */
    private RecyclerView recyclerView;
    /**
     * At most one brand is open across the whole list; a row expands only when this brand's
     * category ID equals the row's category ID.
     */
    private Brand selectedBrand;
    /**
     * Sub-brand whose products fill the open row's grid; null until bindSubBrands picks a default
     * or the user taps a button.
     */
    private SubBrand selectedSubBrand;
    /**
     * Recreated on every bind; bindBrands attaches whichever instance is current, so each row's
     * brand views get the listener built for that row's holder.
     */
    private View.OnClickListener brandClickListener;
    private View.OnClickListener subBrandClickListener;
    /**
     * Category of the row bound most recently, not a user choice; bindCategory overwrites it for
     * every row it binds.
     */
    private Category selectedCategory;
    /**
     * Set when a brand is opened and cleared once bindSubBrands auto-selects that brand's first
     * sub-brand, so the default pick happens once per opening.
     */
    private boolean firstSubBrandPending = true;
    /**
     * True while a non-empty search result is shown; rows then hide the drag handle so filtered
     * rows cannot be reordered.
     */
    private boolean filtering = false;
    /**
     * Kept for the filter, which needs the country ID for the query and the country passed to the
     * mapper for image paths and currency.
     */
    private EServicesModel.Country country;
    /**
     * Horizontal scroll positions, in pixels as returned by getScrollX, of one row's brand strip
     * and sub-brand strip.
     */
    public static class ScrollOffset {
        public int brandsX;
        public int subBrandsX;
    }


    /**
     * Keyed by category ID rather than position, so a saved offset follows its category when
     * holders are recycled or rows move; emptied whenever filter results are published.
     */
    private final HashMap<Long, ScrollOffset> scrollOffsets = new HashMap<>();

    /**
     * Both lists start empty, so getItemCount is 0 until setCountry or setData is called.
     */
    public EServicesAdapter(final Context c, final CategoryTouchListener touchListener) {
        this.context = c;
        this.touchListener = touchListener;
        this.displayedCategories = new ArrayList<>();
        this.allCategories = new ArrayList<>();
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Shows the whole country with no search applied.
     */
    public void setCountry(Country country){
        setData(country, null);
    }

    public void setData(Country country, String currentFilter) {
        // Two separate copies, so swaps in onItemMoved and the clear in publishResults act on the
        // adapter's own lists and keep them independent of each other.
        this.displayedCategories = new ArrayList<>(country.getCategories());
        this.allCategories = new ArrayList<>(country.getCategories());
        this.country = country;
        this.notifyDataSetChanged();
        // The full list is shown first and the search is reapplied afterwards; Filter runs its
        // work in the background, so the rows briefly show every category.
        if (!TextUtils.isEmpty(currentFilter)) {
            this.getFilter().filter(currentFilter);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView categoryTitle;
        public final LinearLayout brandsContainer;
        public final LinearLayout subBrandsContainer;
        public final RelativeLayout parentLayout;
        public final ImageView arrowIcon;
        public final HorizontalScrollView brandsScroll;
        public final HorizontalScrollView subBrandsScroll;

        public final ConstraintLayout itemsLayout;
        public final RecyclerView itemsRecycler;
        /**
         * Kept on the holder so a later bind on older API levels can unregister them before adding
         * new ones.
         */
        ViewTreeObserver.OnPreDrawListener brandsPreDraw;
        ViewTreeObserver.OnPreDrawListener subBrandsPreDraw;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.parentLayout);
            categoryTitle = itemView.findViewById(R.id.txtCategory);
            brandsContainer = itemView.findViewById(R.id.lyBrands);
            subBrandsContainer = itemView.findViewById(R.id.lySubBrands);
            arrowIcon = itemView.findViewById(R.id.hamburger);
            brandsScroll = itemView.findViewById(R.id.brandsScrollView);
            subBrandsScroll = itemView.findViewById(R.id.subBrandsScrollView);
            itemsLayout = itemView.findViewById(R.id.lyRvItems);
            itemsRecycler = itemView.findViewById(R.id.rvItems);

            // Two-column product grid nested inside the vertically scrolling category list.
            itemsRecycler.setLayoutManager(new GridLayoutManager(context, 2));
            // On press the parent is told not to intercept, so vertical drags scroll the product
            // grid instead of the outer list; release hands control back. The event is passed to
            // the grid and always reported as consumed.
            itemsRecycler.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch(action) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }
    }


    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.eservices_recycler_row, parent, false);
        return new CategoryViewHolder(v);
    }

    /* Saves the horizontal scroll position of a row's brands or sub-brands under the row's categoryID */
    private static class ScrollPositionSaver implements Runnable {
        final EServicesAdapter adapter;
        final CategoryViewHolder holder;
        final boolean isBrands;

        ScrollPositionSaver(EServicesAdapter adapter, boolean isBrands, CategoryViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
            this.isBrands = isBrands;
        }
        @Override
        public void run() {
            // Position is read when the save runs, 50 ms after it was posted, since the row may
            // have moved or been unbound by then; -1 (NO_POSITION) means the holder is detached
            // and nothing is saved.
            int pos = holder.getAdapterPosition();
            if (pos < 0) return;

            Category category = adapter.displayedCategories.get(pos);
            if (category == null) return;

            // The entry is created on the first scroll of either strip; the strip not yet scrolled
            // keeps 0.
            ScrollOffset offset = adapter.scrollOffsets.get(category.getCategoryID());
            if (offset == null) {
                offset = new ScrollOffset();
                adapter.scrollOffsets.put(category.getCategoryID(), offset);
            }

            if (isBrands) {
                offset.brandsX = holder.brandsScroll.getScrollX();
            } else {
                offset.subBrandsX = holder.subBrandsScroll.getScrollX();
            }
        }
    };


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
        // Every holder comes from onCreateViewHolder, which only builds CategoryViewHolder.
        CategoryViewHolder holder = (CategoryViewHolder) vh;
        bindCategory(holder, position);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void bindCategory(CategoryViewHolder holder, int position) {
        selectedCategory = displayedCategories.get(position);
        holder.categoryTitle.setText(selectedCategory.getCategoryName());

        // A recycled holder still carries the strips of its previous category, so both containers
        // are emptied before refilling.
        holder.brandsContainer.removeAllViews();
        holder.subBrandsContainer.removeAllViews();

        holder.subBrandsScroll.setVisibility(View.GONE);
        holder.itemsLayout.setVisibility(View.GONE);


        brandClickListener = new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                Brand brand = (Brand) v.getTag();
                // Reads the row's current position at click time, not the one captured at bind
                // time.
                int position = holder.getAdapterPosition();

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(layoutManager != null) {
                    // Opening a new brand remembers the first visible position and pins this row to the
                    // top. Tapping the open brand again closes it and returns to the remembered
                    // position.
                    if (selectedBrand != brand) {
                        scrollPosition = layoutManager.findFirstVisibleItemPosition();
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    } else {
                        layoutManager.scrollToPosition(scrollPosition);
                    }
                }

                // Tapping the open brand closes it; any other brand, in any row, opens instead.
                // Resetting the flag and sub-brand makes a newly opened brand start on its first
                // sub-brand.
                selectedBrand = (selectedBrand == brand)? null : brand;
                firstSubBrandPending = true;
                selectedSubBrand = null;
                // Whole-list rebind because the previously open row, possibly elsewhere in the
                // list, must collapse and its brand label lose the highlight.
                notifyDataSetChanged();
            }
        };


        subBrandClickListener = new View.OnClickListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onClick(View v) {
                // Only this row needs rebinding: its grid switches to the tapped sub-brand's
                // products and that button becomes the selected one.
                selectedSubBrand = (SubBrand) v.getTag();
                int position = holder.getAdapterPosition();
                notifyItemChanged(position);
            }
        };


        // One saver per strip per bind; the same instance is both removed and posted, so
        // removeCallbacks cancels exactly that strip's pending save.
        final ScrollPositionSaver runBrands = new ScrollPositionSaver(this, true, holder);
        final ScrollPositionSaver runSubBrands = new ScrollPositionSaver(this, false, holder);

        // API 23 and later have View.setOnScrollChangeListener, which replaces any previous
        // listener on that view. Pre-draw listeners instead accumulate on the observer, so the
        // holder's old ones are removed before new ones are added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.brandsScroll.setOnScrollChangeListener((v, sx, sy, osx, osy) -> onBrandsScroll(runBrands, v, sx, sy, osx, osy));
            holder.subBrandsScroll.setOnScrollChangeListener((v, sx, sy, osx, osy) -> onSubBrandsScroll(runSubBrands, v, sx, sy, osx, osy));
        } else {
            if (holder.brandsPreDraw != null) {
                holder.brandsScroll.getViewTreeObserver().removeOnPreDrawListener(holder.brandsPreDraw);
            }
            if (holder.subBrandsPreDraw != null) {
                holder.subBrandsScroll.getViewTreeObserver().removeOnPreDrawListener(holder.subBrandsPreDraw);
            }
            holder.brandsPreDraw = () -> onPreDrawBrands(runBrands);
            holder.subBrandsPreDraw = () -> onPreDrawSubBrands(runSubBrands);
            holder.brandsScroll.getViewTreeObserver().addOnPreDrawListener(holder.brandsPreDraw);
            holder.subBrandsScroll.getViewTreeObserver().addOnPreDrawListener(holder.subBrandsPreDraw);
        }

        // Must come after brandClickListener is assigned above, because the brand views pick up
        // the current value of that field.
        bindBrands(holder);

        if (selectedBrand != null && selectedBrand.getCategoryID() == selectedCategory.getCategoryID()) {
            // Runs before the product adapter is built because it may choose the default
            // sub-brand, and selectedSubBrand is read right after.
            bindSubBrands(holder);
            holder.itemsLayout.setVisibility(View.VISIBLE);
            ProductAdapter prodAdapter = new ProductAdapter(this.context);
            prodAdapter.setProducts(selectedSubBrand.getProducts());
            holder.itemsRecycler.setAdapter(prodAdapter);
        } else {
            // Collapsed rows drop their product adapter, so a recycled holder never shows another
            // category's products.
            holder.subBrandsScroll.setVisibility(View.GONE);
            holder.itemsRecycler.setAdapter(null);
            holder.itemsLayout.setVisibility(View.GONE);
        }

        if(!filtering){
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.arrowIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Begins the drag on press-down; returning false leaves the event for any
                        // other handling.
                        touchListener.onStartDrag(holder);
                    }
                    return false;
                }
            });
        }else{
            holder.arrowIcon.setVisibility(View.GONE);
            holder.arrowIcon.setOnTouchListener(null);
        }


        // Restoring is posted so it runs after the strips are laid out with their new children; a
        // category with no saved entry scrolls back to 0, clearing a recycled holder's old
        // position.
        ScrollOffset offset = scrollOffsets.get(selectedCategory.getCategoryID());
        holder.brandsScroll.post(() -> restoreBrandsScroll(holder, offset));
        holder.subBrandsScroll.post(() -> restoreSubBrandsScroll(holder, offset));
    }

    /* Restores the scroll position of a category layout when it is bound again. This method is called from
    * a runnable within the onBindViewHolder method
    * @params holder - the viewholder of the particular category row of EServices
    * @params offset - the scroll state of the brands/subbrands within a specific category. */
    private static void restoreBrandsScroll(CategoryViewHolder holder, ScrollOffset offset) {
        holder.brandsScroll.scrollTo(offset != null ? offset.brandsX : 0, 0);
    }

    /* Restores the scroll position of a category layout when it is bound again. This method is called from
     * a runnable within the onBindViewHolder method
     * @params holder - the viewholder of the particular category row of EServices
     * @params offset - the scroll state of the brands/subbrands within a specific category. */
    private static void restoreSubBrandsScroll(CategoryViewHolder holder, ScrollOffset offset) {
        holder.subBrandsScroll.scrollTo(offset != null ? offset.subBrandsX : 0, 0);
    }


    /* On every pre-draw, schedules saving the brands scroll pos in a HashMap according to its categoryID,
    * 50 ms later, replacing any save still pending */
    private static boolean onPreDrawBrands(ScrollPositionSaver runner) {
        MainHandler.getHandler().removeCallbacks(runner);
        MainHandler.getHandler().postDelayed(runner, 50);
        // Returning true lets the frame draw; the save itself only runs once drawing has paused
        // for 50 ms.
        return true;
    }

    /* On every pre-draw, schedules saving the subbrands scroll pos in a HashMap according to its categoryID,
     * 50 ms later, replacing any save still pending */
    private static boolean onPreDrawSubBrands(ScrollPositionSaver runner) {
        MainHandler.getHandler().removeCallbacks(runner);
        MainHandler.getHandler().postDelayed(runner, 50);
        return true;
    }

    /* The brands scroll pos is saved in a HashMap according to its categoryID.*/
    private static void onBrandsScroll(ScrollPositionSaver runBrands, View v, int scrollX, int scrollY, int oldScrollX, int oldScroolY) {
        // Only horizontal changes count; removing and reposting the same runnable means a fling
        // produces one save, 50 ms after its last movement.
        if (scrollX != oldScrollX) {
            MainHandler.getHandler().removeCallbacks(runBrands);
            MainHandler.getHandler().postDelayed(runBrands, 50);
        }
    }

    /* The subbrands scroll pos is saved in a HashMap according to its categoryID.*/
    private static void onSubBrandsScroll(ScrollPositionSaver runSubBrands, View v, int scrollX, int scrollY, int oldScrollX, int oldScroolY) {
        if (scrollX != oldScrollX) {
            MainHandler.getHandler().removeCallbacks(runSubBrands);
            MainHandler.getHandler().postDelayed(runSubBrands, 50);

        }
    }


    /* Adds the brands to the HorizontalScrollView within a particular category layout */
    public final void bindBrands(CategoryViewHolder holder) {
        // The brands come from the category at the holder's adapter position, the same row
        // bindCategory is filling.
        List<Brand> brands = displayedCategories.get(holder.getAdapterPosition()).getBrands();
        for (Brand b : brands) {
            // Inflated with no parent, so the layout params are set explicitly below; the 16 dp
            // side margins space the brands along the strip.
            View row = inflater.inflate(R.layout.eservices_row_brand, null);
            LinearLayout brandLayout = row.findViewById(R.id.lyBrand);
            ImageView image = row.findViewById(R.id.imgBrand);
            TextView txtView = row.findViewById(R.id.txtBrand);


            ImageLoaderHolder.getInstance().load(b.getImagePath()).into(image);
            txtView.setText(b.getBrandName());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 16), 0);
            row.setLayoutParams(params);

            brandLayout.setOnClickListener(brandClickListener);
            // The tag carries the Brand so the shared click listener knows which brand was tapped.
            brandLayout.setTag(b);

            holder.brandsContainer.addView(row);


            // Compared by reference, so only the exact Brand object held in selectedBrand is shown
            // bold and blue.
            if (selectedBrand == b) {
                txtView.setTypeface(Typeface.DEFAULT_BOLD);
                txtView.setTextColor(Color.parseColor("#228CDB"));
            }

        }
    }

    /* Adds a subbrand to the HorizontalScrollView within a particular category layout. Convenience methods
    * in order to select the first subbrand in a particular brands group of subbrands */
    public final void bindSubBrands(CategoryViewHolder holder) {

        // Guard for outside callers; bindCategory calls this only after checking that a brand is
        // open.
        if (selectedBrand == null)
            return;

        holder.subBrandsScroll.setVisibility(View.VISIBLE);
        boolean first = true;

        List<SubBrand> subBrands = selectedBrand.getSubBrands();

        for (SubBrand subBrand : subBrands) {
            View row = inflater.inflate(R.layout.eservices_row_sub_brand, null);
            Button btn = row.findViewById(R.id.subBrandBtn);

            btn.setText(subBrand.getSubBrandName());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(AppUtils.dpToPx(context, 16), 0, AppUtils.dpToPx(context, 16), 0);
            row.setLayoutParams(params);

            btn.setOnClickListener(subBrandClickListener);
            btn.setTag(subBrand);
            holder.subBrandsContainer.addView(row);

            // Picks the loop's first sub-brand only when none is chosen and the brand was just
            // opened. Example: opening a brand with sub-brands A and B selects A; tapping B sets
            // selectedSubBrand to B, and the rebind leaves A unselected.
            if (firstSubBrandPending && first && selectedSubBrand == null) {
                selectedSubBrand = subBrand;
                firstSubBrandPending = false;
                first = false;
            }

            if (selectedSubBrand == subBrand) {
                row.setSelected(true);
            }
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemSelected(CategoryViewHolder vh) {

    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemCleared(CategoryViewHolder vh) {
        vh.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.theme_color_background));
    }

    @Override
    public long getItemId(int position) {
        return displayedCategories.get(position).getCategoryID();
    }

    @Override
    public int getItemCount() {
        return displayedCategories != null ? displayedCategories.size() : 0;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onItemMoved(int fromPosition, int toPosition) {
        // Moves one row by swapping adjacent items in both lists, so the full list keeps the new
        // order. Example: from 1 to 3 swaps (1,2) then (2,3), putting the item at index 3 and
        // shifting the two rows in between up by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(displayedCategories, i, i + 1);
                // Display indices are applied to allCategories too, which lines up because the
                // drag handle is hidden while a search is shown.
                Collections.swap(allCategories, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(displayedCategories, i, i - 1);
                Collections.swap(allCategories, i, i - 1);
            }
        }
        // A single move notification instead of a full rebind keeps the row's drag animation
        // running.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView r) {
        super.onAttachedToRecyclerView(r);
        this.recyclerView = r;
    }

    public List<Category> getCategoryList() {
        // Returns the live full list in the user's dragged order, not a copy.
        return this.allCategories;
    }

    public EServicesModel.Country getCountry(){
        return this.country;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // Created once and reused, so every call shares the same Filter.
        if (filter != null) return filter;
        return filter = new Filter() {

            // Android's Filter runs this off the main thread, which is why the database is queried
            // directly here.
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults results = new FilterResults();
                ArrayList<EServicesModel.Category> filteredList;

                // Empty text, or no categories loaded, gives back the full list; otherwise
                // categories are rebuilt from the products findByName returns for the text and
                // this country's ID.
                if (!charSequence.toString().isEmpty() && !allCategories.isEmpty()) {
                    String regex = charSequence.toString();

                    HashMap<Long, EServicesModel.Category> categories = EServicesMapper.buildCategoryMap(
                            (ArrayList<EServicesModel.ProductFromAPI>) EServicesDatabase
                                    .getInstance(AppUtils.getAppContext())
                                    .getProductFromApiDao().findByName(regex, getCountry().getCountryID()), getCountry());
                    // The mapper builds a fresh tree, so its Brand objects differ from those in
                    // allCategories, and the order follows HashMap iteration rather than the
                    // user's order.
                    filteredList = new ArrayList<>(categories.values());

                } else {
                    filteredList = new ArrayList<>(allCategories);
                }

                synchronized (this) {
                    results.count = filteredList.size();
                    results.values = filteredList;
                }

                return results;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Same test as performFiltering, so the drag handle is hidden only while a search
                // result is on screen.
                filtering = !constraint.toString().isEmpty() && !allCategories.isEmpty();

                // Saved offsets and the open brand belong to rows that may no longer exist or now
                // hold different objects, so they are dropped.
                scrollOffsets.clear();
                selectedBrand = null;
                selectedSubBrand = null;

                // The displayed list is refilled in place; allCategories is not touched, so
                // clearing the search brings back the full ordered list.
                displayedCategories.clear();
                displayedCategories.addAll((ArrayList<Category>) results.values);
                notifyDataSetChanged();

            }
        };
    }
}
