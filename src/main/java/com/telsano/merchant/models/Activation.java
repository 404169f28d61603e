/*
 * Carries an activation code, a username and a password together; all three are set at
 * construction and can be replaced later through setters that store values as given.
 */
package com.telsano.merchant.models;

public class Activation {

    public Activation(String activationCode, String username, String passwordEncrypted) {
        ActivationCode = activationCode;
        this.username = username;
        this.passwordEncrypted = passwordEncrypted;
    }

    /**
     * getPassword and setPassword read and write passwordEncrypted, and neither accessor
     * transforms the value, so whatever a caller passes in is exactly what comes back.
     */
    private String ActivationCode, passwordEncrypted, username;

    public String getActivationCode() {
        return ActivationCode;
    }

    public String getPassword() {
        return passwordEncrypted;
    }

    public String getUsername() {
        return username;
    }

    public void setActivationCode(String activationCode) {
        ActivationCode = activationCode;
    }

    public void setPassword(String password) {
        passwordEncrypted = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
