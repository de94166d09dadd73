/*
 * Handles a tap on the arrow of the main resolution setting row by opening the resolution dialog
 * that the settings activity owns. The activity must have created resolutionDialog before the
 * first tap, because the dialog is read straight from it.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class MainResolutionArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public MainResolutionArrowListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onArrowClick() {
        // Repeated taps do not re-show resolutionDialog while it is already open.
        if(!activity.resolutionDialog.isShowing()){
            activity.resolutionDialog.show();
        }
    }
}
