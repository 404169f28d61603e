package com.quadatro.viva.activities.services;

import android.content.Context;

import com.quadatro.viva.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds detail items plus the header and blank rows added by rebuildSections. Every mutating call
 * strips headers and blanks, changes the details, then rebuilds.
 */
public class FavoritesList
{
    public ArrayList items;
    public Context context;

    /// <summary>
    /// Initializes a new instance of the <see cref="FavoritesList"/> class.
    /// </summary>
    public FavoritesList(Context applicationContext)
    {
        context = applicationContext;
        items = new ArrayList();
    }

    /// <summary>
    ///     Adds this item to the list of favorites and rebuilds the sub-lists.
    /// </summary>
    public void addFavorite(ListItem.DetailItem detailItem)
    {
        // Headers and blanks must be stripped before rebuilding. Otherwise they would stay among
        // the non-favorites and a second set would be added. removeFavorite drops only the first
        // item with this id.
        if (detailItem == null)
            return;

        // Remove any existing headers and blanks. We will re-add after the new favorite is applied.
        removeHeadersAndBlanks();

        // Remove the favorite if it already exists in the list.
        removeFavorite(detailItem);

        // Add this item to the items collection.
        items.add(detailItem);

        // Refresh all sections, re-ordering items as necessary.
        rebuildSections();
    }

    /**
     * Merges several items using the same steps as addFavorite. Null entries are removed from the
     * caller's own list, and its remaining items are added here.
     */
    public void addFavorites(ArrayList detailItems)
    {
        int validConditionCount = 0;

        if (detailItems == null || detailItems.size() == 0)
            return;

        // Counts the non-null items left; zero leaves this list untouched.
        validConditionCount = removeNulls(detailItems);

        if (validConditionCount == 0)
            return;

        // Remove any existing headers and blanks. We will re-add after the new favorite is applied.
        removeHeadersAndBlanks();

        // Remove the items if they already exist in the list.
        removeMatching(detailItems);

        // Add the items to the items collection.
        items.addAll(detailItems);

        // Refresh all sections, re-ordering items as necessary.
        rebuildSections();
    }

    /**
     * Headers and blanks are skipped; only detail items flagged as favorites count. The adapter
     * checks this count against its limit.
     */
    public int countFavorites()
    {
        int count = 0;

        final Iterator<ListItem> iter = items.iterator();

        while (iter.hasNext())
        {
            final ListItem listItem = iter.next();

            if (listItem instanceof ListItem.DetailItem)
            {
                if (((ListItem.DetailItem) listItem).isFavorite())
                    count++;
            }
        }

        return count;
    }

    /**
     * Gets the ids of the items that are flagged as favorites.
     *
     * @return An ArrayList containing the favorite ids as strings.
     */
    public ArrayList getFavoriteIds()
    {
        // Ids are returned as decimal strings, in list order.
        final ArrayList result = new ArrayList();

        if (items.size() > 0)
        {
            final Iterator<ListItem> iter = items.iterator();

            while (iter.hasNext())
            {
                final ListItem item = iter.next();

                if (item instanceof ListItem.DetailItem)
                {
                    final ListItem.DetailItem detailItem = (ListItem.DetailItem) item;

                    if (detailItem.isFavorite())
                        result.add(String.valueOf(detailItem.getId()));
                }
            }
        }

        return result;
    }

    /// <summary>
    ///     Returns the index of the last favorite in the leading run of favorites, or -1 if the list does not start with one.
    /// </summary>
    public final int lastFavoriteIndex()
    {
        // For [fav, fav, other] this returns 1; for [other, fav] it returns -1, since the scan
        // stops at the first non-favorite. After moveFavoritesFirst it equals the favorite count
        // minus one.
        int index = -1;

        if (items.size() > 0)
        {
            int i = 0;

            while (i < items.size())
            {
                final ListItem listItem = (ListItem) items.get(i);

                if (listItem instanceof ListItem.DetailItem)
                {
                    if (((ListItem.DetailItem) listItem).isFavorite())
                        index = i;
                }

                // The scan stops at the first row that is not a favorite, header rows included.
                if (index != i)
                    break;

                i++;
            }
        }

        return index;
    }

    /**
     * Gets a list of all items in this favorites list.
     *
     * @return An ArrayList containing the items.
     */
    public ArrayList getItems()
    {
        return items;
    }

