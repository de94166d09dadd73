/*
 * Handles a tap on the arrow of the main frame-rate setting row by opening the frame-rate dialog
 * that the settings activity owns. The activity must have created frameRateDialog before the first
 * tap, because the dialog is read straight from it.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class MainFpsArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public MainFpsArrowListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onArrowClick() {
        // Repeated taps do not re-show frameRateDialog while it is already open.
        if(!activity.frameRateDialog.isShowing()) {
            activity.frameRateDialog.show();
        }
    }
}
