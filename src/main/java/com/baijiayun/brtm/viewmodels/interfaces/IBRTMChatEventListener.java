/*
 * Receives chat events: each new message on its own, and the room's message history as one list.
 */
package com.baijiayun.brtm.viewmodels.interfaces;

import com.baijiayun.brtm.models.chatresponse.IBRTMMessageModel;

import java.util.List;

public interface IBRTMChatEventListener {
    void onReceiveMessage(IBRTMMessageModel message);

    void onGetMessageAll(List<IBRTMMessageModel> messages);
}
