/*
 * Plain record of a category: id, name and a ParentId link to another category.
 */
package com.quadatro.viva.model;

public class Category {
    public long Id;
    public String Name;
    public long ParentId;


}
