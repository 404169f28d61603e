/*
 * Plain record of a category type: id, name, index, URL and logo last-modified stamp.
 */
package com.quadatro.viva.model;

public class CategoryType {
    public int Id;
    public String Name;
    public int Index;
    public String Url;
    public String LogoLastModified;

    public CategoryType() {
    }
}
