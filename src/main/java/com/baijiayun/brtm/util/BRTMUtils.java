package com.baijiayun.brtm.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

public class BRTMUtils {

    /**
     * The network the device is on, as the enter-room request reports it.
     */
    public enum NetworkType {
        None(0), Wifi(1), Mobile(2), Other(3);

        private final int type;

        NetworkType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * The "brtmUrl" entry of the brtc_config preferences: the room server's address, which takes the place of
     * the hosts the code names (room, document and whiteboard picture); null when unset.
     */
    public static String getBrtmUrl(Context context) {
        return context.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).getString("brtmUrl", null);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * False for a missing context or an activity that is finishing or gone.
     */
    public static boolean checkContextValid(Context context) {
        if (context instanceof Activity) {
            return !((Activity) context).isFinishing() && !((Activity) context).isDestroyed();
        }
        return context != null;
    }

    public static boolean equals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /**
     * Hides the middle four digits of an 11-digit phone number; other names are returned as they are.
     */
    public static String getEncodePhoneNumber(String name) {
        if (name != null && name.matches("\\d{11}")) {
            return name.substring(0, 3) + "****" + name.substring(7);
        }
        return name;
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.None;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.Wifi;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkType.Mobile : NetworkType.Other;
    }

    /**
     * The address a document request goes to; addresses are used as they are given.
     */
    public static String getTransFormUrl(String url) {
        return url;
    }

    public static boolean isImageFile(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
