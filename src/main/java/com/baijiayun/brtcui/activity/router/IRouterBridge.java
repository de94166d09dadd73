/*
 * Callbacks from room fragments to their host: room access, kick-out handling, popups, closing
 * fragments, and registering IRouterReceiver instances for broadcasts.
 */
package com.baijiayun.brtcui.activity.router;

import android.widget.PopupWindow;

import com.baijiayun.brtcui.fragment.BaseRouterFragment;
import com.baijiayun.brtm.IBRTMRoom;
import com.baijiayun.brtm.context.BRTMError;

public interface IRouterBridge {

    void onKickOut(BRTMError error);

    IBRTMRoom getBRTMRoom();

    void showQuitTipPopupWindow();

    void showPopupWindowInFullScreen(PopupWindow popupWindow);

    void onCloseFragment(BaseRouterFragment fragment);

    void showChatRedPoint();

    void onDocumentServiceEnable(boolean enable, String message);

    /**
     * Registered receivers get onReceiveBroadCast calls with an action and its arguments.
     */
    void registerRouterReceiver(IRouterReceiver receiver);

    void unRegisterRouterReceiver(IRouterReceiver receiver);
}
