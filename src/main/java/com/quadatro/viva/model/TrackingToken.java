/*
 * A tracking token with follower and following ids and an expiry. toString gives a multi-line text
 * form.
 */
package com.quadatro.viva.model;

public class TrackingToken {
	public long FollowerId,  FollowingId, ExpiresIn;
	public String Token;
	
	@Override
	public String toString(){
		return " FollowerId  "+FollowerId+ "\nToken  "+Token+ "\nExpiresIn  "+ExpiresIn;
	}
}
