/*
 * Stand-in for the Luban image compressor bundled in PictureSelector 2.x
 * (com.luck.picture.lib.compress.Luban; the forked module is not served by any registry).
 * Each picture above the ignore size is decoded at a reduced sample size (longest side at most
 * 1280 px) and written as a JPEG into the target directory; smaller pictures and GIFs are handed
 * back as they are.
 */
package com.luck.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 70;

    private final Context context;
    private String targetDir;
    private int ignoreSizeKb = 100;
    private final List<LocalMedia> medias = new ArrayList<>();

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    /** Where compressed files go; empty means the app's cache directory. */
    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    /** Pictures of at most this many kilobytes are not compressed. */
    public Luban ignoreBy(int sizeKb) {
        this.ignoreSizeKb = sizeKb;
        return this;
    }

    public Luban loadLocalMedia(List<LocalMedia> list) {
        medias.clear();
        if (list != null) {
            medias.addAll(list);
        }
        return this;
    }

    /** Compresses on the calling thread; one file per media, in order. */
    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (LocalMedia media : medias) {
            String source = media.isCut() && !TextUtils.isEmpty(media.getCutPath()) ? media.getCutPath() : media.getPath();
            results.add(compress(source, media.getPictureType()));
        }
        return results;
    }

    private File compress(String path, String pictureType) throws IOException {
        File source = new File(path);
        if (!source.exists()) {
            throw new IOException("Luban: no such file " + path);
        }
        String type = pictureType != null ? pictureType : PictureMimeType.createImageType(path);
        if (PictureMimeType.isGif(type) || source.length() <= ignoreSizeKb * 1024L) {
            return source;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longest / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }

        File output = new File(outputDir(), "luban_" + System.currentTimeMillis() + "_" + source.getName().hashCode() + ".jpg");
        OutputStream out = new FileOutputStream(output);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return output;
    }

    private File outputDir() throws IOException {
        File dir;
        if (TextUtils.isEmpty(targetDir)) {
            File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            dir = new File(cache, "luban_disk_cache");
        } else {
            dir = new File(targetDir);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Luban: cannot create " + dir);
        }
        return dir;
    }
}
