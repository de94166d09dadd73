/*
 * Runnable that reports a switch's new checked state to the setting item's listener, if one is
 * set, and then stores that state on the model.
 */
package app.setting.listeners;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

public final class SwitchCheckedRunnable implements Runnable {
    public final SettingItemModel model;
    public final boolean checked;

    public SwitchCheckedRunnable(SettingItemModel model, boolean checked) {
        this.model = model;
        this.checked = checked;
    }

    @Override
    public final void run() {
        if (model.eventListener != null) {
            model.eventListener.onCheckedChange(checked);
        }
        // This runs after the callback, so during onCheckedChange switchChecked still holds the
        // old value; it is stored even with no listener.
        model.switchChecked = checked;
    }
}
