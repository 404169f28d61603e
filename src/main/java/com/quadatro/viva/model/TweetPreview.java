/*
 * Gson target for a tweet's text and media. Both entities and extended_entities hold a list of
 * Media items, each giving only an image URL. Either list can be null when its key is absent.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TweetPreview {

    public String text;
    public Entities entities;
    public ExtendedEntities extended_entities;

    public static class Entities {
        @SerializedName("media")
        public ArrayList<Media> media;
    }

    public static class ExtendedEntities {
        @SerializedName("media")
        public ArrayList<Media> media;
    }

    public static class Media {
        public String media_url;
    }

}
