package com.quadatro.viva.model;

import android.text.TextUtils;

/**
 * Represents a payment method choice by name, id and index. Equality and hash code depend only on
 * Index, so the class works as a key in hash-based collections by index. toString shows the name
 * when one is set.
 */
public class PaymentMethod {

    public String Name;
    public long Id;
    public int Index;

    /**
     * Leaves Index at 0, so every method built this way compares equal to every other one built
     * this way and to new PaymentMethod(0).
     */
    public PaymentMethod(String name) {
        Name = name;
    }

    public PaymentMethod(int index)
    {
        Index = index;
    }
    @Override
    public boolean equals(Object o) {
        if (o == null)
        {
            return false;
        }
        // Fast compare for same instance references.
        if (this == o)
        {
            return true;
        }
        else if (!(o instanceof PaymentMethod))
        {
            return false;
        }
        else
        {
            // Only Index is compared; Name and Id are ignored, so two methods with different names
            // but the same index are equal.
            return ((PaymentMethod)o).Index == this.Index;
        }
    }

    @Override
    public int hashCode() {
        // Returning Index keeps hashCode consistent with equals, which also uses Index alone.
        return Index;
    }

    @Override
    public String toString() {
        // A null or empty Name falls back to Object.toString, the class name plus hash, which with
        // this hashCode is the Index in hexadecimal.
        if (!TextUtils.isEmpty(Name)) {
            return Name;
        }
        return super.toString();
    }
}
