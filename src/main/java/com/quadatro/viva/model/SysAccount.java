/*
 * Account record in which every field carries Gson's Expose marker. All of them are therefore kept
 * even by a Gson instance that excludes unexposed fields.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.Expose;

public class SysAccount {
    @Expose
    public long ACCOUNT_ID;
    @Expose
    public String ACCOUNT_NAME, VIVA_PIN, QUADATRO_ID, IDENTIFIER, DISPLAY_NAME, PROFILE_PIC_LASTMODIFIED, PARTNER_NAME,
            PERSONAL_MESSAGE, COUNTRY_CODE;
    @Expose
    public long DEVICE_ID, PARTNER_ID;
    @Expose
    public int COUNTRY_ID, PROFILE_TYPE_ID;
}
