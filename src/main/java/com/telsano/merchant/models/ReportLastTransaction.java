/*
 * Holds five strings: expiry date, pin code, product name, serial number and sold date. Plain
 * getters and setters read or assign them, with no parsing or formatting of the dates.
 */
package com.telsano.merchant.models;

public class ReportLastTransaction {

	/**
	 * Both dates stay raw strings, so sorting or comparing them depends on the text format the
	 * data arrives in.
	 */
	private String ExpiryDate;
	
	private String PinCode;
	
	private String ProductName;
	
	private String SerialNumber;
	
	private String SoldDate;

	/*
	 *   GETTER
	 *   
	 */
	
	public String getExpiryDate() {
		return ExpiryDate;
	}

	public String getPinCode() {
		return PinCode;
	}

	public String getProductName() {
		return ProductName;
	}

	public String getSerialNumber() {
		return SerialNumber;
	}

	public String getSoldDate() {
		return SoldDate;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setExpiryDate(String expiryDate) {
		ExpiryDate = expiryDate;
	}

	public void setPinCode(String pinCode) {
		PinCode = pinCode;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}

	public void setSoldDate(String soldDate) {
		SoldDate = soldDate;
	}

}
