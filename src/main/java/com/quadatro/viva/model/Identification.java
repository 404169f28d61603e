/*
 * Holds an authentication type code with two identity strings; the constructor sets all three
 * together and the setters can change them.
 */
package com.quadatro.viva.model;

public class Identification {

    private int AuthenticationType;
    private String Identity1;
    private String Identity2;

    /**
     * Stores all three values as given, with no checks; there is no no-argument constructor, so
     * callers must supply the type code and both identities, and null strings are kept.
     */
    public Identification(int AuthenticationType, String Identity1, String Identity2) {
        this.AuthenticationType = AuthenticationType;
        this.Identity1 = Identity1;
        this.Identity2 = Identity2;
    }

    public int getAuthenticationType() {
        return AuthenticationType;
    }

    public String getIdentity1() {
        return Identity1;
    }

    public String getIdentity2() {
        return Identity2;
    }

    public void setAuthenticationType(int AuthenticationType) {
        this.AuthenticationType = AuthenticationType;
    }

    public void setIdentity1(String Identity1) {
        this.Identity1 = Identity1;
    }

    public void setIdentity2(String Identity2) {
        this.Identity2 = Identity2;
    }
}
