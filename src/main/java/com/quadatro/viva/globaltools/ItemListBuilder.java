/*
 * Builds one item list from eight nested sources, each of which fills a static list once, on class
 * initialization, from one or more catalog classes. After loading, each source runs groupEntries,
 * which finds runs of adjacent entries sharing an owner and links each run's members to shared
 * children and siblings lists. It then runs markPreferred, which uses those links to pick one
 * owner entry per run. Grouping must come first, because marking reads the lists that grouping
 * sets. loadItems concatenates the source lists in a fixed order.
 */
package com.quadatro.viva.globaltools;

import android.text.TextUtils;

import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.objects.BaseItem;
import com.quadatro.viva.objects.ItemGroup;

import emoji.EmojiCatalog;
import emoji.EmojiCatalog2;
import emoji.EmojiCatalog3;
import emoji.EmojiCatalog4;
import emoji.EmojiCatalog5;
import emoji.EmojiCatalog6;
import emoji.EmojiData;
import emoji.EmojiList;
import emoji.EmojiRegistry;
import emoji.EmojiRegistry2;
import emoji.Emojis;
import emoji.FlagRegistry;
import emoji.SportsEmojis;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemListBuilder extends ItemRepository {
	public static ItemListBuilder instance = null;

	public static ItemListBuilder getInstance() {
		if (instance == null) {
			instance = new ItemListBuilder();
		}
		return instance;
	}

	@Override
	public ArrayList loadItems() {
		// Calling each source's getItems triggers its static loading on first use, so the first
		// call does all catalog loading. The returned list is new, but its elements are the
		// objects the sources hold.
		ArrayList items = new ArrayList();
		items.addAll(CoreSource.getItems());
		items.addAll(BasicSource.getItems());
		items.addAll(DetailSource.getItems());
		items.addAll(AlphaSource.getItems());
		items.addAll(HeaderSource.getItems());
		items.addAll(EventSource.getItems());
		items.addAll(GroupSource.getItems());
		items.addAll(CategorySource.getItems());
		return items;
	}

	/**
	 * getItems and loadItems return the static list itself, so a caller's changes are seen by
	 * every later reader.
	 */
	public final static class CoreSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static CoreSource sharedInstance = null;

		static {
			// markItems reads the children and siblings set during groupItems, so this order must
			// be kept.
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			// Catalogs are appended in this order, and grouping only joins adjacent entries, so
			// reordering can change which entries form a run.
			items.addAll(EmojiData.getEmojis());
			items.addAll(EmojiCatalog4.getEmojis());
			items.addAll(Emojis.getEmojis());
			items.addAll(EmojiRegistry.getEmojis());
			items.addAll(EmojiRegistry2.getEmojis());
			items.addAll(EmojiCatalog5.getEmojis());
		}

		public static CoreSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new CoreSource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class BasicSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();

		public static BasicSource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			items.addAll(EmojiCatalog.getEmojis());

		}

		public static BasicSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new BasicSource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class DetailSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static DetailSource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			items.addAll(EmojiCatalog2.getEmojis());

		}

		public static DetailSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new DetailSource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class AlphaSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static AlphaSource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		public static void loadEntries() {
			items.addAll(SportsEmojis.getItems());
		}

		public static AlphaSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new AlphaSource();
			}
			return sharedInstance;
		}

		public static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		public static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class HeaderSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static HeaderSource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			items.addAll(EmojiCatalog6.getItems());

		}

		public static HeaderSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new HeaderSource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class EventSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static EventSource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			items.addAll(EmojiCatalog3.getEmojis());
		}

		public static EventSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new EventSource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class GroupSource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static GroupSource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			items.addAll(EmojiList.getEmojis());
		}

		public static GroupSource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new GroupSource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public final static class CategorySource extends ItemRepository {
		public final static ArrayList items = new ArrayList<>();
		public static CategorySource sharedInstance = null;

		static {
			loadEntries();
			groupItems();
			markItems();
		}

		public static ArrayList getItems() {
			return items;
		}

		private static void loadEntries() {
			items.addAll(FlagRegistry.getFlags());
		}

		public static CategorySource getInstance() {
			if (sharedInstance == null) {
				sharedInstance = new CategorySource();
			}
			return sharedInstance;
		}

		private static void groupItems() {
			ItemListBuilder.groupEntries(items);
		}

		private static void markItems() {
			ItemListBuilder.markPreferred(items);
		}

		@Override
		public ArrayList loadItems() {
			return items;
		}
	}

	public static void groupEntries(ArrayList entries) {
		groupAdjacentEntries(entries);
	}

	/**
	 * Scans once, tracking the open run's owner name and length. A matching owner extends the run;
	 * any other entry closes it through mergeEntryGroup. Example: title/owner pairs A/A, x/A, y/A,
	 * D/D, then a non-group item, give merges at (0, 3) and (3, 1).
	 */
	public static void groupAdjacentEntries(ArrayList entries) {
		String currentOwnerName = "";
		int currentGroupCount = 0;

		for (int index = 0; index < entries.size(); index++) {
			ItemGroup group = ItemGroup.asGroup((BaseItem) entries
					.get(index));

			if (!TextUtils.isEmpty(currentOwnerName)) {
				if (group != null
						&& currentOwnerName.equals(group
						.getOwnerName())) {
					currentGroupCount++;
					// Skipping the start check means a matching entry extends the run instead of
					// opening a new one.
					continue;
				}
				mergeEntryGroup(entries,
						index - currentGroupCount, currentGroupCount);
				// There is no continue here, so the entry that closed the run is checked below as
				// the start of the next run.
				currentOwnerName = "";
				currentGroupCount = 0;
			}

			// An entry whose title is its owner's name starts a new group
			if (group != null
					&& group.getTitle().equals(
					group.getOwnerName())) {
				currentOwnerName = group.getOwnerName();
				currentGroupCount = 1;
			}
		}

		// A run still open at the end reaches the last entry, so its start is the list size minus
		// its length.
		if (currentGroupCount > 0) {
			mergeEntryGroup(entries, entries.size() - currentGroupCount,
					currentGroupCount);
		}
	}

	public static void markPreferred(ArrayList entries) {
		selectPreferredEntries(entries);
	}

	/**
	 * For each group from an owner, this works on the run's selected members (children) or, if
	 * none were selected, all members (siblings). It first selects the member whose title equals
	 * the session's alias for the group's title. Failing that it keeps a member already marked as
	 * owner, and failing both it selects the first member.
	 */
	public static void selectPreferredEntries(ArrayList entries) {
		if (AppUtils.isEmptyList(entries)) {
			return;
		}
		for (Object o : entries) {
			ItemGroup group = ItemGroup.asGroup((BaseItem) o);

			if (group == null) {
				continue;
			}

			if (!group.isFromOwner()) {
				continue;
			}
			ArrayList siblings = group.getChildren();

			if (AppUtils.isEmptyList(siblings)) {
				siblings = group.getSiblings();
				if (AppUtils.isEmptyList(siblings)) {
					continue;
				}
			}

			boolean wasSelected = false;
			// Runs during a source's static initialization, since markItems is called from there.
			String identifier = UserSession.getSession(
					QuadatroApplication.getInstance()).resolveAlias(
					group.getTitle());

			if (!TextUtils.isEmpty(identifier)) {
				for (Object object : siblings) {
					// The cast relies on mergeEntryGroup adding only ItemGroup objects to these
					// lists.
					ItemGroup sibling = (ItemGroup) object;
					if (sibling.getTitle().equals(identifier)) {
						wasSelected = true;
						sibling.selectAsOwner();
						break;
					}
				}
			}

			// An existing owner is kept, so an earlier choice survives when the alias matches
			// nothing.
			if (!wasSelected) {
				for (Object object : siblings) {
					ItemGroup sibling = (ItemGroup) object;
					if (sibling.isOwner()) {
						wasSelected = true;
						break;
					}
				}
			}

			if (!wasSelected) {
				ItemGroup first = (ItemGroup) siblings.get(0);
				first.selectAsOwner();
			}
		}

	}

	/**
	 * Gathers the ItemGroup entries among count entries from startIndex, skipping other items.
	 * Each of them gets the same two lists: the selected ones as children and all of them as
	 * siblings. A start of -1 or a count of 0 links nothing.
	 */
	public static void mergeEntryGroup(ArrayList entries, int startIndex, int count) {

		ArrayList selectedGroups = new ArrayList();
		ArrayList groups = new ArrayList();

		if (startIndex == -1) {
			return;
		}

		for (int curIndex = startIndex; curIndex < startIndex + count; curIndex++) {
			ItemGroup entry = ItemGroup.asGroup((BaseItem) entries
					.get(curIndex));
			if (entry != null) {
				if (entry.isSelected()) {
					selectedGroups.add(entry);
				}
				groups.add(entry);
			}
		}
		Iterator iter = groups.iterator();

		while (iter.hasNext()) {
			ItemGroup group = (ItemGroup) iter.next();
			group.setChildren(selectedGroups);
			group.setSiblings(groups);
		}

	}
}
