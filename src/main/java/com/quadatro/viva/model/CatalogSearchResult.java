/*
 * Gson target for a catalog search response: the JSON keys Partners and Products fill the two
 * lists, which stay null when a key is absent.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CatalogSearchResult {
    @SerializedName("Partners")
    public ArrayList<PreviewPartner> Partners;
    @SerializedName("Products")
    public ArrayList<Product> Products;

    public CatalogSearchResult() {
    }
}
