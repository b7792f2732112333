/*
 * An image view that clips its drawing to a rectangle with 9 dp corners on all four sides. It also
 * always takes the full size its measure specs allow, regardless of the drawable's size.
 */
package com.ixdeto.thebeast.coustomview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdeto.thebeast.utils.UIUtils;

/**
 * 四边圆角Imageview
 */


public class CornerRoundImageView extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Eight values, an x and y radius for each of the four corners, all 9 dp converted to pixels.
     */
    private float[] radii = {UIUtils.dp2px(9), UIUtils.dp2px(9), UIUtils.dp2px(9), UIUtils.dp2px(9), UIUtils.dp2px(9), UIUtils.dp2px(9), UIUtils.dp2px(9), UIUtils.dp2px(9)};

    public CornerRoundImageView(Context context) {
        super(context);
    }

    public CornerRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the drawable size. A WRAP_CONTENT spec with an at-most size of 300 px still
        // measures 300 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Path path = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        RectF rectf = new RectF(0, 0, w, h);
        path.addRoundRect(rectf, radii, Path.Direction.CW);
        // The clip is applied before super.onDraw, so image pixels outside the corners are cut
        // off. The background, which is drawn before onDraw, is not clipped.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
