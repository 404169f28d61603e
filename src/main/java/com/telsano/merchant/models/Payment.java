/*
 * Carries a store transaction number, a reference payment number and an amount to pay online as
 * private fields that the getters and setters only read and assign.
 */
package com.telsano.merchant.models;

public class Payment {

	private String StoreTransNumber;

	private String RefPaymentNumber;

	private double TotalToPayOnline;

	/*
	 *   GETTER
	 *   
	 */
	
	public String getRefPaymentNumber() {
		return RefPaymentNumber;
	}

	public String getStoreTransNumber() {
		return StoreTransNumber;
	}

	public double getTotalToPayOnline() {
		return TotalToPayOnline;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setRefPaymentNumber(String refPaymentNumber) {
		RefPaymentNumber = refPaymentNumber;
	}

	public void setStoreTransNumber(String storeTransNumber) {
		StoreTransNumber = storeTransNumber;
	}

	public void setTotalToPayOnline(double totalToPayOnline) {
		TotalToPayOnline = totalToPayOnline;
	}

}
