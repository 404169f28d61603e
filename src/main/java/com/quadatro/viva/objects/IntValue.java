/*
 * Mutable int box; objects holding the same instance see each other's updates.
 */
package com.quadatro.viva.objects;

public class IntValue {

    public int value;

    public IntValue(int value) {
        this.value = value;
    }

}
