package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

/**
 * Saves the bit rate typed into a settings item as an int under the "bit_rate" key of the
 * SettingActivity's preferences editor.
 */
public class BitRateInputListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public BitRateInputListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSubmitInput(String value) {
        // Input that is not a plain int, such as "" or "1.5", makes parseInt throw before putInt,
        // so nothing is stored and the old value stays.
        try {
            activity.preferencesEditor.putInt("bit_rate", Integer.parseInt(value));
            // commit writes synchronously on the calling thread.
            activity.preferencesEditor.commit();
        } catch (Exception e) {
        }
    }
}
