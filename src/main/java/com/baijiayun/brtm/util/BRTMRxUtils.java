/*
 * Provides a null-tolerant dispose helper and a source that turns a view's clicks into an
 * Observable. On subscribe, the view's click listener is replaced with one that forwards to the
 * emitter, and a cancellable tied to this source is set so it runs when the stream is disposed.
 */
package com.baijiayun.brtm.util;

import android.view.View;

import e.d.r0.binding.ViewClickDisposable;
import e.d.r0.binding.ViewClickListener;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class BRTMRxUtils {

    public static void dispose(Disposable disposable) {
        // Null and already-disposed handles are skipped, so this can be called on a field that was
        // never assigned.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Emits the view's id on each click, until disposed.
     */
    public static class ViewClickOnSubscribe implements ObservableOnSubscribe<Integer> {
        public View view;

        public ViewClickOnSubscribe(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(ObservableEmitter<Integer> emitter) {
            // setOnClickListener replaces any listener already on the view, so only one click
            // stream or handler can be attached at a time.
            view.setOnClickListener(new ViewClickListener(this, emitter));
            emitter.setCancellable(new ViewClickDisposable(this));
        }
    }
}
