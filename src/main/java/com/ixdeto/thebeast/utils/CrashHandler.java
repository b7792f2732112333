/*
 * In init, installs itself as the process-wide default uncaught-exception handler and keeps the
 * handler it replaces. On a crash it builds one text report with the time, app version, device
 * model, SDK level, thread name and stack trace. It writes the report to the internal error file,
 * then to a timestamped file in the log directory, and finally passes the exception on. init has
 * to run first, since it supplies the context and the directory that every later step uses.
 */
package com.ixdeto.thebeast.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获: an uncaught exception is written, with app and device facts, to a log file in the
 * directory given to init, and to the app's "error.txt", which is uploaded on the next start.
 * The exception then goes on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * The app-private file the home page reads and uploads on the next start.
     */
    private static final String ERROR_FILE = "error.txt";

    private static CrashHandler sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    private String mLogDir;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context, String logDir) {
        mContext = context.getApplicationContext();
        mLogDir = logDir;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again must not record this handler as its own predecessor, or the hand-off
        // in uncaughtException would call itself without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Saving is wrapped so that any failure in it, even a RuntimeException, cannot stop the
        // hand-off below.
        try {
            String report = buildReport(thread, ex);
            FileUtils.writeFile(mContext, ERROR_FILE, report);
            saveToLogDir(report);
        } catch (Throwable t) {
            Log.e(TAG, "saving the crash failed", t);
        }
        // With no earlier handler, the report is saved and nothing further is done here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private String buildReport(Thread thread, Throwable ex) {
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())).append('\n');
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("versionName=unknown\n");
        }
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        sb.append(writer);
        return sb.toString();
    }

    private void saveToLogDir(String report) {
        if (mLogDir == null) {
            return;
        }
        File dir = new File(mLogDir);
        // When the directory is missing and cannot be created, the log copy is skipped; error.txt
        // has already been written by then.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Names carry the time only to the second, so two crashes within one second write the same
        // file, and the later report replaces the earlier.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + ".log";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            out.write(report.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "writing " + name + " failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
