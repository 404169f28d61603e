/*
 * Gson model for a profile picture's interaction and reaction lists, read from the "Interactions"
 * and "Reactions" keys, plus MyReaction as an int matched by its field name.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfilePictureReaction {

    @SerializedName("Interactions")
    public ArrayList<BalbaleItem.Interaction> Interactions;
    @SerializedName("Reactions")
    public ArrayList<BalbaleItem.Reaction> Reactions;
    public int MyReaction;
    
    
}
