/*
 * Holds one search response: a count, a total, the raw item list and network details about the
 * operator and country, all set once by the constructor and exposed as public fields.
 */
package com.quadatro.viva.objects;

import java.util.List;

public class SearchResult {
    public int count;
    public int total;
    /**
     * A raw List, so the element type is not checked at compile time and callers must cast items.
     */
    public List items;
    public ResultDetails details;

    public static class ResultDetails {
        public String operator;
        public String operatorName;
        public String networkType;
        public String countryIso;
    }

    public SearchResult(int count, int total, List items,ResultDetails details){
        this.count = count;
        this.total = total;
        this.items = items;
        this.details = details;

    }
}
