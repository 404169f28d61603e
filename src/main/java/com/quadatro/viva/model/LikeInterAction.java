/*
 * Public-field entry of LikeDetails.interactionPreview whose keys equal its field names.
 */
package com.quadatro.viva.model;

public class LikeInterAction {

    public int interactionTypeID;

    public String userPreview;

    public int count;

    public boolean userHasInteraction;

}
