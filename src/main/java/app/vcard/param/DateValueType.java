/*
 * Maps the two date value kinds to their text forms, DATE and DATE-TIME.
 */
package app.vcard.param;

public enum DateValueType {
	DATE("DATE"),
	DATE_TIME("DATE-TIME");

	public String value;

	private DateValueType(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
