package com.mirilia.utils;

/**
 * Marks the names of the small (96 x 96) thumbnails saved next to uploaded pictures, so a
 * thumbnail's hashed name never equals the picture's own.
 */
public class ThumbnailFlag {

    private static final String SMOOTH_THUMB_FLAG = "thumb_96_";

    private ThumbnailFlag() {
        throw new AssertionError();
    }

    public static String getSmoothThumbFlag() {
        return SMOOTH_THUMB_FLAG;
    }
}
