/*
 * Saves the receive_dual_stream switch as a boolean preference; unlike the publish switch, it
 * changes no other settings rows.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class ReceiveDualStreamListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public ReceiveDualStreamListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        activity.preferencesEditor.putBoolean("receive_dual_stream", isChecked);
        // apply() keeps the disk write off the calling thread.
        activity.preferencesEditor.apply();

    }
}
