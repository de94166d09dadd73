package app.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;

import f.a.p.c_2;

public final class ChatLoginConsumer implements c_2 {
    public final BRTMSDKContextImpl.TaskItemChatServer taskItem;

    public ChatLoginConsumer(BRTMSDKContextImpl.TaskItemChatServer taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void a(Object o) {
        BRTMResChatLoginModel chatLoginModel = (BRTMResChatLoginModel) o;
        // On login, reset the chat server's reconnect delay if a server exists.
        if (taskItem.sdkContext.chatServer != null) {
            taskItem.sdkContext.chatServer.resetReconnectDelay();
        }
        // Stored before setResult so result handlers can read it.
        taskItem.sdkContext.mChatLoginModel = chatLoginModel;
        taskItem.setResult(chatLoginModel);
    }
}
