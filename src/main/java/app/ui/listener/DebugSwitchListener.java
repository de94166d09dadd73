/*
 * Saves the state of a settings switch as the boolean preference is_debug.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class DebugSwitchListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public DebugSwitchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        activity.preferencesEditor.putBoolean("is_debug", isChecked);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the calling thread is not blocked.
        activity.preferencesEditor.apply();
    }
}
