/*
 * Gson model pairing a profile picture name with its interactions; a Gson set to exclude fields
 * without @Expose keeps only profilePictureName.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfilePictureHistory {
	@Expose
	public String profilePictureName;
	
	@SerializedName("socialInteraction")
	public ArrayList<LikeInterAction> socialInteraction;
}
