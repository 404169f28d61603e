/*
 * Plain list item carrying a title, subtitle, description, count, an IntValue code and a selection
 * flag. ItemGroup extends it, and isGroup tells the two apart by exact runtime class.
 */
package com.quadatro.viva.objects;

public class BaseItem {

    public String title;
    public String subtitle;
    public int count;
    public String description;
    /**
     * Held by reference, so every item given the same IntValue sees changes to its value.
     */
    public IntValue code;
    public boolean selected;

    public BaseItem(String title, String subtitle, String description, int count, IntValue code, boolean selected) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.count = count;
        this.code = code;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Compares exact classes, so only a direct ItemGroup counts; an instance of a subclass of
     * ItemGroup would report false.
     */
    public boolean isGroup() {
        return this.getClass() == ItemGroup.class;
    }

    public boolean isSelected() {
        return selected;
    }

}