    /**
     * Moves favorites to the front, keeping their relative order and the order of the rest: [A,
     * fav B, C, fav D] becomes [B, D, A, C].
     */
    public final void moveFavoritesFirst()
    {
        final ArrayList favoriteItems = new ArrayList();

        final Iterator<ListItem> iter = items.iterator();

        while(iter.hasNext())
        {
            final ListItem item = iter.next();

            if (item instanceof ListItem.DetailItem)
            {
                if (((ListItem.DetailItem) item).isFavorite())
                {
                    favoriteItems.add(item);
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the scan.
                    iter.remove();
                }
            }
        }

        items.addAll(0, favoriteItems);
    }

    /**
     * Expects detail items only. With 2 favorites and 3 others the result is Favorites header, 2
     * items, blank, Available header, 3 items: 8 rows. With one side empty, only the other header
     * and its items are added.
     */
    public final void rebuildSections()
    {
        // Reorders the items so that those that are flagged as favorites are placed at the top of the collection.
        moveFavoritesFirst();

        // Get the index of the last item that is flagged as a favorite.
        int lastFavoriteIndex = lastFavoriteIndex();

        final ArrayList favorites = new ArrayList();
        final ArrayList available = new ArrayList();

        // Populate the Favorites container.
        if (lastFavoriteIndex != -1)
        {
            for (int i = 0; i <= lastFavoriteIndex; i++)
                favorites.add(items.get(i));
        }

        // Populate the Available container.
        if (lastFavoriteIndex + 1 < items.size())
        {
            for (int i = lastFavoriteIndex + 1; i < items.size(); i++)
                available.add(items.get(i));
        }

        // Re-label and rebuild the items collection, depending on how many items reside in each container.
        items.clear();

        // An empty list gets no headers at all.
        if (favorites.size() == 0 && available.size() == 0)
            return;

        if (favorites.size() != 0 && available.size() != 0)
        {
            // Scenario 1 - both sections will be visible, separated by a delimiter.
            final String favoritesHeader = context.getResources().getString(R.string.favorites);

            items.add(ListItem.HeaderItem.create(favoritesHeader));
            items.addAll(favorites);
            items.add(ListItem.BlankItem.create());

            final String availableHeader = context.getResources().getString(R.string.available);

            items.add(ListItem.HeaderItem.create(availableHeader));
            items.addAll(available);
        }
        else if (favorites.size() > 0)
        {
            // Scenario 2 - only a Favorites section will be shown.
            final String favoritesHeader = context.getResources().getString(R.string.favorites);

            items.add(ListItem.HeaderItem.create(favoritesHeader));
            items.addAll(favorites);
        }
        else
        {
            // Scenario 3 - only an Available section will be shown.
            final String availableHeader = context.getResources().getString(R.string.available);

            items.add(ListItem.HeaderItem.create(availableHeader));
            items.addAll(available);
        }
    }

    /**
     * Removes every row whose type is not DETAIL. A null entry would throw here; addFavorites
     * strips nulls before adding.
     */
    public final void removeHeadersAndBlanks()
    {
        final Iterator<ListItem> iter = items.iterator();

        while (iter.hasNext())
        {
            final ListItem listItem = iter.next();

            if (!(listItem.getType() == ListItem.RowType.DETAIL))
                iter.remove();
        }
    }

    /**
     * Matches by id alone, ignoring name and flag, and removes at most the first match.
     */
    public final void removeFavorite(final ListItem.DetailItem item)
    {
        final Iterator<ListItem> iter = items.iterator();

        while (iter.hasNext())
        {
            final ListItem listItem = iter.next();

            if (listItem instanceof ListItem.DetailItem)
            {
                if (((ListItem.DetailItem) listItem).getId() == item.getId())
                {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Each incoming item removes at most one existing detail item with the same id. A copy is
     * consumed, so the caller's list keeps its entries. The scan ends once every incoming item has
     * matched.
     */
    public final void removeMatching(final ArrayList list)
    {
        if (list == null || list.size() == 0)
            return;

        final ArrayList listCopy = new ArrayList(list);

        final Iterator<ListItem> firstIter = items.iterator();

        while (firstIter.hasNext() && listCopy.size() > 0)
        {
            final ListItem listItem = firstIter.next();

            if (listItem instanceof ListItem.DetailItem)
            {
                final Iterator<ListItem.DetailItem> secondIter = listCopy.iterator();

                while (secondIter.hasNext())
                {
                    ListItem.DetailItem condition = secondIter.next();

                    if (((ListItem.DetailItem) listItem).getId() == condition.getId())
                    {
                        firstIter.remove();
                        secondIter.remove();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Changes the given list in place and returns its new size.
     */
    public final int removeNulls(final ArrayList list)
    {
        final Iterator secondIter = list.iterator();

        while (secondIter.hasNext())
        {
            final Object condition = secondIter.next();

            if (condition == null)
                secondIter.remove();
        }

        return list.size();
    }
}
