/*
 * Lists phone type tokens, each pairing an upper-case text value with a readable label, both final
 * and available as fields and through getters.
 */
package app.vcard.param;

public enum PhoneType {
	// Default values
	HOME("HOME", "Home"), WORK("WORK", "Work"), OTHER("OTHER", "Other"), 
	VOICE("VOICE", "Voice"), FAX("FAX", "Fax"), CELL("CELL", "Cell"), 
	PAGER("PAGER", "Pager"), BBS("BBS", "BBS"), MODEM("MODEM", "Modem"), 
	CAR("CAR", "Car"), ISDN("ISDN", "ISDN"), VIDEO("VIDEO", "Video"), 
	/**
	 * A label need not match its value: MSG is shown as Message Service and PREF as Preferred.
	 */
	MSG("MSG", "Message Service"), PREF("PREF", "Preferred"), 
	NON_STANDARD("NON_STANDARD", "Non-Standard");

	public final String value;
	public final String label; 

	private PhoneType(final String value, final String label) {
		this.value = value;
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public String getValue() {
		return this.value;
	}
}
