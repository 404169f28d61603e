/*
 * Bundles a PhoneIdentity with two free string properties and a validation type id that starts at
 * 108; the accessors read or assign the fields directly.
 */
package com.telsano.merchant.models;

public class PhoneIdentityValidation {

	private String Property1;

	private String Property2;

	/**
	 * Stored by reference, so the object passed to setIdentity is the same one getIdentity
	 * returns, and changes made to it later show up here.
	 */
	private PhoneIdentity Identity;

	private int ValidationTypeId = 108;

	/*
	 *   GETTER
	 *   
	 */
	
	public PhoneIdentity getIdentity() {
		return Identity;
	}

	public String getProperty1() {
		return Property1;
	}

	public String getProperty2() {
		return Property2;
	}

	public int getValidationTypeId() {
		return ValidationTypeId;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setIdentity(PhoneIdentity identity) {
		Identity = identity;
	}

	public void setProperty1(String property1) {
		Property1 = property1;
	}

	public void setProperty2(String property2) {
		Property2 = property2;
	}

	public void setValidationTypeId(int validationTypeId) {
		ValidationTypeId = validationTypeId;
	}

}
