/*
 * Public-field holder whose JSON keys equal its capitalized field names, e.g. ThumbnailUrl.
 */
package com.quadatro.viva.model;

public class LinkPreview {

    public String ThumbnailUrl;

    public String Title;

    public String Description;

}
