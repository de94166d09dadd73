/*
 * Closes the settings screen when the bound view is clicked.
 */
package app.ui.listener;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    @Override
    public final void onClick(View v) {
        // finish() removes this activity, so the screen beneath it comes back.
        activity.finish();
    }

    public FinishClickListener(SettingActivity activity) {
        this.activity = activity;
    }
}
