/*
 * Ends a view-click subscription by clearing the click listener on the subscribed view, so later
 * clicks no longer reach any emitter.
 */
package e.d.r0.binding;

import com.baijiayun.brtm.util.BRTMRxUtils;

import io.reactivex.functions.Cancellable;

public final class ViewClickDisposable implements Cancellable {
    public final BRTMRxUtils.ViewClickOnSubscribe onSubscribe;

    public ViewClickDisposable(BRTMRxUtils.ViewClickOnSubscribe onSubscribe) {
        this.onSubscribe = onSubscribe;
    }

    @Override
    public final void cancel() {
        this.onSubscribe.view.setOnClickListener(null);
    }
}
