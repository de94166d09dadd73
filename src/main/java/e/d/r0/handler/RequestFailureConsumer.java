/*
 * Reports a stream error to the response callback as a failure with code -1, whose cause is the
 * received throwable.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMResponseCallback;

public final class RequestFailureConsumer implements io.reactivex.functions.Consumer {
    public final IBRTMResponseCallback callback;

    public RequestFailureConsumer(IBRTMResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        this.callback.onFailure(BRTMError.getNewError(-1, (Throwable) obj));
    }
}
