/*
 * View that paints a vertical black shadow over its whole area, transparent at the top and darkest
 * at the bottom. It keeps no state: onDraw rebuilds the paint and gradient from the current size
 * on every draw.
 */
package com.ixdeto.thebeast.coustomview.shadowImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class LinearGradientViewForHotTopic extends View {

    public LinearGradientViewForHotTopic(Context context) {
        super(context);
    }

    public LinearGradientViewForHotTopic(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearGradientViewForHotTopic(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int color1 = Color.parseColor("#00000000");
        int color2 = Color.parseColor("#00000000");
        int color3 = Color.parseColor("#11000000");
        int color4 = Color.parseColor("#22000000");
        int color5 = Color.parseColor("#44000000");
        // Each position pairs with the colour at the same index. Colours 1 and 2 are both fully
        // transparent, so the top 30% stays clear. Alpha then rises to 0x11, 0x22 and 0x44 at 50%,
        // 70% and 100%. In a 200px-tall view that is clear down to y=60 and reaches 0x44 black at
        // y=200.
        float[] positions = new float[]{0.0f, 0.3f, 0.5f, 0.7f, 1.0f} ;
        Paint paint = new Paint();

        // The gradient runs from y=0 to y=height at x=0, so colour changes only vertically. CLAMP
        // repeats the edge colours past the ends.
        LinearGradient linearGradient = new LinearGradient(
                0.0f,   0.0f,  0.0f, height,  new int[]{color1, color2, color3, color4, color5}, positions, Shader.TileMode.CLAMP);

        paint.setShader(linearGradient);
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
    }
}
