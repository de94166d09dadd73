/*
 * Stateless pass-throughs: each call goes straight to the shared helper with no caching, so the
 * result is exactly what that helper returns.
 */
package app.util;

import android.content.Context;

import app.common.util.AppUtils;

/**
 * Configuration reads, through app.common.util.AppUtils.
 */
public class ConfigUtil {

    public static String getDeployEnv(Context context) {
        return AppUtils.getEnv(context);
    }

    public static String getConfigValue(Context context, String key) {
        return AppUtils.getMetaData(context, key);
    }
}
