/*
 * Carries one product line: id, quantity, unit price and total. Each accessor only reads or
 * assigns its field, and Total is set on its own rather than computed from Price and Quantity, so
 * callers must keep the three consistent.
 */
package com.telsano.merchant.models;

public class ProductXML {

	private long ProductId;

	private int Quantity;

	private double Price;

	private double Total;

	/*
	 *   GETTER
	 *   
	 */
	
	public double getPrice() {
		return Price;
	}

	public long getProductId() {
		return ProductId;
	}

	public int getQuantity() {
		return Quantity;
	}

	public double getTotal() {
		return Total;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setPrice(double price) {
		Price = price;
	}

	public void setProductId(long productId) {
		ProductId = productId;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	public void setTotal(double total) {
		Total = total;
	}

}
