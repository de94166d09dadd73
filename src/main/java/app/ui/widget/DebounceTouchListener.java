/*
 * Swallows a press that comes within 500 ms of the one before it.
 */
package app.ui.widget;

import android.view.MotionEvent;
import android.view.View;

public final class DebounceTouchListener implements View.OnTouchListener {
    public final CaptchaInputLayout layout;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long time = System.currentTimeMillis();
            // lastClickTime is updated on every press, so presses at 0, 300 and 900 ms pass, are
            // swallowed, then pass. Returning true keeps the edit text from handling that press;
            // other actions always return false.
            if (time - layout.lastClickTime < 500L) {
                layout.lastClickTime = time;
                result = true;
            } else {
                layout.lastClickTime = time;
            }
        }
        return result;
    }

    public DebounceTouchListener(CaptchaInputLayout layout) {
        this.layout = layout;
    }
}
