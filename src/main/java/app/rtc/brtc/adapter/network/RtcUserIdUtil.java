package app.rtc.brtc.adapter.network;

import android.content.Context;

public class RtcUserIdUtil {
    private static Context context;

    /** BrtcAdapter sets the application context when it is created. */
    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** User ids are decimal numbers; anything else (other peers, empty ids) is not a user. */
    public static boolean isValidUserId(String userId) {
        return userId != null && userId.matches("[0-9]{1,9}");
    }
}
