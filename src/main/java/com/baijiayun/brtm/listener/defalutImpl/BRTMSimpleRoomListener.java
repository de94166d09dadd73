/*
 * Base class with empty bodies for all five IBRTMRoomListener callbacks, so a subclass overrides
 * only those it needs.
 */
package com.baijiayun.brtm.listener.defalutImpl;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMRoomListener;

/**
 * Does nothing; override what you need.
 */
public class BRTMSimpleRoomListener implements IBRTMRoomListener {
    @Override
    public void onRoomJoined() {
    }

    @Override
    public void onLeaveRoom() {
    }

    @Override
    public void onError(BRTMError error) {
    }

    /**
     * value arrives as Object; an override must check and cast it itself.
     */
    @Override
    public void onBroadcastMessageReceived(String key, Object value) {
    }

    @Override
    public void onMessageReceived(String key, Object value, String fromNumber) {
    }
}
