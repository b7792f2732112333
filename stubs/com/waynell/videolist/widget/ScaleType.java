/*
 * Stand-in for the video-list fork's com.waynell.videolist.widget.ScaleType (the fork is not
 * served by any registry): how TextureVideoView fits the video frame into the view.
 */
package com.waynell.videolist.widget;

public enum ScaleType {
    /** Stretched to the view. */
    FIT_XY(1),
    /** Whole frame inside the view, centred. */
    FIT_CENTER(3),
    /** View filled, frame centred and cropped (the app's square product cells pass code 18). */
    CENTER_CROP(18);

    final int code;

    ScaleType(int code) {
        this.code = code;
    }

    /** The scale type with this code, or null. */
    static ScaleType fromCode(int code) {
        for (ScaleType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
