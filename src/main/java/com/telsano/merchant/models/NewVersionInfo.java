/*
 * Holds one URL string, set by the constructor and replaceable through setURL, with no format
 * check.
 */
package com.telsano.merchant.models;

public class NewVersionInfo {
    private String URL;

    public NewVersionInfo(String url) {
        URL = url;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }
}
