/*
 * Plain record of one conference activity: user id, activity type id and time as text.
 */
package com.quadatro.viva.model;

public class ConferenceLog {
    public long UserId;
    public int ActivityTypeId;
    public String At;
}
