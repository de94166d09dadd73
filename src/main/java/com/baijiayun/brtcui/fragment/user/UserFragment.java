/*
 * Shows the room's member list, with a count in the title, built from the shared
 * UserAvStateService. The room's user-list updates are written into that service and then redrawn,
 * and audio or video play-state changes reported by the service also trigger a redraw. initView
 * builds the adapter and registers this fragment with the service, and onLeaveRoom unregisters it.
 * A kick-out reported by the room goes to the router with a fixed message, and kick confirmations
 * are shown in a full-screen popup.
 */
package com.baijiayun.brtcui.fragment.user;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.router.IRouterBridge;
import com.baijiayun.brtcui.fragment.BaseRouterFragment;
import com.baijiayun.brtcui.service.user.IUserStateChangeListener;
import com.baijiayun.brtcui.service.user.UserAVStateModel;
import com.baijiayun.brtcui.service.user.UserAvStateService;
import com.baijiayun.brtcui.widget.CommonTitlePopupWindow;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.List;
import java.util.Map;

public class UserFragment extends BaseRouterFragment implements UserContract.View, IUserStateChangeListener {
    private UserContract.Presenter mPresenter;
    private UserListAdapter userListAdapter;
    /**
     * Kept in a field so the button lambdas can dismiss the window they belong to.
     */
    private PopupWindow kickOutConfirmPopupWindow;

    @SuppressLint("SetTextI18n")
    private void updateCurrentUsers() {
        if (!hasInitView) {
            return;
        }
        List<UserAVStateModel> models = UserAvStateService.getInstance().getAllUserAvStateModel();
        userListAdapter.setUserModels(models);
        mTitle.setText("成员列表（" + userListAdapter.getItemCount() + "）");
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_user;
    }

    @Override
    public void initPresenter() {
        mPresenter = new UserPresenter(this, brtmRoom);
    }

    @Override
    public void initRoomListener(IRouterBridge routerBridge) {
        // Of the room's user events, only list updates and kick-outs act here; the rest are
        // ignored.
        routerBridge.getBRTMRoom().setUserListener(new IBRTMUserListener() {
            @Override
            public void onUserIn(IUserModel userModel) {

            }

            @Override
            public void onUserOut(IUserModel userModel) {
            }

            @Override
            public void onUserListUpdate(List<IUserModel> userModels) {
                // The service is updated first so the redraw reads the new list.
                UserAvStateService.getInstance().updateUserList(userModels);
                updateCurrentUsers();
            }

            @Override
            public void onBlockUserListUpdate(List<IUserModel> blockUserList) {

            }

            @Override
            public void onSearchUserResult(List<IUserModel> userModels) {

            }

            @Override
            public void onResponseUserUpdateWithAuth(IUserModel user, Map<Integer, Boolean> updateList) {

            }

            @Override
            public void onKickOut(BRTMError e) {
                // Replaces the error message with a fixed notice before handing the error to the
                // router.
                e.setMessage("您已被踢出房间");
                routerBridge.onKickOut(e);
            }
        });
    }

    @Override
    public void initRoomReq(IRouterBridge routerBridge) {
        routerBridge.getBRTMRoom().getOnlineUserManager().loadMoreUser();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        RecyclerView recyclerView = contentView.findViewById(R.id.fragment_user_list_container);
        // initPresenter must already have run, because setUserModels below calls the presenter for
        // the current user.
        userListAdapter = new UserListAdapter(mPresenter);
        List<UserAVStateModel> models = UserAvStateService.getInstance().getAllUserAvStateModel();
        userListAdapter.setUserModels(models);
        mTitle.setText("成员列表（" + userListAdapter.getItemCount() + "）");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(userListAdapter);
        // Registration comes after the adapter exists, so service callbacks always find it;
        // onLeaveRoom removes it.
        UserAvStateService.getInstance().registerStateChangeListener(this);
    }

    @Override
    public String titleText() {
        // Starting title; initView and updateCurrentUsers write the real count into mTitle.
        return "成员列表（1）";
    }

    @Override
    public boolean showWithLandScape() {
        return false;
    }

    @Override
    public void onLeaveRoom() {
        super.onLeaveRoom();
        UserAvStateService.getInstance().unregisterStateChangeListener(this);
    }

    /**
     * Only play-state changes trigger a redraw; availability and list changes from the service are
     * ignored, because the list already arrives through the room listener.
     */
    @Override
    public void onAudioCanPlayChanged(UserAVStateModel state) {

    }

    @Override
    public void onAudioPlayStateChanged(UserAVStateModel state) {
        updateCurrentUsers();
    }

    @Override
    public void onVideoCanPlayChanged(UserAVStateModel state) {
    }

    @Override
    public void onVideoPlayStateChanged(UserAVStateModel state) {
        updateCurrentUsers();
    }

    @Override
    public void onUserListChanged(List<UserAVStateModel> userAVStateModelList) {

    }

    @Override
    public void showKickOutUserPopupWindow(String userName, android.view.View.OnClickListener listener) {
        // Confirm runs the listener and then dismisses; cancel only dismisses.
        kickOutConfirmPopupWindow = new CommonTitlePopupWindow.Builder(context)
                .setTitle("提示")
                .setContent("确认要踢出“" + userName + "”？")
                .setNegativeBtn("取消", v -> kickOutConfirmPopupWindow.dismiss())
                .setPositiveBtn("踢出", v -> {
                    listener.onClick(v);
                    kickOutConfirmPopupWindow.dismiss();
                })
                .setLandScape(false)
                .create();
        routerBridge.showPopupWindowInFullScreen(kickOutConfirmPopupWindow);
    }
}
