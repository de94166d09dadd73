/*
 * Cancels a parameter-change subscription by removing its listener from the subject, which the
 * subscribe object holds through a weak reference. If no reference was set, cancelling does
 * nothing.
 */
package e.d.r0.binding;

import com.baijiayun.brtm.util.BRTMKVOSubject;

import io.reactivex.functions.Cancellable;

import java.lang.ref.WeakReference;

public final class KvoSubscriptionDisposable implements Cancellable {
    public final BRTMKVOSubject.LPKVOFlowableOnSubscribe onSubscribe;
    public final BRTMKVOSubject.OnParameterChangedListener listener;

    public KvoSubscriptionDisposable(BRTMKVOSubject.LPKVOFlowableOnSubscribe onSubscribe, BRTMKVOSubject.OnParameterChangedListener listener) {
        this.onSubscribe = onSubscribe;
        this.listener = listener;
    }

    @Override
    public final void cancel() {
        WeakReference parameterRef = this.onSubscribe.mParameter;
        if (parameterRef != null) {
            // get() returns null once the subject has been garbage-collected, so the listener is
            // removed only while the subject still exists.
            BRTMKVOSubject subject = (BRTMKVOSubject) parameterRef.get();
            if (subject != null) {
                subject.unregisterParameterChangedListener(this.listener);
            }
        }
    }
}
