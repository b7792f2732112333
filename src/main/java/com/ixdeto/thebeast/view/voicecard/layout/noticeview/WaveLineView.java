/*
 * Animates by redrawing itself. While isAnimating is set, each onDraw advances the phase, grows
 * the amplitude by 0.05 up to full and schedules the next frame, so the waves reach full height
 * after 20 frames. stopAnim flattens the lines at once but keeps the phase, so a restart continues
 * from the same wave position. Detaching from the window ends the redraw loop.
 */
package com.ixdeto.thebeast.view.voicecard.layout.noticeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Playback notice: three sine lines across the middle of the view. While animating (between
 * startAnim and stopAnim) the waves travel and swell; when stopped they lie flat.
 */
public class WaveLineView extends View {

    private static final int LINE_COUNT = 3;
    /**
     * The phase advance per frame, in radians.
     */
    private static final float PHASE_STEP = 0.15F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean isAnimating = false;
    private float phase = 0F;
    /**
     * Scales the wave height from 0 (flat) to 1 (full).
     */
    private float amplitudeRatio = 0F;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5F * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.parseColor("#333333"));
    }

    public void startAnim() {
        isAnimating = true;
        // Only the first frame is requested here; onDraw schedules the rest.
        postInvalidateOnAnimation();
    }

    public void stopAnim() {
        isAnimating = false;
        amplitudeRatio = 0F;
        invalidate();
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the flag so onDraw stops scheduling frames for a detached view.
        isAnimating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float centerY = height / 2F;
        // Full amplitude is a quarter of the height, so the first line swings between a quarter
        // and three quarters of the view.
        float maxAmplitude = height / 4F;
        for (int line = 0; line < LINE_COUNT; line++) {
            // Each line lags and shrinks a little behind the one before it.
            float lineAmplitude = maxAmplitude * amplitudeRatio * (1F - line * 0.3F);
            // Later lines lag by 0.8 radians each, with heights of 1, 0.7 and 0.4 of the first.
            float linePhase = phase - line * 0.8F;
            // Opacity falls from 255 to 185 to 115 across the three lines.
            paint.setAlpha(255 - line * 70);
            path.reset();
            // Samples every 4px. When the width is not a multiple of 4, the last point falls short
            // of the right edge.
            for (int x = 0; x <= width; x += 4) {
                float t = (float) x / width;
                // The wave is pinned to the centre line at both ends.
                float envelope = (float) Math.sin(Math.PI * t);
                // The 4π t term gives two full wave periods across the width.
                float y = centerY + lineAmplitude * envelope * (float) Math.sin(4 * Math.PI * t + linePhase);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (isAnimating) {
            phase += PHASE_STEP;
            // The amplitude grows by 0.05 per frame up to 1: after 10 frames the waves are at half
            // height.
            amplitudeRatio = Math.min(1F, amplitudeRatio + 0.05F);
            postInvalidateOnAnimation();
        }
    }
}
