/*
 * Plain holder for one push notification's ids, issue date, content, extra info, media length and
 * duration, sender, group, sending method and type, with IssuedDate and SendingMethodId kept as
 * strings.
 */
package com.quadatro.viva.model;

public class PushNotification {

    public long Id;

    public String IssuedDate;
    
    public String Content;
    
    public String ExtraInfo;
    
    public long MediaLength;
    
    public long MediaDuration;

    public long LocalId;

    public long SenderId;

    public long GroupId;
    
    public String SendingMethodId;

    public int TypeId;
}
