/*
 * Lists email type tokens, each with a text value and a readable label; only the value has a
 * getter here.
 */
package app.vcard.param;

public enum EmailType {
	// Default values
	HOME("HOME", "Home"), WORK("WORK", "Work"), MOBILE("MOBILE", "Mobile"), PREF(
			"PREF", "Preferred"), NON_STANDARD("NON_STANDARD", "Non-Standard");

	public String value;
	public String label;

	private EmailType(final String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return this.value;
	}
}
