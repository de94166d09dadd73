package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.List;
import java.util.Map;

/**
 * Online users of the room: who comes and goes, search results, permission changes, kick-out.
 */
public interface IBRTMUserListener {
    void onUserIn(IUserModel user);

    void onUserOut(IUserModel user);

    void onUserListUpdate(List<IUserModel> users);

    void onBlockUserListUpdate(List<IUserModel> users);

    void onSearchUserResult(List<IUserModel> users);

    void onResponseUserUpdateWithAuth(IUserModel user, Map<Integer, Boolean> modifiedAuth);

    void onKickOut(BRTMError error);
}
