package e.d.r0.handler;

import e.c.a.b.b_2;
import e.c.a.b.i_2;
import e.c.a.b.m;

public final class ErrorWrapConsumer implements io.reactivex.functions.Consumer {
    public final i_2 callback;

    public ErrorWrapConsumer(i_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object obj) {
        b_2 failureCallback = this.callback;
        // Only the Throwable's message is kept, with code -1; that message can be null.
        failureCallback.onFailure(new m(-1, ((Throwable) obj).getMessage()));
    }
}
