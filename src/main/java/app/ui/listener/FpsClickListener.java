/*
 * Handles a pick in a frame-rate list dialog. The chosen string becomes the item's label, the list
 * models are set again and the int is saved; the small flag chooses between the small and main key
 * and dialog.
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class FpsClickListener implements DialogInterface.OnClickListener {
    public final boolean small;
    public final String[] values;
    public final SettingItemModel item;
    public final SettingActivity activity;

    public FpsClickListener(SettingActivity activity,String[] values, SettingItemModel item, boolean small) {
        this.activity = activity;
        this.values = values;
        this.item = item;
        this.small = small;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes values, and each entry must be an int string; "015" would be saved as 15
        // and shown as "15".
        int value = Integer.parseInt(values[which]);
        item.operateText = String.valueOf(value);
        activity.adapter.setModels(activity.items);
        activity.preferencesEditor.putInt(small ? "small_fps" : "fps", value);
        // apply saves in the background, unlike the commit used by the bit rate listeners.
        activity.preferencesEditor.apply();
        (small ? activity.smallFrameRateDialog : activity.frameRateDialog).dismiss();
    }
}
