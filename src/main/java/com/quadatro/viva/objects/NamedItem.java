/*
 * Simple id and name pair with setters. toString returns the name, or an empty string when the
 * name is null, so it never prints "null".
 */
package com.quadatro.viva.objects;

public class NamedItem {

    public String itemName;
    public long itemId;

    public NamedItem(){}
    public NamedItem(long id, String name) {
        this.itemId = id;
        this.itemName = name;
    }

    public String getItemName() { return itemName; }
    public long getItemId() { return itemId; }

    public void setItemName(String itemName) { this.itemName = itemName; }
    public void setItemId(long itemId) { this.itemId = itemId; }

    @Override
    public String toString() {
        return itemName == null ? "" : itemName;
    }
}
