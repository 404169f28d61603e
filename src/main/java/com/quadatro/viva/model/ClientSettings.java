/*
 * Gson model for a client's settings. Most on/off options are kept as Strings exactly as received,
 * while ReloadServicesModule is a real boolean. The sharing levels are int ids. The custom
 * location-sharing list holds account ids as Longs.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ClientSettings {
    public long CLIENT_ID;
    public String ENABLE_PUSH;
    public String ENABLE_VIVASUPPORT_NOTIFICATIONS;
    public int SHARE_LOCATION_LEVEL_ID;
    public int SHARE_INFO_LEVEL_ID;
    public int SHARING_PROFILE_PICTURE_LEVEL_ID;
    public String BROADCAST_MY_JOINING;
    /**
     * Unlike the String flags, this is a primitive boolean and defaults to false when absent.
     */
    public boolean ReloadServicesModule;
    public String AUTO_REPLY_MESSAGE;
    /**
     * Stays null when the JSON has no such key, so check for null before iterating.
     */
    @SerializedName("ShareLocationCustomList") public ArrayList<Long> ShareLocationCustomList;
    public String SUBSTITUTION_STATUS;
    public String ENABLE_LAST_SEEN;
    public String ENABLE_VIVA_CLOUD;
    public long MAX_MEDIA_SIZE_MB;
    public String ProfilePictureInvitation;
    public String INVITE_CONTACTS_TO_VIVA;
    public String INVITED_toVIVA_BY;


    public ClientSettings() {
    }
}
