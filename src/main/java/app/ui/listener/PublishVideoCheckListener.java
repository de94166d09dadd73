/*
 * Saves the video publish switch under "publish_video" each time the settings item is toggled;
 * apply writes in the background, so the toggle does not wait on disk.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class PublishVideoCheckListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public PublishVideoCheckListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        activity.preferencesEditor.putBoolean("publish_video", isChecked);
        activity.preferencesEditor.apply();
    }
}
