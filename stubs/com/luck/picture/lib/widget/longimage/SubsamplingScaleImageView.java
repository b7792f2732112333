/*
 * Stand-in for the long-image view of PictureSelector 2.x
 * (com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView; the forked module is not
 * served by any registry). A simple ImageView-based view: it shows the whole bitmap (no tiling),
 * filled to the view's width for long pictures, and lets the user pan and zoom it.
 */
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.util.AttributeSet;

import com.luck.picture.lib.photoview.PhotoView;

public class SubsamplingScaleImageView extends PhotoView {

    /** Minimum scale: the whole picture inside the view. */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** Minimum scale: the view filled, the picture cropped (long pictures scroll). */
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    private ImageViewState pendingState;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
        this.doubleTapEnabled = quickScaleEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setPanEnabled(boolean panEnabled) {
        this.panEnabled = panEnabled;
    }

    public void setDoubleTapZoomDuration(int durationMs) {
        this.doubleTapDuration = Math.max(0, durationMs);
    }

    public void setMinimumScaleType(int scaleType) {
        this.fillView = scaleType == SCALE_TYPE_CENTER_CROP;
        resetMatrices();
    }

    /** Double-tap zoom so that the picture shows at this density (screen dpi / dpi times). */
    public void setDoubleTapZoomDpi(int dpi) {
        float screenDpi = getResources().getDisplayMetrics().densityDpi;
        this.doubleTapScale = dpi > 0 ? Math.min(MAX_SCALE, Math.max(1f, screenDpi / dpi)) : MAX_SCALE;
    }

    public void setImage(ImageSource imageSource, ImageViewState state) {
        this.pendingState = state;
        setImageBitmap(imageSource.getBitmap());
    }

    @Override
    protected void resetMatrices() {
        super.resetMatrices();
        ImageViewState state = pendingState;
        if (state != null && state.getScale() > 0 && getWidth() > 0 && getDrawable() != null) {
            zoomBy(state.getScale(), getWidth() / 2f, getHeight() / 2f);
        }
    }
}
