/*
 * Callback that receives one result of type T.
 */
package app.ui.widget;

public interface ResultCallback<T> {
        /**
         * 回调结果
         */
        void accept(T result);

}
