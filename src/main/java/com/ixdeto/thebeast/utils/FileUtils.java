package com.ixdeto.thebeast.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.ixdeto.thebeast.base.WebviewDialogFragment;
import com.ixdeto.thebeast.model.bean.RecordInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件工具类, and the holder of the app-wide state that screens hand to each other
 * (cart size, the deep link to open after login or payment, ids waiting for login).
 */
public class FileUtils {

    /**
     * Number of items in the cart, shown by the header badges.
     */
    public static int mCartSize = 0;

    /**
     * Deep link to open once the user has logged in (set before sending the user to login).
     */
    public static String deeplink_after_login = "";

    /**
     * Deep link to open once a payment succeeded.
     */
    public static String deepLinkAfterPaySuccess = "";

    /**
     * Article waiting for an action after login or share.
     */
    public static String discover_article_id = "";

    /**
     * Unboxing item waiting for an action after login or share.
     */
    public static String unboxing_item_id = "";

    /**
     * The splash advertisement shows at most once per process.
     */
    public static boolean isAdvertiseShowed = false;

    /**
     * Extras of a deep-link page kept for after login.
     */
    public static Bundle mBundle = new Bundle();

    /**
     * The last voice record handed over by the JS bridge.
     */
    public static RecordInfo recordInfo;

    /**
     * The web dialog the JS bridge opened, so that it can close it again.
     */
    public static WebviewDialogFragment mWebviewDialogFragment;

    /**
     * Cache sub-directory uniqueName: in the external cache when external storage is mounted,
     * else in the internal cache.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir.getPath() + File.separator + uniqueName);
    }

    /**
     * The file name at the end of a url, without its query or fragment.
     */
    public static String getFileNameByUrl(String url) {
        if (url == null) {
            return "";
        }
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Whether the file at path exists and is not empty (a download that stopped early leaves an
     * empty file). name is the file name the path ends in.
     */
    public static boolean isFileExistsAndFull(Context context, String path, String name) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory() && name != null) {
            file = new File(file, name);
        }
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * A new empty jpg in the app's picture directory, for the camera or a crop to write into.
     */
    public static File createTempImageFile() throws IOException {
        Context context = UIUtils.getContext();
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null) {
            storageDir = new File(context.getFilesDir(), "Pictures");
        }
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    public static void cropImage(Activity activity, File source, File output, int requestCode) {
        if (source == null) {
            return;
        }
        cropImage(activity, getUriForFile(activity, source), output, requestCode);
    }

    /**
     * Opens the system crop screen on source; the cropped picture is written to output and the
     * result comes back to activity with requestCode.
     */
    public static void cropImage(Activity activity, Uri source, File output, int requestCode) {
        if (source == null || output == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        Uri outputUri = getUriForFile(activity, output);
        intent.setClipData(ClipData.newRawUri("", outputUri));
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputUri);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT > 23) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The extension of a file name with its dot (".jpg"), or "" when it has none.
     */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            return fileName.substring(dot);
        }
        return "";
    }

    /**
     * Size in bytes of a file, or of everything under a directory.
     */
    public static long getFileSizes(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSizes(child);
            }
        }
        return size;
    }

    /**
     * Byte count as text: B, KB, MB or GB with two decimals.
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size <= 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Text of the file name in the app's internal files, "" when it does not exist.
     */
    public static String readFile(Context context, String name) {
        if (context == null) {
            context = UIUtils.getContext();
        }
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Replaces the content of the file name in the app's internal files.
     */
    public static void writeFile(Context context, String name, String content) {
        if (context == null) {
            context = UIUtils.getContext();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), name), false);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Whether a member is logged in.
     */
    public static boolean getIsLogin() {
        return PreferenceUtils.INSTANCE.isLogined(UIUtils.getContext());
    }
}
