/*
 * Carries app-side user data into BRTMConfig. The id is fixed at construction and only readable,
 * while role, name and avatar stay public and can be changed.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;

/**
 * Who enters the room, as the app knows them.
 */
public class BRTMUserInfo {
    private final int userId;
    public BRTMConstants.BRTMUserRole userRole;
    public String userName;
    public String userAvatar;

    public BRTMUserInfo(int userId, BRTMConstants.BRTMUserRole userRole) {
        this.userId = userId;
        this.userRole = userRole;
    }

    public int getUserId() {
        return userId;
    }
}
