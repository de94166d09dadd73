package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.context.BRTMError;

/**
 * Room events: joined, left, errors, broadcasts and peer messages.
 */
public interface IBRTMRoomListener {
    void onRoomJoined();

    void onLeaveRoom();

    void onError(BRTMError error);

    void onBroadcastMessageReceived(String key, Object value);

    void onMessageReceived(String key, Object value, String fromNumber);
}
