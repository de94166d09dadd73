/*
 * Bridges the chat server to listeners. Incoming single messages and the full history are moved to
 * the main thread and handed to every registered listener. A chat task queue is made and started
 * in the constructor. When it finishes, the history is requested, and the reply comes back through
 * the history subscription.
 */
package com.baijiayun.brtm.viewmodels;

import com.baijiayun.brtm.context.BRTMSDKTaskQueue;
import com.baijiayun.brtm.context.IBRTMSDKContext;
import com.baijiayun.brtm.models.chatresponse.IBRTMMessageModel;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatEventListener;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The room's chat. Made on first use; it logs in to the chat server, then asks for the messages
 * so far.
 */
public class BRTMChatViewModel extends BRTMBaseViewModel implements IBRTMChatManager {
    /**
     * Copy-on-write lets listeners register from any thread while the main thread loops over them.
     */
    private final List<IBRTMChatEventListener> listeners = new CopyOnWriteArrayList<>();
    private final BRTMSDKTaskQueue chatTaskQueue;

    public BRTMChatViewModel(IBRTMSDKContext sdkContext) {
        super(sdkContext);
        compositeDisposable.add(sdkContext.getChatServer().getObservableOfReceiveMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    for (IBRTMChatEventListener listener : listeners) {
                        listener.onReceiveMessage(message);
                    }
                }));
        compositeDisposable.add(sdkContext.getChatServer().getObservableOfMessageAll()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(messageAll -> {
                    // A fresh list is handed out each time; a null message list from the server
                    // becomes an empty one.
                    List<IBRTMMessageModel> messages = new ArrayList<>();
                    if (messageAll.messageList != null) {
                        messages.addAll(messageAll.messageList);
                    }
                    for (IBRTMChatEventListener listener : listeners) {
                        listener.onGetMessageAll(messages);
                    }
                }));
        chatTaskQueue = sdkContext.createChatTaskQueue(new BRTMSDKTaskQueue.LPTaskQueueListener() {
            @Override
            public void onTaskQueueShouldStart(BRTMSDKTaskQueue queue) {
            }

            @Override
            public boolean areYouNeedPauseTheTaskQueue(BRTMSDKTaskQueue queue, BRTMSDKTaskQueue.TaskItem item) {
                // The queue pauses on the first task that reports an error, so
                // onTaskQueueFinished, and with it the history request, depends on every task
                // succeeding.
                return item.getError() != null;
            }

            @Override
            public void onTaskQueueFinished(BRTMSDKTaskQueue queue) {
                // The reply arrives through the getObservableOfMessageAll subscription above and
                // reaches listeners as onGetMessageAll.
                getLPSDKContext().getChatServer().requestMessageAll();
            }
        });
        chatTaskQueue.start();
    }

    @Override
    public void sendMessage(String content) {
        getLPSDKContext().getChatServer().sendMessage(content);
    }

    @Override
    public void registerChatEventListener(IBRTMChatEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void destroy() {
        // Subscriptions end first so that no message reaches listeners while the queue stops and
        // the list is cleared.
        super.destroy();
        chatTaskQueue.stop();
        listeners.clear();
    }
}
