/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureMimeType (the forked
 * module is not served by any registry): media kinds and MIME-type helpers.
 */
package com.luck.picture.lib.config;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.Locale;

public final class PictureMimeType {

    /** Media kinds, as LocalMedia.mimeType holds them; 0 asks a picker for every kind. */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private PictureMimeType() {
    }

    public static int ofAll() {
        return TYPE_ALL;
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }

    public static boolean isGif(String pictureType) {
        return pictureType != null && pictureType.equalsIgnoreCase("image/gif");
    }

    public static boolean isHttp(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** A picture more than three times as tall as it is wide. */
    public static boolean isLongImg(LocalMedia media) {
        if (media == null) {
            return false;
        }
        int width = media.getWidth();
        int height = media.getHeight();
        if ((width <= 0 || height <= 0) && media.getPath() != null) {
            // Size not known from the picker: read it from the file header.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(media.getPath(), options);
            width = options.outWidth;
            height = options.outHeight;
        }
        return width > 0 && height > width * 3;
    }

    /** MIME type of an image file from its name, "image/jpeg" when the name tells nothing. */
    public static String createImageType(String path) {
        String extension = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
            }
        }
        switch (extension) {
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            default:
                return "image/jpeg";
        }
    }

    /** Media kind of a MIME type: TYPE_VIDEO, TYPE_AUDIO, else TYPE_IMAGE. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null) {
            if (pictureType.startsWith("video")) {
                return TYPE_VIDEO;
            }
            if (pictureType.startsWith("audio")) {
                return TYPE_AUDIO;
            }
        }
        return TYPE_IMAGE;
    }
}
