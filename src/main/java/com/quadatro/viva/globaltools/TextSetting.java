package com.quadatro.viva.globaltools;

public class TextSetting extends ValueHolder{

	/**
	 * Subclase de ValueHolder
	 * Clase simple para guardar Strings
	 */

	public TextSetting() {
		// The default is empty text.
		value = "";
	}

	/**
	 * Método para recibir el String que está guardado en esta instancia.
	 * @return String.
	 */
	public String getText(){
		try {
			// A null value throws here, and the catch turns it into "".
			return value.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The value is the text.
	 */
	@Override
	public String getValue() {
		return getText();
	}

	/**
	 * Método para guardar un String en esta instancia.
	 * @param val
	 */
	public void setText(String val){
		super.setValue(val);
	}

}
