/*
 * Mutable box for any object; getValueAsString turns null into "" and uses toString otherwise.
 */
package com.quadatro.viva.globaltools;

public class ValueHolder {
    public Object value = null;

    public Object getValue() {
        return value;
    }

    public String getValueAsString() {
        if (value == null) {
            return "";
        }
        return value.toString();
    }

    public void setValue(Object value) {
        this.value = value;
    }

}
