/*
 * Applies a pick in the mirror mode dialog: the mode's label becomes the item text, and the index
 * is saved as "local_mirror_type".
 */
package app.ui.listener;

import android.content.DialogInterface;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

import org.jaltavia.brtc_android_demo.activity.SettingActivity;

public final class MirrorTypeClickListener implements DialogInterface.OnClickListener {
    public final SettingItemModel item;
    public final SettingActivity activity;

    public MirrorTypeClickListener(SettingActivity activity,SettingItemModel item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        item.operateText = activity.mirrorModes[which];
        activity.adapter.setModels(activity.items);
        // The position, not the label, is stored, so reordering mirrorModes changes what saved
        // values mean.
        activity.preferencesEditor.putInt("local_mirror_type", which);
        activity.preferencesEditor.apply();
    }
}
