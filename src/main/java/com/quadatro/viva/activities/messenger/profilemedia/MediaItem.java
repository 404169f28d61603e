/*
 * One entry of a profile media list: the source message id, a display path or URL, its kind, a
 * ready-made thumbnail, and the message time used for grouping by month.
 */
package com.quadatro.viva.activities.messenger.profilemedia;

import android.graphics.Bitmap;

import java.util.Date;

public class MediaItem {

    public enum MediaKind {
        PHOTO,
        VIDEO,
        AUDIO,
        DOCUMENT,
        LINK;

        public static MediaKind[] allKinds() {
            return new MediaKind[]{
                PHOTO, VIDEO, AUDIO, DOCUMENT, LINK
            };
        }
    }

    public long messageId;
    public String path;
    public MediaKind kind;
    public Bitmap thumbnail;
    public Date date;
}
