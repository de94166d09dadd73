/*
 * Groups a one-method callback that receives a request's result once it completes.
 */
package app.jaltavia.core.adapter.callback;

public class Callbacks {
    public interface ResponseHandler<T> {
        void onRequestComplete(T result);
    }
}
