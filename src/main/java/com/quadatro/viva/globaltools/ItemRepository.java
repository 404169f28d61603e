/*
 * Subclasses supply the items through loadItems, and every public query starts from getAllItems, a
 * new list holding the loaded items. The filters remove entries from that new list only, so the
 * list returned by loadItems is never changed. Lookups return the first item in loaded order whose
 * title or description equals the argument.
 */
package com.quadatro.viva.globaltools;

import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.ItemGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ItemRepository {
	
	/** Gets the entire list of items available. */
	public abstract ArrayList loadItems();
	
	
	public final ArrayList getAllItems() {
		ArrayList temp = loadItems();
		// A null or empty load result becomes a new empty list, so callers never get null.
		if (!AppUtils.isEmptyList(temp)) {
			return new ArrayList(temp);
		}
		return new ArrayList();
	}

	public ArrayList getItems(boolean selectedOnly) {
		ArrayList temp = getAllItems();
		if (selectedOnly) {
			Iterator iter = temp.iterator();
			while (iter.hasNext()) {
				BaseItem item = (BaseItem) iter.next();
				if (!item.isSelected()) {
					iter.remove();
				}			
			}			
		}
		return temp;
	}

	public ArrayList getUsableItems() {
		ArrayList temp = getAllItems();
		Iterator iter = temp.iterator();
		while (iter.hasNext()) {
			BaseItem item = (BaseItem) iter.next();
			// A selected group is kept only when isOwner is true; any unselected item is dropped.
			if (!item.isSelected() || (item.isGroup() && !((ItemGroup) item).isOwner())) {
				iter.remove();
			}
		}
		return temp;
	}
	
	
	public BaseItem findByName(String name) {
		Iterator iter = getAllItems().iterator();
		while (iter.hasNext()) {
			BaseItem item = (BaseItem) iter.next();
			if (item.getTitle().equals(name)) {
				return item;
			}
		}
		return null;
	}

	
	public BaseItem findById(String id) {
		Iterator iter = getAllItems().iterator();
		while (iter.hasNext()) {
			BaseItem item = (BaseItem) iter.next();
			// The id is matched against getDescription, not against the title.
			if (item.getDescription().equals(id)) {
				return item;
			}
		}
		return null;	
	}
	
}
