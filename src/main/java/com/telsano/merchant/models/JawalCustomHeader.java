/*
 * Represents the CustomHeader element of a SOAP request, mapped with Simple XML into a fixed
 * namespace and carrying login and device fields. getDefault fills it from the session preferences
 * plus three fixed numbers, and JawalSaleVoucherRequest.RequestHeader embeds it. strict = false
 * lets unknown child elements be skipped when reading, and required = false lets each element be
 * absent.
 */
package com.telsano.merchant.models;

import android.content.Context;

import app.merchant.SessionPrefs;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = "CustomHeader", strict = false)
@Namespace(reference = "http://tempuri.org/")
public class JawalCustomHeader {
    @Element(name = "appId", required = false)
    private int appId;
    @Element(name = "dModel", required = false)
    private int dModel;
    @Element(name = "dSerial", required = false)
    private String dSerial;
    @Element(name = "dType", required = false)
    private int dType;
    @Element(name = "password", required = false)
    private String password;
    @Element(name = "username", required = false)
    private String username;

    /**
     * Reads the user, the encrypted password and the device serial from SessionPrefs at call time.
     * A header built before a login or a session change therefore keeps the old values, so build a
     * fresh one for each use. dType 2, dModel 17 and appId 5 are the same in every header this
     * method builds. String.valueOf turns whatever getUser returns into text.
     */
    public static JawalCustomHeader getDefault(Context context) {
        SessionPrefs sessionPrefs = SessionPrefs.getInstance(context);
        JawalCustomHeader customHeader = new JawalCustomHeader();
        customHeader.setUsername(String.valueOf(sessionPrefs.getUser()));
        customHeader.setPassword(sessionPrefs.getEncryptedPassword());
        customHeader.setDType(2);
        customHeader.setDModel(17);
        customHeader.setAppId(5);
        customHeader.setDSerial(sessionPrefs.getDeviceSerial(context));
        return customHeader;
    }

    public int getAppId() {
        return appId;
    }

    public int getDModel() {
        return dModel;
    }

    public String getDSerial() {
        return dSerial;
    }

    public int getDType() {
        return dType;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setDModel(int dModel) {
        this.dModel = dModel;
    }

    public void setDSerial(String dSerial) {
        this.dSerial = dSerial;
    }

    public void setDType(int dType) {
        this.dType = dType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
