/*
 * Plain mutable holder for a contact's name, level, avatar address and email.
 */
package com.quadatro.viva.objects;

public class ContactInfo {
    public String name;
    public int level;
    public String avatarUrl;
    public String email;
}
