/*
 * Maps two value kinds to their text tokens, TEXT and UTC-OFFSET.
 */
package app.vcard.param;

public enum ValueType {
	TEXT("TEXT"), UTC_OFFSET("UTC-OFFSET");

	public String value;

	private ValueType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
