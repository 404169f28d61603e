/*
 * Holds one partner transaction as public fields with no logic, so any code reads or writes them
 * directly; amounts, quantity and commission are doubles, while the date and the status id are
 * kept as strings.
 */
package com.telsano.merchant.models;

public class PartnerTransaction {

	public long TransactionTypeId;

	public String TransactionType;

	public long TerminalOwnserStoreID;

	public String TerminalOwnserStoreName;

	public String TransactionNumber;

	public String TransactionStatusId;
	
	public String TransactionStatus;

	public String ProductName;

	public double TransactionQuantity;

	public double ProductDiscount;

	public double TransactionTotal;

	public String TransactionDate;

	public double TransactionCommission;

	public double SalesPrice;



}
