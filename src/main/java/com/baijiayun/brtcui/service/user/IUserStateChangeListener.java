/*
 * Callbacks that UserAvStateService sends to registered listeners, called on whichever thread made
 * the update.
 */
package com.baijiayun.brtcui.service.user;

import java.util.List;

public interface IUserStateChangeListener {

    void onUserListChanged(List<UserAVStateModel> models);

    void onAudioCanPlayChanged(UserAVStateModel model);

    void onVideoCanPlayChanged(UserAVStateModel model);

    void onAudioPlayStateChanged(UserAVStateModel model);

    void onVideoPlayStateChanged(UserAVStateModel model);
}
