/*
 * Plain mutable holder for a contact's kind code and two switches.
 */
package com.quadatro.viva.objects;

public class ContactFlags {
    public int kind;
    public boolean enabled;
    public boolean visible;
}
