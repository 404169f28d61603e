/*
 * Wraps a list of long ids; the constructor and the setter store the caller's list itself, so
 * later edits to that list show through getIds.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class ProviderFeedback {

	private ArrayList<Long> Ids;

	/*
	 *   C'TOR
	 * 
	 */
	
	public ProviderFeedback(ArrayList<Long> ids) {
		super();
		Ids = ids;
	}

	/*
	 *   GETTER
	 *   
	 */
	
	public ArrayList<Long> getIds() {
		return Ids;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setIds(ArrayList<Long> ids) {
		Ids = ids;
	}

}
