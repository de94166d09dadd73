/*
 * Sets the enter screen's smoothMode flag from the quality radio group; EnterCallCallback turns
 * true into qosPreference 0 and false into 1.
 */
package app.ui.listener;

import android.widget.RadioGroup;

import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;

/**
 * Maps the quality radio group onto smoothMode.
 */
public final class SmoothModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final EnterInitActivity activity;

    public SmoothModeCheckListener(EnterInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rb_smooth, including -1 from a cleared group, sets false.
        if (checkedId == R.id.rb_smooth) {
            activity.smoothMode = true;
        } else {
            activity.smoothMode = false;
        }
    }
}
