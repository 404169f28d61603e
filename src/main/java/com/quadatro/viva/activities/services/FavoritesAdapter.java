/*
 * Adapts the flat item list of a FavoritesList into a ListView of header, detail and blank rows,
 * choosing a layout for each row from the item's RowType. The same list object is handed to
 * ArrayAdapter and kept in items, so the in-place rebuilds done by FavoritesList show up after
 * notifyDataSetChanged. A tap on a detail row toggles its favorite flag by passing a flipped copy
 * to FavoritesList.addFavorite, which reorders the sections, unless adding would pass
 * maxFavorites. List selection is turned off, and clicks come only from the listeners set on each
 * row.
 */
package com.quadatro.viva.activities.services;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quadatro.viva.R;

import java.util.ArrayList;

public class FavoritesAdapter  extends ArrayAdapter
{
    /**
     * Enum values cached once and indexed by the ordinal that getItemViewType returns, so getView
     * can map a type id back to a RowType without calling values() for every row.
     */
    public static final ListItem.RowType[] rowTypes;
    public LayoutInflater inflater;
    public FavoritesList favorites;
    public ArrayList items;
    public Context context;
    /**
     * A value of zero or less turns the favorites limit off; the row click handler only enforces
     * it when it is above zero.
     */
    public int maxFavorites;

