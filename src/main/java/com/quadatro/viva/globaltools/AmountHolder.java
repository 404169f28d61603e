package com.quadatro.viva.globaltools;

/**
 * A DecimalSetting under the name the payment screens use.
 */
public class AmountHolder extends DecimalSetting {

	/**
	 * The value as it was stored, for display.
	 */
	public String getDisplayValue() {
		return getValueAsString();
	}
}
