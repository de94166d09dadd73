/*
 * Pairs the member-list presenter, which kicks users, toggles audio or video and reports the
 * current user, with a view that shows a kick confirmation and runs the given listener when it is
 * confirmed.
 */
package com.baijiayun.brtcui.fragment.user;

import com.baijiayun.brtcui.fragment.IBaseFragmentView;
import com.baijiayun.brtm.models.imodels.IUserModel;

public interface UserContract {
    interface Presenter {

        void kickOutUser(IUserModel userModel);

        /**
         * May return null when no room is available.
         */
        IUserModel getCurrentUser();

        void changeUserVideoState(IUserModel userModel, boolean state);

        void changeUserAudioState(IUserModel userModel, boolean state);

    }

    interface View extends IBaseFragmentView {

        void showKickOutUserPopupWindow(String userName, android.view.View.OnClickListener listener);

    }
}
