/*
 * Saves the small bit rate typed into its settings item as an int under "small_bit_rate".
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class SmallBitRateInputListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public SmallBitRateInputListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onSubmitInput(String value) {
        // Input that parseInt rejects throws before putInt and leaves the old value; commit writes
        // synchronously.
        try {
            activity.preferencesEditor.putInt("small_bit_rate", Integer.parseInt(value));
            activity.preferencesEditor.commit();
        } catch (Exception e) {
        }
    }
}
