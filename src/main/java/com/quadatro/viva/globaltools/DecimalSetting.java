package com.quadatro.viva.globaltools;

/**
 * 
 * Subclase de ValueHolder
 * Clase simple para guardar datos double
 * 
 *
 */

public class DecimalSetting extends ValueHolder {

	public DecimalSetting() {
		// The default is the text "0.00", so getDecimal returns 0.0 until a value is set.
		value = "0.00";
	}

	/**
	 * Método para recibir el número double que está guardado en esta instancia.
	 * @return double
	 */
	public double getDecimal(){
		try {
			// A null or non-numeric stored value yields 0.
			return Double.parseDouble(value.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The value is the stored number.
	 */
	@Override
	public Double getValue() {
		return getDecimal();
	}

	/**
	 * Método para guardar un número double en esta instancia.
	 * @param val Número double que se desea guardar.
	 */
	public void setDecimal(double val){
		// The value is stored through string concatenation. For example, 1e7 is stored as "1.0E7",
		// which parses back to the same double.
		super.setValue(val+"");
	}

	
}
