/*
 * Pairs a sent and a received tracking token with their statuses and the invitation direction. The
 * int constants give named values for the status and invitation type fields.
 */
package com.quadatro.viva.model;

public class Tracking {
	public TrackingToken SendTrackingToken;
	public TrackingToken RecTrackingToken;
	public int SendTrackingStatus, RecTrackingStatus, InvitationType;
	public boolean isDuplex;
	
	/**
	 * Status codes, pending and confirmed, for SendTrackingStatus and RecTrackingStatus.
	 */
	public static final int TrackingStatus_Pending = 1;
	public static final int TrackingStatus_Confirmed = 2;
	
	/**
	 * Direction codes for InvitationType: sent is 1 and received is 2.
	 */
	public static final int InvitationType_Send = 1;
	public static final int InvitationType_Received = 2;
	
	public Tracking(){}
	
	@Override
	public String toString(){
		// Each token section appears only when that token is non-null. Both status lines and the
		// invitation type are always printed, each on its own line.
		return (SendTrackingToken != null ? ("SendTrackingToken "+SendTrackingToken.toString()): "")+ "\nSendTrackingStatus " + SendTrackingStatus + (RecTrackingToken != null ? ("\nRecTrackingToken "+RecTrackingToken.toString()): "")+ "\nRecTrackingStatus " + RecTrackingStatus+ "\nInvitationType " + InvitationType;
	}
}
