/*
 * Describes one specification group of a product: a type label plus the list of selectable values,
 * each with an id, name, description, icon, extra price and availability flag.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductSpecs {

	public String specsType;
	@SerializedName("specsItems")
	public ArrayList<specsItems> specsItems;
	
	public static class specsItems{
		public long valueID;
		public String valueName;	
		public String description;
		public String icon;
		public double additionalPrice;
		public boolean available;
	}
}
