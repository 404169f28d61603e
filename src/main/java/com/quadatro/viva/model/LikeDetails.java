/*
 * Public-field record without annotations, so JSON keys must equal the field names exactly, e.g.
 * VIVAPin; it nests LikeInterAction entries.
 */
package com.quadatro.viva.model;

import java.util.ArrayList;

public class LikeDetails {

    public String VIVAPin;

    public long userID;

    public String userDisplayName;

    public boolean isFriend;

    public int mutualFriends;

    public long interactionID;

    public String issuedAt;

    public String interaction;

    public ArrayList<LikeInterAction> interactionPreview;

}
