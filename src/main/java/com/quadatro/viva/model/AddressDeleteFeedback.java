/*
 * Result of deleting an address, holding only an integer status code.
 */
package com.quadatro.viva.model;

public class AddressDeleteFeedback {
    public int Status;
}
