package com.quadatro.viva.globaltools;

/**
 * A MediaFile (duration, frames, resolution and size estimates of a video) under the name the
 * video trimming screen uses.
 */
public class MediaFileInfo extends MediaFile {

    public MediaFileInfo(String filePath) {
        super(filePath);
    }
}
