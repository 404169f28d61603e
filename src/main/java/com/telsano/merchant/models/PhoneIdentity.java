/*
 * Holds an identity value and a type id that starts at 2 on every new instance until setTypeId
 * changes it; the accessors only read or assign the fields.
 */
package com.telsano.merchant.models;

public class PhoneIdentity {
	
	private int TypeId = 2;

	private String Value;

	/*
	 *   GETTER
	 *   
	 */
	
	public int getTypeId() {
		return TypeId;
	}

	public String getValue() {
		return Value;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public void setValue(String value) {
		Value = value;
	}

}
