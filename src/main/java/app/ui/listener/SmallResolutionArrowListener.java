/*
 * Opens the small resolution dialog from its settings arrow, calling show only when it is not
 * already on screen; the small branch of ResolutionClickListener dismisses it.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class SmallResolutionArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public SmallResolutionArrowListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onArrowClick() {
        if (!activity.smallResolutionDialog.isShowing()) {
            activity.smallResolutionDialog.show();
        }
    }
}
