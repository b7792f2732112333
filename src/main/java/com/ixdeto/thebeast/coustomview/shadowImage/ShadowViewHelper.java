/*
 * Turns a view into a white card with a blurred shadow around it. bindShadowHelper does all the
 * work at once. It switches the view to a software layer, widens its padding by the shadow radius
 * and installs ShadowDrawable as the background. The drawable draws the card inset by that radius,
 * so the blur fits inside the view's bounds.
 */
package com.ixdeto.thebeast.coustomview.shadowImage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a shadow: the view's background becomes a white rectangle casting a blurred shadow
 * of the property's colour and radius, and the view's padding grows by the radius so its content
 * sits inside the shadow.
 */
public class ShadowViewHelper {

    private final ShadowProperty mShadowProperty;
    private final View mView;

    private ShadowViewHelper(ShadowProperty shadowProperty, View view) {
        this.mShadowProperty = shadowProperty;
        this.mView = view;
        init();
    }

    /**
     * Each call pads the view again, so binding the same view twice adds the radius twice.
     */
    public static ShadowViewHelper bindShadowHelper(ShadowProperty shadowProperty, View view) {
        return new ShadowViewHelper(shadowProperty, view);
    }

    private void init() {
        // With a null view there is nothing to change.
        if (mView == null) {
            return;
        }
        int radius = mShadowProperty.getShadowRadius();
        // Blurred shadow layers are only drawn by the software pipeline.
        mView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Example: radius 10 on a view padded 4 px gives 14 px on each side, which keeps the
        // content off the shadow band.
        mView.setPadding(mView.getPaddingLeft() + radius, mView.getPaddingTop() + radius,
                mView.getPaddingRight() + radius, mView.getPaddingBottom() + radius);
        mView.setBackground(new ShadowDrawable(mShadowProperty));
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        private final int mRadius;

        ShadowDrawable(ShadowProperty property) {
            mRadius = property.getShadowRadius();
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            // With radius 0 no shadow layer is set, and only the white rectangle is drawn.
            if (mRadius > 0) {
                mPaint.setShadowLayer(mRadius, 0, 0, property.getShadowColor());
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Example: bounds 0,0,200,100 with radius 10 give a card at 10,10,190,90, leaving a 10
            // px band for the blur.
            mRect.set(bounds.left + mRadius, bounds.top + mRadius, bounds.right - mRadius, bounds.bottom - mRadius);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRect(mRect, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the blur fades out and the band around the card is left undrawn.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
