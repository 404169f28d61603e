/*
 * Fixed integer ids for string resources, held as compile-time constants. They fall into groups by
 * name prefix: forty ccp_ entries, four lottie_ entries, and the single template, keep_ccp and
 * zxing_beep entries.
 */
package app.cache;

public abstract class StringIds {

	public static final int a_new_lang_template = 2131886080;

	/**
	 * The forty ccp_ values run consecutively, rising by one per entry, in the same alphabetical
	 * order as their names up to ccp_vietnamese.
	 */
	public static final int ccp_afrikaans = 2131886083;

	public static final int ccp_arabic = 2131886084;

	public static final int ccp_basque = 2131886085;

	public static final int ccp_bengali = 2131886086;

	public static final int ccp_chinese_simplified = 2131886087;

	public static final int ccp_chinese_traditional = 2131886088;

	public static final int ccp_czech = 2131886089;

	public static final int ccp_danish = 2131886090;

	public static final int ccp_dutch = 2131886091;

	public static final int ccp_english = 2131886092;

	public static final int ccp_farsi = 2131886093;

	public static final int ccp_french = 2131886094;

	public static final int ccp_german = 2131886095;

	public static final int ccp_greek = 2131886096;

	public static final int ccp_gujarati = 2131886097;

	public static final int ccp_hebrew = 2131886098;

	public static final int ccp_hindi = 2131886099;

	public static final int ccp_hungarian = 2131886100;

	public static final int ccp_indonesia = 2131886101;

	public static final int ccp_italian = 2131886102;

	public static final int ccp_japanese = 2131886103;

	public static final int ccp_kazakh = 2131886104;

	public static final int ccp_korean = 2131886105;

	public static final int ccp_marathi = 2131886106;

	public static final int ccp_polish = 2131886107;

	public static final int ccp_portuguese = 2131886108;

	public static final int ccp_punjabi = 2131886109;

	public static final int ccp_russian = 2131886110;

	public static final int ccp_serbian = 2131886111;

	public static final int ccp_slovak = 2131886112;

	public static final int ccp_slovenian = 2131886113;

	public static final int ccp_spanish = 2131886114;

	public static final int ccp_swedish = 2131886115;

	public static final int ccp_tagalog = 2131886116;

	public static final int ccp_thai = 2131886117;

	public static final int ccp_turkish = 2131886118;

	public static final int ccp_ukrainian = 2131886119;

	public static final int ccp_urdu = 2131886120;

	public static final int ccp_uzbek = 2131886121;

	public static final int ccp_vietnamese = 2131886122;

	/**
	 * Lies outside the ccp_ run, with a gap after the ccp_vietnamese value.
	 */
	public static final int keep_ccp = 2131886127;

	/**
	 * The four lottie_ values are also consecutive, one apart.
	 */
	public static final int lottie_check_okay_done = 2131886130;

	public static final int lottie_done = 2131886131;

	public static final int lottie_done_sign = 2131886132;

	public static final int lottie_transferred = 2131886133;

	public static final int zxing_beep = 2131886142;

}
