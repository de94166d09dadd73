package com.baijiayun.brtm.network;

import com.baijiayun.brtm.context.BRTMConstants;

import io.reactivex.Emitter;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Cancellable;

/**
 * Emits each message of one type from the server, as the given model. With alsoSmallBlackboard the
 * type's small-blackboard form ("s_" + type) is emitted too.
 */
public class BRTMWSResponseEmitter<T> implements ObservableOnSubscribe<T> {
    private final BRTMWSServer server;
    private final Class<T> clazz;
    private final String messageType;
    private final boolean alsoSmallBlackboard;

    public BRTMWSResponseEmitter(BRTMWSServer server, Class<T> clazz, String messageType) {
        this(server, clazz, messageType, false);
    }

    public BRTMWSResponseEmitter(BRTMWSServer server, Class<T> clazz, String messageType, boolean alsoSmallBlackboard) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
        this.alsoSmallBlackboard = alsoSmallBlackboard;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        emitter.setCancellable(listen(emitter));
    }

    /**
     * Hands each message on until the returned Cancellable is called.
     */
    protected Cancellable listen(Emitter<T> emitter) {
        BRTMWSServer.OnMessageListener listener = message -> emitter.onNext(BRTMWSServer.parseMessage(message, clazz));
        server.addMessageListener(messageType, listener);
        if (alsoSmallBlackboard) {
            server.addMessageListener(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + messageType, listener);
        }
        return () -> server.removeMessageListener(listener);
    }
}
