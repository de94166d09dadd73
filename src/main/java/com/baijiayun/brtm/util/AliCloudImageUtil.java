package com.baijiayun.brtm.util;

import android.text.TextUtils;

/**
 * Asks the image host for a picture scaled to fit w x h (OSS image processing parameters).
 */
public class AliCloudImageUtil {
    public static String getScaledUrl(String url, String mode, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "x-oss-process=image/resize," + mode + ",w_" + width + ",h_" + height;
    }
}
