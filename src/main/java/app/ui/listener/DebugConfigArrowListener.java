/*
 * Opens the debug configuration screen when the arrow of a settings row is tapped.
 */
package app.ui.listener;

import android.content.Intent;

import com.baijiayun.brtcui.activity.SetDebugConfigActivity;
import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class DebugConfigArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public DebugConfigArrowListener(SettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onArrowClick() {
        // The intent is built from the application context but started from the activity, so no
        // new-task flag is needed.
        Intent intent = new Intent(activity.getApplicationContext(), SetDebugConfigActivity.class);
        activity.startActivity(intent);
    }
}
