/*
 * Gson model for a chat group: its id, name, description, owner, creation date, type, public flag
 * and the caller's membership status. Its members are read from the JSON key MEMBERS into
 * GroupMember objects.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatGroup {
    public long GROUP_ID;
    public String GROUP_NAME;
    public String GROUP_DESCRIPTION;
    public long OWNER_ID;
    public String GROUP_CREATIONDATE;
    public int GROUP_TYPE_ID;
    /**
     * A String, not a boolean, so the value is kept exactly as received.
     */
    public String IS_PUBLIC;
    public int MY_MEMBERSHIP_STATUS_ID;
    @SerializedName("MEMBERS") public ArrayList<GroupMember> GroupMembers;

    public static class GroupMember {
        public long CONTACT_ID;
        public String ACCOUNT_NAME;
        public String CONTACT_MOBILE;
        public int MEMBERSHIP_STATUS_ID;
    }
}
