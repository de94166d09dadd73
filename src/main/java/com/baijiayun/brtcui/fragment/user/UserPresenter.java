/*
 * Carries out member-list actions against the room and the shared UserAvStateService, using the
 * room's current user to tell the own user from others.
 */
package com.baijiayun.brtcui.fragment.user;

import com.baijiayun.brtcui.service.user.UserAvStateService;
import com.baijiayun.brtm.IBRTMRoom;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.imodels.IUserModel;

public class UserPresenter implements UserContract.Presenter {
    private final UserContract.View mView;
    private final IBRTMRoom brtmRoom;

    public UserPresenter(UserContract.View view, IBRTMRoom brtmRoom) {
        this.mView = view;
        this.brtmRoom = brtmRoom;
    }


    @Override
    public void changeUserAudioState(IUserModel userModel, boolean state) {
        // For the own user this changes availability, for anyone else enablement, both keyed by
        // the user's number; state is the requested new value.
        if (brtmRoom.getCurrentUser().getUserId().equals(userModel.getUserId())) {
            UserAvStateService.getInstance().updateAudioAvailable(userModel.getNumber(), state);
        } else {
            UserAvStateService.getInstance().updateAudioEnable(userModel.getNumber(), state);
        }
    }

    @Override
    public void changeUserVideoState(IUserModel userModel, boolean state) {
        if (brtmRoom.getCurrentUser().getUserId().equals(userModel.getUserId())) {
            UserAvStateService.getInstance().updateVideoAvailable(userModel.getNumber(), state);
        } else {
            UserAvStateService.getInstance().updateVideoEnable(userModel.getNumber(), state);
        }
    }

    @Override
    public IUserModel getCurrentUser() {
        // A missing room yields null, which the adapter's initState checks.
        return brtmRoom == null ? null : brtmRoom.getCurrentUser();
    }

    @Override
    public void kickOutUser(IUserModel userModel) {
        // Confirmation comes first: the kick request runs only when confirmed, and an error it
        // returns at once is shown as a toast.
        if (mView != null) {
            mView.showKickOutUserPopupWindow(userModel.getName(), v -> {
                BRTMError e = brtmRoom.getOnlineUserManager().requestKickOutUser(userModel.getNumber());
                if (e != null) {
                    mView.showToast(e.getMessage());
                }
            });
        }
    }

}
