/*
 * Holds a value and calls each registered listener, synchronously on the setter's thread, every
 * time the value is set. LPKVOFlowableOnSubscribe connects a subject to RxJava: on subscribe it
 * registers a listener that forwards values to the emitter, and it hands the emitter a cancellable
 * built from the source and that listener.
 */
package com.baijiayun.brtm.util;

import e.d.r0.binding.KvoSubscriptionDisposable;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value whose changes can be listened to, or subscribed to as a Flowable.
 */
public class BRTMKVOSubject<T> {
    private T parameter;
    /**
     * A copy-on-write list, so a listener can register or unregister while a notification is
     * running without breaking the loop.
     */
    private final List<OnParameterChangedListener<T>> listeners = new CopyOnWriteArrayList<>();

    public BRTMKVOSubject(T parameter) {
        this.parameter = parameter;
    }

    /**
     * Listeners are called on every set, even when the new value equals the old one.
     */
    public void setParameter(T parameter) {
        this.parameter = parameter;
        for (OnParameterChangedListener<T> listener : listeners) {
            listener.onParameterChanged(parameter);
        }
    }

    public void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
        listeners.add(listener);
    }

    public void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
        listeners.remove(listener);
    }

    public interface OnParameterChangedListener<T> {
        void onParameterChanged(T parameter);
    }

    /**
     * Emits every later value of the subject; holds the subject weakly.
     */
    public static class LPKVOFlowableOnSubscribe<T> implements FlowableOnSubscribe<T> {
        /**
         * Held weakly, so a subscription does not keep the subject alive.
         */
        public WeakReference<BRTMKVOSubject<T>> mParameter;

        public LPKVOFlowableOnSubscribe(BRTMKVOSubject<T> subject) {
            this.mParameter = new WeakReference<>(subject);
        }

        @Override
        public void subscribe(FlowableEmitter<T> emitter) {
            BRTMKVOSubject<T> subject = mParameter.get();
            // When the subject has already been collected, the stream completes at once without
            // emitting anything.
            if (subject == null) {
                emitter.onComplete();
                return;
            }
            // Only later values are forwarded; the current value is not emitted when the stream is
            // subscribed.
            OnParameterChangedListener<T> listener = emitter::onNext;
            subject.registerParameterChangedListener(listener);
            // When the subscription is disposed, the emitter runs this KvoSubscriptionDisposable,
            // built from this source and the registered listener.
            emitter.setCancellable(new KvoSubscriptionDisposable(this, listener));
        }
    }
}
