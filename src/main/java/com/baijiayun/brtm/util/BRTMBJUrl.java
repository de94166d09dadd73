package com.baijiayun.brtm.util;

import android.net.Uri;

/**
 * The parts of a picture address that the backup-host swap needs.
 */
public class BRTMBJUrl {
    private final String host;

    private BRTMBJUrl(String host) {
        this.host = host;
    }

    public static BRTMBJUrl parse(String url) {
        return new BRTMBJUrl(Uri.parse(url).getHost());
    }

    public String getHost() {
        return host;
    }
}
