/*
 * Models the rows of the participant list. A common base holds an ItemType, and the subclasses are
 * blank spacers, section headers with a title and an on-call flag, and member details with an id,
 * text and online flag.
 */
package app.call;

public abstract class ListItem {

	public ItemType type;

	public ItemType getType() {
		return type;
	}

	/**
	 * The declared order matters, because ConferenceAdapter uses each constant's ordinal as its
	 * view type; allTypes returns the constants in the same order.
	 */
	public enum ItemType {
		HEADER, DETAIL, BLANK;

		public static ItemType[] allTypes() {
			return new ItemType[] { HEADER, DETAIL, BLANK };
		}
	}

	public ListItem(ItemType type) {
		this.type = type;
	}

	public static class BlankItem extends ListItem {

		public static BlankItem create() {
			return new BlankItem();
		}

		public BlankItem() {
			super(ItemType.BLANK);
		}
	}

	public static class DetailItem extends ListItem {

		/**
		 * Member identity that ParticipantList uses to find duplicates.
		 */
		public long id;
		public String text;
		public boolean online;

		public DetailItem(long id, String text, boolean online) {
			super(ItemType.DETAIL);
			this.id = id;
			this.text = text;
			this.online = online;
		}

		public String getText() {
			return text;
		}

		public long getId() {
			return id;
		}
		
		public boolean isOnline() {
			return online;
		}

	}

	public static class HeaderItem extends ListItem {

		public String title;
		public boolean onCall;

		public static HeaderItem create(String title, boolean onCall) {
			return new HeaderItem(title, onCall);
		}

		public HeaderItem(String title, boolean onCall) {
			super(ItemType.HEADER);
			this.title = title;
			this.onCall = onCall;
		}

		public String getTitle() {
			return title;
		}
		
		public boolean isOnCall() {
			return onCall;
		}
	}
}
