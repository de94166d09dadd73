package com.baijiayun.brtm.models;

/**
 * What joinRoomWithConfig needs: the room, the user and the app's sig for them.
 */
public class BRTMConfig {
    public String roomId;
    public BRTMUserInfo userInfo;
    public String sig;

    public BRTMConfig(String roomId, BRTMUserInfo userInfo, String sig) {
        this.roomId = roomId;
        this.userInfo = userInfo;
        this.sig = sig;
    }
}
