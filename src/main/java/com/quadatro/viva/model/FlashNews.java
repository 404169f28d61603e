/*
 * Public-field record of a flash item with its content and a background URL.
 */
package com.quadatro.viva.model;

public class FlashNews {
    public String BackgroundLastModified;
    public String BackgroundUrl;
    public String Content;
    public int ContentTypeId;
    public int Id;
    public String Name;
}
