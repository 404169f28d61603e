/*
 * Pairs a logo id with a sync status; the no-argument constructor leaves them 0 and null.
 */
package com.telsano.merchant.models;

public class SyncLogo {

    public int logoId;
    public String syncStatus;

    public SyncLogo() {
    }

    public SyncLogo(int logoId, String syncStatus) {
        this.logoId = logoId;
        this.syncStatus = syncStatus;
    }
}
