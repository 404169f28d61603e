/*
 * Gson model of an event with timing, fees, earning points and attachments; its fields are public
 * and named exactly as their JSON keys.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Event {
    @Expose
    public String CLIENT_STATUS;
    @Expose
    public String CLIENT_SUBSCRIBED;
    @Expose
    public String EVENT_DESCRIPTION;
    @Expose
    public int EVENT_EARNING_POINTS;
    @Expose
    public String EVENT_END_TIME;
    @Expose
    public long EVENT_ID;
    @Expose
    public String EVENT_NAME;
    @Expose
    public String EVENT_START_TIME;
    @Expose
    public double EVENT_SUBSCRIPTION_FEES;
    @Expose
    public int EVENT_TYPE_ID;
    @Expose
    public String IS_ACTIVE;
    @Expose
    public String NOTIFICATIONS_ENABLED;
    @Expose
    public long PRODUCT_ID;
    @Expose
    public String STATUS;
    /**
     * This field has no Expose, unlike the others: a Gson built to require Expose skips it, and
     * otherwise Gson maps it from EVENT_ATTACHMENT.
     */
    @SerializedName("EVENT_ATTACHMENT")
    public ArrayList<Attachment> Event_Attachments;
    public static class Attachment {
        @Expose
        public String ATTACHMENT_DESCRIPTION;
        @Expose
        public String ATTACHMENT_NAME;
    }
}
