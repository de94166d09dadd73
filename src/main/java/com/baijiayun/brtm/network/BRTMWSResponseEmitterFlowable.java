package com.baijiayun.brtm.network;

import com.baijiayun.brtm.context.BRTMConstants;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * Emits each message of one type from the server, as the given model. With alsoSmallBlackboard the
 * type's small-blackboard form ("s_" + type) is emitted too; the Flowable form of BRTMWSResponseEmitter.
 */
public class BRTMWSResponseEmitterFlowable<T> implements FlowableOnSubscribe<T> {
    private final BRTMWSServer server;
    private final Class<T> clazz;
    private final String messageType;
    private final boolean alsoSmallBlackboard;

    public BRTMWSResponseEmitterFlowable(BRTMWSServer server, Class<T> clazz, String messageType) {
        this(server, clazz, messageType, false);
    }

    public BRTMWSResponseEmitterFlowable(BRTMWSServer server, Class<T> clazz, String messageType, boolean alsoSmallBlackboard) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
        this.alsoSmallBlackboard = alsoSmallBlackboard;
    }

    @Override
    public void subscribe(FlowableEmitter<T> emitter) {
        BRTMWSServer.OnMessageListener listener = message -> emitter.onNext(BRTMWSServer.parseMessage(message, clazz));
        server.addMessageListener(messageType, listener);
        if (alsoSmallBlackboard) {
            server.addMessageListener(BRTMConstants.SMALL_BLACKBOARD_SIGNAL_PREFIX + messageType, listener);
        }
        emitter.setCancellable(() -> server.removeMessageListener(listener));
    }
}
