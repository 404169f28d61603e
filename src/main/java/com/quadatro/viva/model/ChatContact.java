/*
 * Gson model for a chat contact: a status code, a received-info string and a list of linked
 * accounts under the JSON key viva_account. getStatusName maps the numeric status to display text.
 * The @Expose marks only take effect when Gson is built to require them. In that mode,
 * info_received, which carries no mark, is skipped.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatContact {
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_IN_PROCESS = 1;
    public static final int STATUS_DONE = 2;
    public String info_received;
    /**
     * Holds one of the STATUS_ constants above; any other value is still accepted.
     */
    @Expose public int STATUS;
    @SerializedName("viva_account") public ArrayList<VivaAccount> VivaAccounts;

    /**
     * Maps 0 to "Pending", 1 to "In Process" and 2 to "Done". Any other code, for example 3 or -1,
     * gives "Unknown".
     */
    public String getStatusName() {
        switch (STATUS) {
            case STATUS_PENDING:
                return "Pending";
            case STATUS_IN_PROCESS:
                return "In Process";
            case STATUS_DONE:
                return "Done";
            default:
                return "Unknown";
        }
    }

    public static class VivaAccount {
        @Expose public long ACCOUNT_ID;
        @Expose public String ACCOUNT_NAME;
        @Expose public String DISPLAY_NAME;
        @Expose public String PERSONAL_MESSAGE;
        @Expose public String COUNTRY_CODE;
        @Expose public String LOOKUP_KEY;
        @Expose public String VIVA_PIN;
        @Expose public String IDENTIFIER;
        @Expose public long DEVICE_ID;
        @Expose public String QUADATRO_ID;
        @Expose public long COUNTRY_ID;
        @Expose public int RELATION_STATUS;
    }
}
