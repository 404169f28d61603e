/*
 * Holds a category ID, name and image URL; the accessors store and return values unchanged without
 * checks, and the ID is 0 until set.
 */
package com.telsano.merchant.models;

public class CatalogProviders {
    private long CategoryID;
    private String CategoryName;
    private String ImageUrl;


    public long getCategoryID() { return CategoryID; }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setCategoryID(long categoryID) {
        CategoryID = categoryID;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }
}
