/*
 * Turns a stream error into an HttpException with code -1 and the throwable's message, then passes
 * it to the progress callback's onFailure.
 */
package e.d.r0.handler;

import e.c.a.b.ProgressCallback;
import e.c.a.b.HttpException;

public final class ErrorWrapConsumer implements io.reactivex.functions.Consumer {
    public final ProgressCallback callback;

    public ErrorWrapConsumer(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        this.callback.onFailure(new HttpException(-1, ((Throwable) obj).getMessage()));
    }
}
