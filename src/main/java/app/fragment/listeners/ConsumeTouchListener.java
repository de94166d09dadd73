/*
 * Shared touch listener that consumes every touch, so views beneath never receive it.
 */
package app.fragment.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    /**
     * One instance is enough because the listener holds no state.
     */
    public static final ConsumeTouchListener instance = new ConsumeTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // 拦截对下层 view 的 touch 事件
        return true;
    }
}
