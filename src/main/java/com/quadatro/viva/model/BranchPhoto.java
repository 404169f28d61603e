package com.quadatro.viva.model;

/**
 * One photo of a partner branch: the media file name, its thumbnail and the time it last changed.
 */
public class BranchPhoto {

    public String MEDIA_NAME;
    public String THUMBNAIL_MEDIA_NAME;
    public String LAST_MODIFIED;
}
