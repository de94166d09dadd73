/*
 * Saves the audio publish switch under "publish_audio" each time the settings item is toggled;
 * apply writes in the background, so the toggle does not wait on disk.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class PublishAudioCheckListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public PublishAudioCheckListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {
        activity.preferencesEditor.putBoolean("publish_audio", isChecked);
        activity.preferencesEditor.apply();
    }
}
