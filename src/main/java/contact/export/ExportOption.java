package contact.export;

public enum ExportOption {

	// el código es el valor ASCII de una letra: 'K', 'H', 'L'
	MIME_DIR(75, " "),
	MS_OUTLOOK(72, " "),
	/**
	 * The separator here is two spaces, unlike the single space of the others.
	 */
	MAC_ADDRESS_BOOK(76, "  "),
	/**
	 * NONE is the entry with no letter code, marked by -1 and an empty separator.
	 */
	NONE(-1, "");

	public String separator;
	public int code;

	public String getSeparator() {
		return separator;
	}

	public int getCode() {
		return code;
	}

	ExportOption(int code, String separator) {
		this.code = code;
		this.separator = separator;
	}

}
