package com.baijiayun.brtm.viewmodels.interfaces;

/**
 * The room's chat: send a message to everyone, hear of messages.
 */
public interface IBRTMChatManager {
    void sendMessage(String content);

    void registerChatEventListener(IBRTMChatEventListener listener);
}
