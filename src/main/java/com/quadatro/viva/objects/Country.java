package com.quadatro.viva.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A country of the bundled country list: id, ISO code, name and flag symbol.
 */
public class Country {

    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("symbol")
    public String symbol;
}
