/*
 * Lets a Flowable receive one server message type, registering the same listeners as
 * BRTMWSResponseEmitter.
 */
package com.baijiayun.brtm.network;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

/**
 * The Flowable form of BRTMWSResponseEmitter.
 */
public class BRTMWSResponseEmitterFlowable<T> extends BRTMWSResponseEmitter<T> implements FlowableOnSubscribe<T> {

    public BRTMWSResponseEmitterFlowable(BRTMWSServer server, Class<T> clazz, String messageType) {
        super(server, clazz, messageType);
    }

    public BRTMWSResponseEmitterFlowable(BRTMWSServer server, Class<T> clazz, String messageType, boolean alsoSmallBlackboard) {
        super(server, clazz, messageType, alsoSmallBlackboard);
    }

    @Override
    public void subscribe(FlowableEmitter<T> emitter) {
        // FlowableEmitter is an Emitter, so the shared listen serves both; cancelling the Flowable
        // removes the listener.
        emitter.setCancellable(listen(emitter));
    }
}
