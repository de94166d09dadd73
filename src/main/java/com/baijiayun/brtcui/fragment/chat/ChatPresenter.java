/*
 * Passes chat sends from the fragment to the room's chat manager; plain text and emoji keys both
 * go out as ordinary messages through the same sendMessage call.
 */
package com.baijiayun.brtcui.fragment.chat;

import com.baijiayun.brtm.IBRTMRoom;

public class ChatPresenter implements ChatContract.Presenter {
    private IBRTMRoom brtmRoom;
    public ChatPresenter(IBRTMRoom brtmRoom) {
        this.brtmRoom = brtmRoom;
    }

    @Override
    public void onDestroy() {
        this.brtmRoom = null;
    }

    @Override
    public void sendMessage(String msg) {
        brtmRoom.getChatManager().sendMessage(msg);
    }

    @Override
    public void sendEmoji(String emojiKey) {
        brtmRoom.getChatManager().sendMessage(emojiKey);
    }
}
