/*
 * Keeps the participant rows and regroups them into sections whenever members are added. Each add
 * first strips headers and blanks so only member rows remain. It then drops any existing row with
 * the same id and appends the new rows. Finally rebuildSections moves online members to the front
 * and inserts the headers and the spacer. The entries list is the same object ConferenceAdapter
 * displays, so it is changed in place and never replaced.
 */
package app.call;

import android.content.Context;

import app.call.ListItem.BlankItem;
import app.call.ListItem.DetailItem;
import app.call.ListItem.HeaderItem;
import app.call.ListItem.ItemType;

import com.quadatro.viva.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ParticipantList {

	public ArrayList entries;
	public Context context;

	public ParticipantList(Context context) {
		this.context = context;
		this.entries = new ArrayList();
	}

	/**
	 * Null entries are removed from the caller's own list first; a list that is empty or holds
	 * only nulls leaves entries unchanged.
	 */
	public void addDetails(ArrayList details) {
		// validate details
		if (details == null || details.size() == 0) {
			return;
		}
		int size = removeNulls(details);
		if (size == 0) {
			return;
		}
		// remove non-detail items from entries
		removeNonDetailItems();
		// remove details already in entries
		removeItemsMatching(details);
		// finally add provided details
		entries.addAll(details);
		// reorganize entries and reset any headers
		rebuildSections();
	}

	public void addDetail(DetailItem item) {
		if (item == null) {
			return;
		}
		removeNonDetailItems();
		// Only the first row with the same id is removed before the new row is appended and the
		// sections are rebuilt.
		removeDuplicate(item);
		entries.add(item);
		rebuildSections();
	}

	/**
	 * Leaves entries empty with no headers, which is also what rebuildSections produces for no
	 * members.
	 */
	public void clear() {
		entries.clear();
	}

	/**
	 * Returns the index of the last online row in the leading run of online rows, or -1. For [B
	 * on, C on, A off], index becomes 0 and then 1; at i = 2 index stays 1 and differs from i, so
	 * it returns 1. This is only meaningful after moveOnCallToTop has grouped the online rows
	 * first.
	 */
	public final int indexOfLastOnCall() {
		int index = -1;
		if (entries.size() > 0) {
			for (int i = 0; i < entries.size(); i++) {
				ListItem item = (ListItem) entries.get(i);
				if ((item instanceof DetailItem)) {
					DetailItem di = (DetailItem) item;
					if (di.isOnline()) {
						index = i;
					}
				}
				if (index != i) {
					return index;
				}
			}
		}
		return index;
	}

	public ArrayList getEntries() {
		return entries;
	}

	/**
	 * Moves online members to the front, keeping the relative order of the online rows and of the
	 * rest.
	 */
	public final void moveOnCallToTop() {
		ArrayList tempList = new ArrayList();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			ListItem item = (ListItem) i.next();
			if ((item instanceof DetailItem)) {
				DetailItem ci = (DetailItem) item;
				if (ci.isOnline()) {
					tempList.add(item);
					i.remove();
				}
			}
		}
		entries.addAll(0, tempList);
	}

	/**
	 * Expects entries to hold only member rows, as the add methods ensure. Example: [A off, B on,
	 * C off] becomes [B, A, C] and lastOnCall is 0, which gives [on-call header, B, blank, other
	 * header, A, C]. With only one group there is a single header and no blank.
	 */
	public final void rebuildSections() {
		moveOnCallToTop();
		// get index of last item "on call"
		int lastOnCall = indexOfLastOnCall();
		// initialize detail sublists
		ArrayList onCallListSubset = new ArrayList();
		ArrayList offCallListSubset = new ArrayList();
		// add items
		if (lastOnCall != -1) {
			for (int i = 0; i <= lastOnCall; i++) {
				onCallListSubset.add(((ListItem) entries.get(i)));
			}
		}
		int switchOffCallIndex = lastOnCall + 1;
		if (switchOffCallIndex < entries.size()) {
			for (int i = switchOffCallIndex; i < entries.size(); i++) {
				offCallListSubset.add(((ListItem) entries.get(i)));
			}
		}
		// reset entries
		entries.clear();
		// determine if we have items to work with
		if (onCallListSubset.size() == 0 && offCallListSubset.size() == 0) {
			return;
		} else {
			if (onCallListSubset.size() == 0 || offCallListSubset.size() == 0) {
				if (onCallListSubset.size() > 0) {
					final String headerText = context.getResources().getString(R.string.members_on_call);
					entries.add(HeaderItem.create(headerText, true));
					entries.addAll(onCallListSubset);
				} else {
					final String headerText = context.getResources().getString(R.string.other_members);
					entries.add(HeaderItem.create(headerText, false));
					entries.addAll(offCallListSubset);
				}
			} else {
				final String headerOnText = context.getResources().getString(R.string.members_on_call);
				entries.add(HeaderItem.create(headerOnText, true));
				entries.addAll(onCallListSubset);
				entries.add(BlankItem.create());
				final String headerOffText = context.getResources().getString(R.string.other_members);
				entries.add(HeaderItem.create(headerOffText, false));
				entries.addAll(offCallListSubset);
			}
		}
	}

	public final void removeNonDetailItems() {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			ListItem item = (ListItem) i.next();
			if (item.getType() != ItemType.DETAIL) {
				i.remove();
			}
		}
	}

	public final void removeDuplicate(DetailItem item) {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			ListItem li = (ListItem) i.next();
			if (li instanceof DetailItem) {
				DetailItem di = (DetailItem) li;
				if (di.getId() == item.getId()) {
					i.remove();
					break;
				}
			}
		}
	}

	/**
	 * Each given detail removes at most one entry with its id, since a matched detail leaves the
	 * queue; the scan stops once every detail has matched.
	 */
	public final void removeItemsMatching(ArrayList details) {
		if (details == null || details.size() == 0) {
			return;
		}
		ArrayList queue = new ArrayList(details);
		for (Iterator i = entries.iterator(); i.hasNext()
				&& queue.size() > 0;) {
			ListItem item = (ListItem) i.next();
			if (!(item instanceof DetailItem))
				continue;
			DetailItem di = (DetailItem) item;
			for (Iterator j = queue.iterator(); j.hasNext();) {
				DetailItem value = (DetailItem) j.next();
				if (di.getId() == value.getId()) {
					i.remove();
					j.remove();
					break;
				}
			}
		}
	}

	/**
	 * Works on the list passed in, not on the field of the same name, and returns that list's size
	 * after removal.
	 */
	public final int removeNulls(ArrayList entries) {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			Object o = i.next();
			if (o == null) {
				i.remove();
			}
		}
		return entries.size();
	}

}
