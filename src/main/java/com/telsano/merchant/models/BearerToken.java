/*
 * Holds a token string, its type and an int expiry as public fields.
 */
package com.telsano.merchant.models;

public class BearerToken {
    public String access_token, token_type;
    public int expires_in;

}
