/*
 * Opens the app version screen when the arrow of its settings item is tapped, using the
 * SettingActivity given at construction to launch it.
 */
package app.ui.listener;

import android.content.Intent;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.AppVersionActivity;
import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public class AppVersionArrowListener extends SettingItemModel.SettingItemSimpleEventListener {
    public final SettingActivity activity;

    public AppVersionArrowListener(SettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onArrowClick() {
        // The Intent is built from the application context, but startActivity runs on the
        // activity, so the new screen joins that activity's task.
        activity.startActivity(new Intent(activity.getApplicationContext(), AppVersionActivity.class));
    }
}
