/*
 * Saves the publish_dual_stream switch and sets the settings rows at positions 10 to 12 valid or
 * not to match it.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class PublishDualStreamListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public PublishDualStreamListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        activity.preferencesEditor.putBoolean("publish_dual_stream", isChecked);
        activity.preferencesEditor.apply();

        // These fixed indices depend on the order of items in SettingActivity; reordering that
        // list means changing them.
        activity.items.get(10).setValid(isChecked);
        activity.items.get(11).setValid(isChecked);
        activity.items.get(12).setValid(isChecked);
        activity.adapter.setModels(activity.items);
    }
}
