/*
 * RxJava consumer for a successful chat server login: it resets the chat server's reconnect delay,
 * stores the login model on the SDK context and completes the task with it.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;

import io.reactivex.functions.Consumer;

public final class ChatLoginConsumer implements Consumer {
    public final BRTMSDKContextImpl.TaskItemChatServer taskItem;

    public ChatLoginConsumer(BRTMSDKContextImpl.TaskItemChatServer taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void accept(Object o) {
        BRTMResChatLoginModel chatLoginModel = (BRTMResChatLoginModel) o;
        // The reset is skipped when no chat server is set.
        if (taskItem.sdkContext.chatServer != null) {
            taskItem.sdkContext.chatServer.resetReconnectDelay();
        }
        taskItem.sdkContext.mChatLoginModel = chatLoginModel;
        taskItem.setResult(chatLoginModel);
    }
}
