/*
 * Stand-in for glide-transformations' jp.wasabeef.glide.transformations.BlurTransformation in the
 * Glide 3 API (the served versions have other constructors or target Glide 4). It scales the
 * picture down by `sampling`, blurs it with a stack blur of `radius` pixels, and hands back the
 * small blurred bitmap for Glide to scale into the view.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        super(context);
        this.radius = radius;
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        int width = Math.max(1, source.getWidth() / sampling);
        int height = Math.max(1, source.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);
        stackBlur(bitmap, radius);
        return bitmap;
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ", sampling=" + sampling + ")";
    }

    /**
     * Stack blur in place: a horizontal then a vertical pass, each a weighted moving sum in which a
     * pixel at distance d from the centre weighs radius + 1 - d.
     */
    static void stackBlur(Bitmap bitmap, int radius) {
        if (radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h)];
        int[] out = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            System.arraycopy(pixels, y * w, line, 0, w);
            blurLine(line, out, w, radius);
            System.arraycopy(out, 0, pixels, y * w, w);
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                line[y] = pixels[y * w + x];
            }
            blurLine(line, out, h, radius);
            for (int y = 0; y < h; y++) {
                pixels[y * w + x] = out[y];
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One pass over n pixels; edge pixels repeat beyond the ends. */
    private static void blurLine(int[] in, int[] out, int n, int radius) {
        int divisor = (radius + 1) * (radius + 1);
        for (int i = 0; i < n; i++) {
            long a = 0;
            long r = 0;
            long g = 0;
            long b = 0;
            for (int d = -radius; d <= radius; d++) {
                int p = in[Math.max(0, Math.min(n - 1, i + d))];
                int weight = radius + 1 - Math.abs(d);
                a += ((p >>> 24) & 0xff) * weight;
                r += ((p >> 16) & 0xff) * weight;
                g += ((p >> 8) & 0xff) * weight;
                b += (p & 0xff) * weight;
            }
            out[i] = (int) ((a / divisor) << 24 | (r / divisor) << 16 | (g / divisor) << 8 | (b / divisor));
        }
    }
}
