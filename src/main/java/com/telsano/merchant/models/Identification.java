/*
 * Holds an authentication type and up to two identity strings. AuthenticationType is a primitive
 * int, so an unset value is 0, while the identities stay null until set. The field names are
 * capitalised, which matters to any mapping by field name.
 */
package com.telsano.merchant.models;

public class Identification {
    private int AuthenticationType;
    private String Identity1;
    private String Identity2;

    public Identification() {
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

    public void setAuthenticationType(int authenticationType) {
        AuthenticationType = authenticationType;
    }

    public void setIdentity1(String identity1) {
        Identity1 = identity1;
    }

    public void setIdentity2(String identity2) {
        Identity2 = identity2;
    }
}
