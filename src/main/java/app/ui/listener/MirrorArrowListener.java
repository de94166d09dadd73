/*
 * Opens the mirror mode dialog from its settings arrow; the isShowing check keeps a second tap
 * from calling show on a dialog that is already up.
 */
package app.ui.listener;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class MirrorArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public MirrorArrowListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onArrowClick() {
        if (!activity.mirrorDialog.isShowing()) {
            activity.mirrorDialog.show();
        }
    }
}
