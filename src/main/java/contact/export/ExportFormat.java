/*
 * Pairs each export format with an integer code and a separator string; NONE uses -1 and an empty
 * separator.
 */
package contact.export;

public enum ExportFormat {

	MIME_DIR(75, " "),
	MS_OUTLOOK(72, " "),
	MAC_ADDRESS_BOOK(76, "  "),
	NONE(-1, ""),;

	public int getCode() {
		return code;
	}

	public String separator;
	public int code;

	public String getSeparator() {
		return separator;
	}

	ExportFormat(int code, String separator) {
		this.code = code;
		this.separator = separator;
	}

}
