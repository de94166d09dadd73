/*
 * Writes debug lines to logcat and, between start and stop, appends them with a timestamp to
 * files/log/bjfile.log. All three methods synchronize on the class, so the one shared writer is
 * never used while being replaced.
 */
package com.baijiayun.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Debug log that also goes to a file (files/log/bjfile.log) between start and stop.
 */
public class BJFileLog {
    private static Writer writer;

    public static synchronized void start(Context context) {
        // Closes any earlier writer first, so calling start twice leaves no open file behind.
        stop();
        File dir = new File(context.getFilesDir(), "log");
        try {
            dir.mkdirs();
            // Opened in append mode, so lines from earlier runs are kept.
            writer = new FileWriter(new File(dir, "bjfile.log"), true);
        } catch (IOException e) {
            // On failure only file output stops; d still logs to logcat.
            writer = null;
        }
    }

    public static synchronized void d(Class<?> tag, String message) {
        Log.d(tag.getSimpleName(), message);
        if (writer == null) return;
        try {
            writer.write(new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + tag.getSimpleName() + ": " + message + "\n");
            // Flushing after every line keeps the file complete even if stop is never called.
            writer.flush();
        } catch (IOException e) {
            Log.w("BJFileLog", e);
        }
    }

    public static synchronized void stop() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }
}
