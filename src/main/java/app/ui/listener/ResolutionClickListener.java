/*
 * Handles a pick in a resolution dialog. The option, written as width*height, is split into two
 * ints, shown as the item label and saved under the main or small keys, and then the chosen dialog
 * closes.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class ResolutionClickListener implements DialogInterface.OnClickListener {
    public final boolean small;
    public final String options[];
    public final SettingItemModel item;
    public final SettingActivity activity;

    public ResolutionClickListener(SettingActivity activity,String options[], SettingItemModel item, boolean small) {
        this.activity = activity;
        this.options = options;
        this.item = item;
        this.small = small;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The "*" is escaped because split takes a regex. "1280*720" gives 1280 and 720, while an
        // option without "*" throws at index 1 before any state changes.
        int width = Integer.parseInt(options[which].split("\\*")[0]);
        int height = Integer.parseInt(options[which].split("\\*")[1]);
        item.operateText = options[which];
        activity.adapter.setModels(activity.items);
        activity.preferencesEditor.putInt(small ? "small_resolution_width" : "resolution_width", width);
        activity.preferencesEditor.putInt(small ? "small_resolution_height" : "resolution_height", height);
        activity.preferencesEditor.apply();
        (small ? activity.smallResolutionDialog : activity.resolutionDialog).dismiss();
    }
}
