package org.jaltavia.sdk.model.input;

import android.app.Application;

import org.jaltavia.sdk.model.BRTCUser;

/**
 * What joinRoom needs: the app, the room, the local user, the app sig that buys the RTC token,
 * and the application context.
 */
public class BRTCConfig {
    public String appId;
    public String roomId;
    public BRTCUser user;
    public String sign;
    public Application context;

    public BRTCConfig(String appId, String roomId, BRTCUser user, String sign, Application context) {
        this.appId = appId;
        this.roomId = roomId;
        this.user = user;
        this.sign = sign;
        this.context = context;
    }
}
