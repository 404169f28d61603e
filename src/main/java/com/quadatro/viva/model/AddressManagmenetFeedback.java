/*
 * Address management result holding only a single long address id.
 */
package com.quadatro.viva.model;

public class AddressManagmenetFeedback {
    public long AddressId;
}
