/*
 * Converts a throwable from the stream into a failure with code -1 and passes it to the response
 * callback's onFailure, the same as ErrorForwardConsumer.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;

public final class FailureCallbackConsumer implements io.reactivex.functions.Consumer {
    public final IBRTMResponseCallback callback;

    public FailureCallbackConsumer(IBRTMResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        this.callback.onFailure(BRTMError.getNewError(-1, (Throwable) obj));
    }
}
