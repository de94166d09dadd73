/*
 * A single stateless lookup; every call goes to the shared helper again, with no caching here.
 */
package base.util.config;

import android.content.Context;

import app.common.util.AppUtils;

/**
 * Manifest meta-data, through app.common.util.AppUtils.
 */
public class AppConfig {

    public static String getValue(Context context, String key) {
        return AppUtils.getMetaData(context, key);
    }
}
