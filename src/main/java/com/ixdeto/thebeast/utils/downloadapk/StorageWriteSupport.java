/*
 * Resolves files under one directory on external storage for subclasses that write downloads, and
 * offers a mount check, path builders and cleanup of that directory. The directory, parent, is
 * fixed by the constructor and may stay null. In that case getFile falls back to the bare file
 * name, while the path and delete helpers can't use it. context is filled in by subclasses.
 */
package com.ixdeto.thebeast.utils.downloadapk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * @描述: 本地文件存储辅助类
 */
public abstract class StorageWriteSupport {
    public static final String LOG_TAG = StorageWriteSupport.class.getName();
    protected static final String MIMETYPE = "application/vnd.android.package-archive";
    // sd卡
    protected File sdcard;
    // 当前目录
    private File parent;

    protected Context context;

    /**
     * Accepts the directory only if it already exists; otherwise parent stays null.
     */
    protected StorageWriteSupport(File parent) {
        this.sdcard = Environment.getExternalStorageDirectory();
        if (parent != null && parent.exists()) {
            this.parent = parent;
        } else {
            System.out.println("file abord");
        }
    }

    /**
     * Creates the directory under the external storage root only when storage is mounted and
     * ignore is true; in every other case parent stays null. For parent "apk" the directory is the
     * root's path plus "/apk", and mkdirs creates any missing levels.
     */
    protected StorageWriteSupport(String parent, boolean ignore) {
        this.sdcard = Environment.getExternalStorageDirectory();
        if (!isCardMounted() || !ignore) {
            Log.i(LOG_TAG, "sdcard not mounted,ignore");
            return;
        }
        try {
            this.parent = new File(sdcard.getAbsolutePath() + "/" + parent);
            if (!this.parent.exists()) {// 目录不存在时才创建
                if (this.parent.mkdirs()) {
                    Log.v(LOG_TAG, "create parent path " + this.parent.getAbsolutePath() + " successful");
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "init StorageWriteSupport error:", ex);
        }

    }

    protected StorageWriteSupport(String parent) {
        this(parent, true);
    }


    /**
     * With a null parent, File treats fileName alone as the path.
     */
    protected File getFile(String fileName) {
        return new File(parent, fileName);
    }

    /**
     * 判断sd卡是否被挂载
     *
     * @return true可用，反之不可用
     */
    public boolean isCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取文件path
     *
     * @param filename String 给定文件名
     * @return String  完整的文件
     */
    public String getSdcardFilePath(String filename) {
        return parent.getAbsolutePath() + File.separator + filename;
    }

    /**
     * 通过文件夹，文件名获取File
     *
     * @param dir      String 文件夹目录
     * @param fileName String 文件名字
     * @return String 完整File的path
     */
    public String getSdcardFilePath(String dir, String fileName) {
        // Built from the storage root and dir, without using parent.
        return this.sdcard.getAbsolutePath() + File.separator + dir + File.separator + fileName;
    }

    /**
     * 获取File
     *
     * @param filename 文件名字
     * @return 完整的File
     */
    public File getSdcardFile(String filename) {
        return new File(getSdcardFilePath(filename));
    }

    /**
     * 通过文件夹，文件名获取File
     *
     * @param dir      String 文件夹目录
     * @param fileName String 文件名字
     * @return 完整的File
     */
    public File getSdcardFile(String dir, String fileName) {
        return new File(getSdcardFilePath(dir, fileName));
    }

    /***
     * 删除父目录下所有的文件以及自身
     */
    public void deleteFolder() {
        // Only plain files are deleted; if a subdirectory remains, the final delete of the
        // non-empty parent fails and the folder stays. listFiles returns null when parent is
        // missing or not a directory, which skips the loop.
        try {
            File[] files = parent.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            parent.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /***
     * 删除父目录下所有的文件，目录不删除
     */
    public void deleteAllFiles() {
        // The same file pass as deleteFolder but it keeps the directory; subdirectories and their
        // contents are untouched.
        try {
            File[] files = parent.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
