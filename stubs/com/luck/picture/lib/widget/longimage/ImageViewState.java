/*
 * Stand-in for the long-image view's com.luck.picture.lib.widget.longimage.ImageViewState (part of
 * PictureSelector 2.x; the forked module is not served by any registry): a zoom level and the
 * picture point to centre on. A scale of 0 or less means the view's own fit.
 */
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

public class ImageViewState {

    private final float scale;
    private final float centerX;
    private final float centerY;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.centerX = center.x;
        this.centerY = center.y;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return new PointF(centerX, centerY);
    }

    public int getOrientation() {
        return orientation;
    }
}
