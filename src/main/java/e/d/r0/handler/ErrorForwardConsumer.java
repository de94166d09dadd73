/*
 * Reports a stream error to the response callback as a failure, wrapping the throwable in an error
 * with code -1.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;

public final class ErrorForwardConsumer implements io.reactivex.functions.Consumer {
    public final IBRTMResponseCallback callback;

    public ErrorForwardConsumer(IBRTMResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        this.callback.onFailure(BRTMError.getNewError(-1, (Throwable) obj));
    }
}
