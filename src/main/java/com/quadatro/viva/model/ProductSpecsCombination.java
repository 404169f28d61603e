/*
 * Represents one stocked combination of specification values, identified by PRODUCT_STOCK_ID and
 * encoded in SPECS as colon-separated value ids. getSpecsValueIds parses SPECS on demand, and
 * every public compare method routes to the private compare, which checks a requested id list
 * against the parsed ids either as an exact match or as an inclusion.
 * getCombinationsHaveSpecifiedSpecsItem uses the single-id inclusion check to filter a list. The
 * class is also Parcelable, writing and reading its five fields in one shared order.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class ProductSpecsCombination implements Parcelable{
	/**
	 * The no-argument constructor keeps these defaults, -1 for the stock id and 0 for the extra
	 * price; the Parcel constructor overwrites both with the parcelled values.
	 */
	public long PRODUCT_STOCK_ID = -1;
	public double ADDITIONAL_PRICE = 0;
	public String SPECS;
	public String SPEC_NAME;
	public int STOCK;
	
	public ProductSpecsCombination(){
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ProductSpecsCombination> CREATOR = new Creator<ProductSpecsCombination>() {
		@Override
		public ProductSpecsCombination[] newArray(int size) {
			return new ProductSpecsCombination[size];
		}
		
		@Override
		public ProductSpecsCombination createFromParcel(Parcel source) {
			return new ProductSpecsCombination(source);
		}
	};
	
	/**
	 * The write order (stock id, SPECS, SPEC_NAME, price, STOCK) differs from the declaration
	 * order but matches the reads in the Parcel constructor, which is the order that must be kept.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(PRODUCT_STOCK_ID);
		dest.writeString(SPECS);
		dest.writeString(SPEC_NAME);
		dest.writeDouble(ADDITIONAL_PRICE);
		dest.writeInt(STOCK);
		
	}
	
	public ProductSpecsCombination(Parcel in){
		PRODUCT_STOCK_ID = in.readLong();
		SPECS = in.readString();
		SPEC_NAME = in.readString();
		ADDITIONAL_PRICE = in.readDouble();
		STOCK = in.readInt();
		
	}

	/**
	 * Returns null, not an empty list, when SPECS is null or empty. Otherwise "12:34" gives [12,
	 * 34]; split drops trailing empty pieces, so "12:" gives [12], but an empty inner piece as in
	 * "12::34" or any non-numeric piece makes Long.parseLong throw NumberFormatException. A new
	 * list is built on every call.
	 */
	public ArrayList<Long> getSpecsValueIds(){
		if(TextUtils.isEmpty(SPECS))
			return null;
		else{
			ArrayList<Long> valueIdsList = new ArrayList<Long>();
			String[] valueIds = SPECS.split(":");
			for (int xx = 0; xx < valueIds.length; xx++) {
				valueIdsList.add(Long.parseLong(valueIds[xx]));
			}
			return valueIdsList;
		}
	}
	
	/**
	 * True when both lists have the same size and every requested id appears among the
	 * combination's ids; order does not matter, so [34, 12] matches SPECS "12:34".
	 */
	public boolean compareEquals(final ArrayList<Long> valueIdsList){
		return compare(valueIdsList, true);
	}
	
	/**
	 * True when the request is no longer than the combination's id list and every requested id
	 * appears in it, e.g. [12] is included in "12:34" but [12, 56] is not.
	 */
	public boolean compareIncludes(final ArrayList<Long> valueIdsList){
		return compare(valueIdsList, false);
	}
	
	/**
	 * Wraps the single id in a one-element list, so this matches any combination whose SPECS
	 * contains that id.
	 */
	public boolean compareIncludes(final long specsValueId){
		ArrayList<Long> valueIdsList = new ArrayList<Long>();
		valueIdsList.add(specsValueId);
		return compareIncludes(valueIdsList);
	}
	
	/**
	 * Returns null for a null or empty input list, otherwise a new list, possibly empty, of the
	 * combinations whose SPECS contain the target id, in input order; a combination with empty
	 * SPECS is never included.
	 */
	public static ArrayList<ProductSpecsCombination> getCombinationsHaveSpecifiedSpecsItem(final ArrayList<ProductSpecsCombination> pCombList, final long targetSpecsValueId){
		if(pCombList == null || pCombList.size() == 0)
			return null;
		
		ArrayList<ProductSpecsCombination> newList = new ArrayList<ProductSpecsCombination>();
		for (ProductSpecsCombination combIter : pCombList) {
			if(combIter.compareIncludes(targetSpecsValueId))
				newList.add(combIter);
		}
		
		return newList;
	}
	
	/**
	 * Parses SPECS before checking the inputs, so a malformed SPECS throws even when the request
	 * is empty.
	 */
	private boolean compare(final ArrayList<Long> sourceIdsList, final boolean isComparingEquals){
		ArrayList<Long> targetIdsList = getSpecsValueIds();
		if(sourceIdsList == null || sourceIdsList.size() == 0)
			return false;
		// a combination without specs matches nothing
		if(targetIdsList == null)
			return false;
		
		if(isComparingEquals){
			if(sourceIdsList.size() != targetIdsList.size())
				return false;
		}else{
			if(sourceIdsList.size() > targetIdsList.size())
				return false;
		}
		
		// Each requested id is searched linearly with Long.equals, which compares values where ==
		// on boxed Longs would compare references; duplicates are searched independently, so a
		// request of [5, 5] against "5:7" passes the size check and both lookups and returns true.
		for (Long sourceValueIter : sourceIdsList) {
			boolean match = false;
			for (Long targetValueIter : targetIdsList) {
				if(sourceValueIter.equals(targetValueIter)){
					match = true;
					break;
				}
			}
			if(match)
				continue;
			else
				return false;
		}
		
		return true;
	}
}
