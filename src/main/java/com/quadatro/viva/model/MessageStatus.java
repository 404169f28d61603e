/*
 * Message status held as two per-member lists, receivedBy and readBy, plus a nested form with two
 * timestamps.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MessageStatus {

    public static class MessageStatusDirect {

        @Expose
        public String readAt;

        @Expose
        public String receivedAt;
    }

    public static class MemberInfo {

        @Expose
        public long memberID;

        @Expose
        public String at;
    }

    /**
     * Both lists start empty, so a new instance, or JSON lacking these keys, gives empty lists
     * rather than null.
     */
    @SerializedName("receivedBy")
    public ArrayList<MemberInfo> receivedBy = new ArrayList<>();

    @SerializedName("readBy")
    public ArrayList<MemberInfo> readBy = new ArrayList<>();
}