    public FavoritesAdapter(Context applicationContext, FavoritesList favoritesList, int maxAllowed)
    {
        // Passing favoritesList.getItems() itself rather than a copy keeps the adapter's count and
        // getItem in step with the list that FavoritesList clears and refills.
        super(applicationContext, 0, favoritesList.getItems());

        context = applicationContext;
        favorites = favoritesList;
        items = favoritesList.getItems();
        maxFavorites = maxAllowed;

        inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount()
    {
        // One view type per RowType, three in all, so the ListView only hands a recycled
        // convertView to a row of the same type.
        return ListItem.RowType.values().length;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row reports disabled, so the ListView draws no selection and fires no item click;
        // detail rows attach their own click listener instead.
        return false;
    }

    @Override
    public int getItemViewType(int position)
    {
        ListItem listItem = (ListItem) getItem(position);
        // The ordinal doubles as the view type id; a null item gives -1, which getView treats as
        // unknown and hands to the superclass.
        int typeId = (listItem != null) ? listItem.getType().ordinal() : -1;

        return typeId;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        int itemType = getItemViewType(position);
        final ListItem listItem = (ListItem) items.get(position);
        final View rowView;

        if (itemType >= 0 && listItem != null)
        {
            // Determine the row view style required based on the item type.
            switch (rowTypes[itemType])
            {
                case HEADER:
                    // Header item.
                    final ListItem.HeaderItem headerItem = (ListItem.HeaderItem) listItem;
                    final HeaderHolder headerHolder;

                    // Because recycling is per view type, a non-null convertView here always came
                    // from a header row, so its tag can be cast to HeaderHolder.
                    if (convertView == null)
                    {
                        rowView = inflater.inflate(R.layout.row_fav_list_header, parent, false);
                        headerHolder = new HeaderHolder(rowView);
                        rowView.setTag(headerHolder);
                    }
                    else
                    {
                        rowView = convertView;
                        headerHolder = (HeaderHolder) convertView.getTag();
                    }

                    headerHolder.headerText.setText(headerItem.getTitle().trim());

                    break;

                case DETAIL:
                    // Detail item.
                    final ListItem.DetailItem detailItem = (ListItem.DetailItem) listItem;
                    final DetailHolder detailHolder;

                    // Same recycling rule as for headers: a reused view already carries a
                    // DetailHolder in its tag.
                    if (convertView == null)
                    {
                        rowView = inflater.inflate(R.layout.row_fav_list_detail, parent, false);
                        detailHolder = new DetailHolder(rowView);
                        rowView.setTag(detailHolder);
                    }
                    else
                    {
                        rowView = convertView;
                        detailHolder = (DetailHolder) rowView.getTag();
                    }

                    detailHolder.descriptionText.setText(detailItem.getName().trim());

                    if (detailItem.isFavorite())
                        detailHolder.favoriteIcon.setImageResource(R.drawable.favorites_on);
                    else
                        detailHolder.favoriteIcon.setImageResource(R.drawable.favorites_off);

                    // Attach an event handler to add or remove a favorite when this row is clicked.
                    rowView.setOnClickListener(new View.OnClickListener()
                    {
                        // Example: with maxFavorites 5 and five favorites counted, tapping a
                        // non-favorite row shows the toast and changes nothing, while tapping a
                        // favorite still removes it, because the limit check is skipped when
                        // detailItem.isFavorite() is true.
                        @Override
                        public void onClick(View view)
                        {
                            // If we are about to add another favorite, check that we will not be exceeding the
                            // maximum number of favorites allowed (if the limit is greater than zero, we'll
                            // assume that a limit is defined).
                            if (!detailItem.isFavorite() && maxFavorites > 0 && favorites.countFavorites() >= maxFavorites)
                            {
                                // We've hit the limit. Display a notification and stop here; we won't process this row's favorite status.
                                String limit = String.valueOf(maxFavorites);

                                Toast.makeText(getHostContext(FavoritesAdapter.this).getApplicationContext(),
                                        getHostContext(FavoritesAdapter.this).getString(R.string.max_allowed_favorites_x_items, limit),
                                        Toast.LENGTH_SHORT).show();

                                return;
                            }

                            // A new item with the flipped flag is built instead of editing
                            // detailItem; addFavorite drops whichever entry has the same id,
                            // appends this one and rebuilds the sections, which moves it between
                            // the Favorites and Available groups.
                            ListItem.DetailItem item = new ListItem.DetailItem();
                            item.setId(detailItem.getId());
                            item.setName(detailItem.getName());
                            item.setFavorite(!detailItem.isFavorite());

                            favorites.addFavorite(item);
                            // Redraws the rows from the rebuilt list; without it the ListView
                            // would keep showing the old order and star icons.
                            notifyDataSetChanged();
                        }
                    });

                    break;

                // A blank spacer row has no data to bind, so a recycled view is returned
                // unchanged.
                case BLANK:
                    // Blank item.
                    if (convertView == null)
                        rowView = inflater.inflate(R.layout.row_fav_list_blank, parent, false);
                    else
                        rowView = convertView;

                    break;

                default:
                    rowView = convertView;
                    break;
            }
        }
        else
            rowView = super.getView(position, convertView, parent);

        return rowView;
    }

    static
    {
        rowTypes = ListItem.RowType.values();
    }

    /**
     * Static accessors that return the adapter's fields; the row click handler reaches the context
     * for the toast through getHostContext.
     */
    public static Context getHostContext(final FavoritesAdapter adapter) {
        return adapter.context;
    }

    public static FavoritesList getFavorites(final FavoritesAdapter adapter) {
        return adapter.favorites;
    }

    public static int getMaxFavorites(final FavoritesAdapter adapter) {
        return adapter.maxFavorites;
    }

    /**
     * Keeps the header TextView in the row's tag so recycled header rows skip findViewById.
     */
    public static class HeaderHolder
    {
        public TextView headerText;

        public HeaderHolder(final View view)
        {
            headerText = (TextView) view.findViewById(R.id.txtHeader);
        }
    }

    /**
     * Keeps the description text and star icon of a detail row so rebinding a recycled row needs
     * no view lookups.
     */
    public static class DetailHolder
    {
        public TextView descriptionText;
        public ImageView favoriteIcon;

        public DetailHolder(final View view)
        {
            descriptionText = (TextView) view.findViewById(R.id.txtDescription);
            favoriteIcon = (ImageView) view.findViewById(R.id.imgFavStar);
        }
    }
}
