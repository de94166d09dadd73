/*
 * Static logging front: each level writes to Android's Log under "BRTMCore" or a given tag, but
 * only while the global enableLog switch, off by default, is on.
 */
package com.baijiayun.brtm;

import android.util.Log;

import com.baijiayun.brtm.context.BRTMError;

public class BRTMLogger {
    public static boolean enableLog=false;
    private static final String TAG = "BRTMCore";
    private int logLevel = 0;

    public static void d(String info) {
        d(TAG, info);
    }

    public static void d(String TAG, String info) {
        if (enableLog) {
            Log.d(TAG, info);
        }
    }

    public static void e(String info) {
        e(TAG, info);
    }

    public static void e(String TAG, String info) {
        if (enableLog) {
            Log.e(TAG, info);
        }
    }

    public static void w(String info) {
        w(TAG, info);
    }

    public static void w(String TAG, String info) {
        if (enableLog) {
            Log.w(TAG, info);
        }
    }

    public static void v(String info) {
        v(TAG, info);
    }

    public static void v(String TAG, String info) {
        if (enableLog) {
            Log.v(TAG, info);
        }
    }

    /**
     * Writes the error as "code=<code>, errorMessage=<message>" at error level under the default
     * tag.
     */
    public static void e(BRTMError error){
        e("code=" + error.getCode() + ", errorMessage=" +error.getMessage());
    }

}
