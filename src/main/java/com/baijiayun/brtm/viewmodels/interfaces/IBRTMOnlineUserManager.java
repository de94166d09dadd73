/*
 * Describes the room's online-user operations: paging through and reading users, the root user and
 * blocked users, kicking and searching by number, and reading or setting a user's permission at an
 * index.
 */
package com.baijiayun.brtm.viewmodels.interfaces;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.List;

/**
 * The room's online users; users are named by their number.
 */
public interface IBRTMOnlineUserManager {
    void loadMoreUser();

    List<IUserModel> getOnlineUser();

    IUserModel getRootUser();

    List<IUserModel> getBlockedUserList();

    BRTMError requestKickOutUser(String number);

    void searchUserByUserId(String number);

    boolean getUserAuthAtIndex(String number, int index);

    BRTMError setUserAuthWithIndex(String number, int index, boolean has);
}
