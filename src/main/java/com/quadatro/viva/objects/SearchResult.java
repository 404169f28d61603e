package com.quadatro.viva.objects;

import java.util.List;

public class SearchResult {
    public int count;
    public int total;
    public List items;
    public ResultDetails details;

    public static class ResultDetails {
        public String title;
        public String description;
        public String link;
        public String imageUrl;
    }

    public SearchResult(int count, int total, List items,ResultDetails details){
        this.count = count;
        this.total = total;
        this.items = items;
        this.details = details;

    }
}
