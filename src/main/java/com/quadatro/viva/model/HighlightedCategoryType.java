/*
 * Public-field record tying a category type id to a name, navigation and URL.
 */
package com.quadatro.viva.model;

public class HighlightedCategoryType {
    public int CategoryTypeId;
    public int Id;
    public String LogoLastModified;
    public String Name;
    public String Navigation;
    public String Url;
}
