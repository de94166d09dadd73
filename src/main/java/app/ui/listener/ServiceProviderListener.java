/*
 * Sets the enter screen's isBrtcProvider flag whenever the provider radio group changes selection.
 */
package app.ui.listener;

import android.widget.RadioGroup;

import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;

/**
 * Maps the provider radio group onto isBrtcProvider.
 */
public final class ServiceProviderListener implements RadioGroup.OnCheckedChangeListener {
    public final EnterInitActivity activity;

    public ServiceProviderListener(EnterInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only this one id gives false; any other id, including -1 when the group's check is
        // cleared, gives true.
        if (checkedId == R.id.rb_tencent) {
            activity.isBrtcProvider = false;
        } else {
            activity.isBrtcProvider = true;
        }
    }
}
