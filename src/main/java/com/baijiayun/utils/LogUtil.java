package com.baijiayun.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's log. Levels are Constant.BRTCLogLevel ids (verbose 0 to error 4); lines below the
 * current level are dropped, the rest go to logcat when enabled, to brtc.log in the log
 * directory when one is set (made when missing), and to the listener.
 */
public class LogUtil {
    private static int currentLevel = 0;
    private static boolean out2logcat = false;
    private static String logDirPath;
    private static BRTCLogListener listener;

    /** Without a directory of its own, the log goes to the app's files dir. */
    public static void init(Context context) {
        if (logDirPath == null && context != null && context.getFilesDir() != null) {
            logDirPath = context.getFilesDir().getAbsolutePath();
        }
    }

    public static void setOut2logcat(boolean enable) {
        out2logcat = enable;
    }

    public static void setLogDirPath(String path) {
        logDirPath = path;
    }

    public static void setCurrentLevel(int level) {
        currentLevel = level;
    }

    public static void setBRTCLogListener(BRTCLogListener logListener) {
        listener = logListener;
    }

    public static void v(String tag, String msg) {
        log(0, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(1, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(4, tag, msg);
    }

    private static synchronized void log(int level, String tag, String msg) {
        if (level < currentLevel) {
            return;
        }
        if (out2logcat) {
            Log.println(Log.VERBOSE + level, tag, msg);
        }
        if (logDirPath != null) {
            new File(logDirPath).mkdirs();
            try (FileWriter writer = new FileWriter(new File(logDirPath, "brtc.log"), true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + "VDIWE".charAt(level) + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w("LogUtil", "cannot write log: " + e);
            }
        }
        if (listener != null) {
            listener.onLog(level, tag, msg);
        }
    }
}
