/*
 * Defines the three kinds of rows in the favorites list, each tagged at construction with a fixed
 * RowType that FavoritesAdapter uses, by ordinal, as its view type. Header rows carry a title,
 * blank rows carry nothing, and detail rows carry an id, a name and a favorite flag.
 */
package com.quadatro.viva.activities.services;

public abstract class ListItem
{
    public ListItem.RowType type;

    public ListItem(ListItem.RowType typeof)
    {
        type = typeof;
    }

    public ListItem.RowType getType()
    {
        return type;
    }

    /**
     * Declaration order sets the ordinals 0, 1 and 2 that FavoritesAdapter returns as view type
     * ids, so reordering these constants changes those ids.
     */
    public enum RowType
    {
        HEADER,
        DETAIL,
        BLANK;

        private RowType()
        {}

        /**
         * Returns a fresh array in the same order as values().
         */
        public static RowType[] getAll()
        {
            return new RowType[] { HEADER, DETAIL, BLANK };
        }
    }

    public static class HeaderItem extends ListItem
    {
        public String title;

        public HeaderItem(String titleText)
        {
            super(ListItem.RowType.HEADER);
            title = titleText;
        }

        public static ListItem.HeaderItem create(String headerText)
        {
            return new ListItem.HeaderItem(headerText);
        }

        public String getTitle()
        {
            return title;
        }
    }

    public static class DetailItem extends ListItem
    {
        public String name;
        public boolean favorite;
        /**
         * FavoritesList matches detail items by this id alone, so two items with equal ids count
         * as the same entry.
         */
        public long id;

        /**
         * Starts with id 0, no name and not a favorite; the adapter's click handler fills these in
         * through the setters.
         */
        public DetailItem()
        {
            this(0, null, false);
        }

        public DetailItem(long itemId, String itemName, boolean selected)
        {
            super(ListItem.RowType.DETAIL);

            id = itemId;
            name = itemName;
            favorite = selected;
        }

        public String getName()
        {
            return name;
        }

        public long getId() {
            return id;
        }

        public boolean isFavorite()
        {
            return favorite;
        }

        public void setName(String value) {
            name = value;
        }

        public void setFavorite(boolean value) {
            favorite = value;
        }

        public void setId(long value) {
            id = value;
        }
    }

    public static class BlankItem extends ListItem
    {
        public BlankItem()
        {
            super(ListItem.RowType.BLANK);
        }

        public static ListItem.BlankItem create()
        {
            return new ListItem.BlankItem();
        }
    }
}
