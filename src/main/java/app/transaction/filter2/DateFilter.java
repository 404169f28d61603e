/*
 * Defines the date ranges a filter can select. Each constant pairs a numeric code, 0 to 11 in
 * declaration order, with a string resource id. fromCode maps a stored code back to a constant,
 * and getLabel turns the resource id into display text through an Android Context.
 */
package app.transaction.filter2;

import android.content.Context;

import app.cache.MerchantStrings;

public enum DateFilter {
	TODAY(0, MerchantStrings.tlpmerchant_trans_date_today),
	YESTERDAY(1, MerchantStrings.tlpmerchant_trans_date_yesterday),
	THIS_WEEK(2, MerchantStrings.tlpmerchant_trans_date_this_week),
	LAST_WEEK(3, MerchantStrings.tlpmerchant_trans_date_last_week),
	THIS_MONTH(4, MerchantStrings.tlpmerchant_trans_date_this_month),
	MONTH_AGO(5, MerchantStrings.tlpmerchant_trans_date_this_month_ago),
	LAST_MONTH(6, MerchantStrings.tlpmerchant_trans_date_this_last_month),
	THIS_YEAR(7, MerchantStrings.tlpmerchant_trans_date_this_year),
	YEAR_AGO(8, MerchantStrings.tlpmerchant_trans_date_year_ago),
	LAST_YEAR(9, MerchantStrings.tlpmerchant_trans_date_last_year),
	FROM_BEGINING(10, MerchantStrings.tlpmerchant_from_begining),

	CUSTOM(11, MerchantStrings.tlpmerchant_trans_date_custom),
	;


	public int code;
	public int labelRes;

	DateFilter(int code, int labelRes) {
		this.code = code;
		this.labelRes = labelRes;
	}
	/**
	 * Returns a new array holding all twelve constants in declaration order, the same order
	 * values() gives.
	 */
	public static DateFilter[] allValues(){
		return  new DateFilter[]{
				TODAY,
				YESTERDAY,
				THIS_WEEK,
				LAST_WEEK,
				THIS_MONTH,
				MONTH_AGO,
				LAST_MONTH,
				THIS_YEAR,
				YEAR_AGO,
				LAST_YEAR,
				FROM_BEGINING,

				CUSTOM,
		};
	}

	/**
	 * Linear search over the constants; a code with no match, such as 12, returns null, so callers
	 * must handle that case.
	 */
	public static DateFilter fromCode(int code) {
		for (DateFilter filter : values()) {
			if (filter.getCode() == code) {
				return filter;
			}
		}
		return null;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Context.getString resolves labelRes from the app resources and throws
	 * Resources.NotFoundException for an id it does not know.
	 */
	public String getLabel(Context context) {
		return context.getString(labelRes);
	}
}
