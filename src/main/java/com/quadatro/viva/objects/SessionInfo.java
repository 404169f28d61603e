/*
 * Session record holding a token, timestamp, host, region, device name, active and verified flags,
 * a retry count and a state number. state has no setter. An instance built with the no-arg
 * constructor starts at 1, and within this class only create sets it to 0, so state tells the two
 * construction paths apart.
 */
package com.quadatro.viva.objects;

public class SessionInfo {

    public long timestamp;

    public String token;

    public String host;

    public String region;

    public String deviceName;

    public boolean active;

    public boolean verified;

    /**
     * Starts at 0 and changes in this class only through setRetries; nothing here increments it.
     */
    public int retries;

    public int state = 1;

    public static SessionInfo create(String token) {
        SessionInfo session = new SessionInfo();
        session.state = 0;
        session.setToken(token);
        return session;
    }

    public long getTimestamp() { return timestamp; }
    public String getToken() { return token; }
    public String getHost() { return host; }
    public String getRegion() { return region; }
    public String getDeviceName() { return deviceName; }
    public int getRetries() { return retries; }
    public int getState() { return state; }
    public boolean isActive() { return active; }
    public boolean isVerified() { return verified; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setToken(String token) { this.token = token; }
    public void setHost(String host) { this.host = host; }
    public void setRegion(String region) { this.region = region; }
    public void setActive(boolean active) { this.active = active; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public void setRetries(int retries) { this.retries = retries; }

}
