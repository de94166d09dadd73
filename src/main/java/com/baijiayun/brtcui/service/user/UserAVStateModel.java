/*
 * Per-user record of whether audio and video are enabled, available and playing, keyed by user
 * number. A stream can play only when it is both enabled and available, and needSync flags a
 * mismatch between that result and the recorded play state.
 */
package com.baijiayun.brtcui.service.user;

import com.baijiayun.brtm.models.imodels.IUserModel;

public class UserAVStateModel {

    public String userId;
    public IUserModel userModel;
    /**
     * Enabled defaults to true and availability to false, so a new user cannot play until
     * availability is reported.
     */
    public boolean enableAudio = true;
    public boolean enableVideo = true;
    public boolean audioAvailable = false;
    public boolean videoAvailable = false;
    public boolean audioPlayState = false;
    public boolean videoPlayState = false;

    public boolean canPlayAudio() {
        return enableAudio && audioAvailable;
    }

    public boolean canPlayVideo() {
        return enableVideo && videoAvailable;
    }

    public boolean needSyncAudio() {
        return canPlayAudio() != audioPlayState;
    }

    public boolean needSyncVideo() {
        return canPlayVideo() != videoPlayState;
    }

    public UserAVStateModel(String userId) {
        this.userId = userId;
    }

    public UserAVStateModel(IUserModel userModel) {
        this.userModel = userModel;
        this.userId = userModel.getNumber();
    }
}
