/*
 * Group entry among BaseItems that carries child and sibling lists and an owner flag. Among
 * siblings, selectAsOwner makes this group the owner and clears the flag on the others.
 */
package com.quadatro.viva.objects;

import com.quadatro.viva.globaltools.AppUtils;

import java.util.ArrayList;

public class ItemGroup extends BaseItem {

    public ArrayList children;
    public final String ownerName;
    public ArrayList siblings;
    public boolean owner;

    /**
     * owner must be non-null, since equals is called on it. The flag starts true only when owner
     * equals this group's title.
     */
    public ItemGroup(String title, String subtitle, String description, int count, IntValue code, String owner, boolean selected) {
        super(title, subtitle, description, count, code, selected);
        this.ownerName = owner;
        this.owner = owner.equals(title);
    }

    public static ItemGroup asGroup(BaseItem item) {
        if (item != null && item.isGroup()) return (ItemGroup) item;
        return null;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public ArrayList getChildren() {
        return children;
    }

    public ArrayList getSiblings() {
        return siblings;
    }

    public boolean isOwner() {
        return owner;
    }

    /**
     * Compares against the name given at construction, so its result does not follow later changes
     * to the owner flag made by selectAsOwner.
     */
    public boolean isFromOwner() {
        return title.equals(ownerName);
    }

    public void selectAsOwner() {
        owner = true;

        if (AppUtils.isEmptyList(siblings)) return;

        // Every sibling must be an ItemGroup or the cast fails. Siblings sharing this title,
        // including this group if it is listed, keep their flag.
        for (Object object : siblings) {
            ItemGroup group = (ItemGroup)object;
            if (!group.getTitle().equals(title)) {
                group.owner = false;
            }
        }
    }

    public void setChildren(ArrayList children) {
        this.children = children;
    }

    public void setSiblings(ArrayList siblings) {
        this.siblings = siblings;
    }

}
