/*
 * Read-only user view shared by the user models, user listener and chat messages.
 */
package com.baijiayun.brtm.models.imodels;

import com.baijiayun.brtm.context.BRTMConstants;

public interface IUserModel {
    String getUserId();

    String getNumber();

    String getName();

    String getAvatar();

    BRTMConstants.BRTMUserRole getRole();
}
