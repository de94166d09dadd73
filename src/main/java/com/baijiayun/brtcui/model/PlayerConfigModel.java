/*
 * Holds room, user and credential fields plus deploy settings. initPlayerConfig fills the fields,
 * and checkInValid tells whether a required one is missing.
 */
package com.baijiayun.brtcui.model;

import android.text.TextUtils;

public class PlayerConfigModel {

    /**
     * 房间号
     */
    public String roomId;
    /**
     * 用户编号
     */
    public int localUid;
    /**
     * 用户名
     */
    public String userName;
    /**
     * 应用id
     */
    public String appId;
    /**
     * 签名
     */
    public String sig;

    public int qosPreference = 1;
    /**
     * 服务
     */
    public int kDeployType = 0;

    /**
     * 是否创建
     */
    public boolean isCreate;

    public PlayerConfigModel(boolean create) {
        isCreate = create;
    }

    public int brtmDeployType = 2;

    /**
     * True when room id, app id or sig is null or empty; localUid and userName are not checked.
     */
    public boolean checkInValid() {
        return TextUtils.isEmpty(roomId) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(sig);
    }

    public void initPlayerConfig(String p_roomId, int p_localUid, String p_userName, String p_appId, String p_sig) {
        roomId = p_roomId;
        // The uid is stored times ten, so 7 becomes 70 and, while in int range, the value ends in
        // 0, which is the suffix UserAvStateService tests ids for.
        localUid = (p_localUid * 10);
        userName = p_userName;
        appId = p_appId;
        sig = p_sig;
    }
}
