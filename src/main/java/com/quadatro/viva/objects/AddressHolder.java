/*
 * Wraps a single model Address in one public, mutable field.
 */
package com.quadatro.viva.objects;

import com.quadatro.viva.model.Address;

public class AddressHolder {
    public Address address;
}
