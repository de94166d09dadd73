/*
 * Turns each click on the subscribed view into an emission of that view's id, read from the
 * subscribe object rather than from the view passed to onClick.
 */
package e.d.r0.binding;

import android.view.View;

import com.baijiayun.brtm.util.BRTMRxUtils;

import io.reactivex.ObservableEmitter;

public final class ViewClickListener implements View.OnClickListener {
    public final BRTMRxUtils.ViewClickOnSubscribe onSubscribe;
    public final ObservableEmitter emitter;

    public ViewClickListener(BRTMRxUtils.ViewClickOnSubscribe onSubscribe, ObservableEmitter emitter) {
        this.onSubscribe = onSubscribe;
        this.emitter = emitter;
    }

    @Override
    public final void onClick(View view) {
        // Once the subscriber has disposed, clicks are dropped instead of emitted.
        if (!this.emitter.isDisposed()) {
            this.emitter.onNext(this.onSubscribe.view.getId());
        }
    }
}
