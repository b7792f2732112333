/*
 * Wraps android.util.Log with a global level filter and a caller prefix. Each message method asks
 * isPrintLog whether the level and message qualify. buildMessage then prepends the thread id and
 * the calling class and method. The Throwable-only variants compare against LEVEL directly,
 * because their empty message would fail the blank check. LEVEL is a mutable public static that is
 * read on every call, so changing it takes effect at once for all callers.
 */
package com.ixdeto.thebeast.view.scan.zxing;

import android.util.Log;

import java.util.Locale;

/**
 * Logger
 */
public class ZXLogUtils {

    /**
     * All entries share this tag, the simple class name.
     */
    private static String TAG = ZXLogUtils.class.getSimpleName();


    /**
     * Levels rise with severity; a call is logged only when its level is at least LEVEL, and
     * LEVEL_NONE is above every real level.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;
    public static final int LEVEL_ASSERT = 6;
    public static final int LEVEL_NONE = 7;

    // set LEVEL_NONE to turn off logging,debug:select LEVEL_VERBOSE
    public static int LEVEL = LEVEL_VERBOSE;

    public static void v(String msg) {
        if (isPrintLog(msg, LEVEL_VERBOSE)) {
            Log.v(TAG, buildMessage(msg));
        }
    }

    public static void d(String msg) {
        if (isPrintLog(msg, LEVEL_DEBUG)) {
            Log.d(TAG, buildMessage(msg));
        }
    }


    public static void i(String msg) {
        if (isPrintLog(msg, LEVEL_INFO)) {
            Log.i(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg) {
        if (isPrintLog(msg, LEVEL_WARN)) {
            Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(Throwable tr) {
        if (LEVEL <= LEVEL_WARN) {
            // The empty message goes through buildMessage, so the entry still carries the thread
            // and caller prefix ahead of the stack trace.
            Log.w(TAG, buildMessage(""), tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (isPrintLog(msg, LEVEL_WARN)) {
            Log.w(TAG, buildMessage(msg), tr);
        }
    }

    public static void e(String msg) {
        if (isPrintLog(msg, LEVEL_ERROR)) {
            Log.e(TAG, buildMessage(msg));
        }
    }

    public static void e(Throwable tr) {
        if (LEVEL <= LEVEL_ERROR) {
            Log.e(TAG, buildMessage(""), tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (isPrintLog(msg, LEVEL_ERROR)) {
            Log.e(TAG, buildMessage(msg), tr);
        }
    }

    public static void wtf(String msg) {
        if (isPrintLog(msg, LEVEL_ASSERT)) {
            Log.wtf(TAG, buildMessage(msg));
        }
    }

    public static void wtf(Throwable tr) {
        if (LEVEL <= LEVEL_ASSERT) {
            Log.wtf(TAG, buildMessage(""), tr);
        }
    }

    public static void wtf(String msg, Throwable tr) {
        if (isPrintLog(msg, LEVEL_ASSERT)) {
            Log.wtf(TAG, buildMessage(msg), tr);
        }
    }

    private static boolean isPrintLog(String msg, int logLevel) {
        // Redundant with the comparison below for these levels, since 7 exceeds them all, but it
        // makes the off switch explicit.
        if (LEVEL == LEVEL_NONE) {
            return false;
        }
        // Null, empty or whitespace-only messages are dropped, so v(null) or e(" ") logs nothing.
        if (StringUtils.isBlank(msg)) {
            return false;
        }
        // With LEVEL set to LEVEL_INFO (3), d (2) is dropped and w (4) is printed.
        if (logLevel < LEVEL) {
            return false;
        }
        return true;
    }

    private static String buildMessage(String msg) {
        try {
            StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
            String caller_str = "<unknown>";
            // Walk up the stack looking for the first caller outside of ZXLogUtils.
            // It will be at least two frames up, so start there.
            for (int i = 2; i < stackTrace.length; i++) {
                Class<?> clazz = stackTrace[i].getClass();
                if (!clazz.equals(ZXLogUtils.class)) {
                    String callingClass = stackTrace[i].getClassName();
                    // Strips the package, then everything up to the last '$', so
                    // "com.example.Foo$Bar" becomes "Bar" and an anonymous "Foo$1" becomes "1".
                    callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                    callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                    caller_str = callingClass + "." + stackTrace[i].getMethodName();
                    break;
                }
            }
            // Produces text such as "[1] MainActivity.onCreate: started". Locale.CHINA only
            // affects how %d is rendered, which stays ASCII digits.
            return String.format(Locale.CHINA, "[%d] %s: %s", Thread.currentThread()
                    .getId(), caller_str, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while inspecting the stack falls back to the bare message.
        return msg;
    }

}
