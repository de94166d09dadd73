package com.baijiayun.brtcui.activity.router;

/**
 * Registered through IRouterBridge; args is untyped, so cast it according to action.
 */
public interface IRouterReceiver {

    /**
     * 接收广播
     * @param action       广播的Action
     * @param args         广播参数
     */
    void onReceiveBroadCast(String action, Object args);
}
