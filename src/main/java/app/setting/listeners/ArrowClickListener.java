/*
 * Click listener that forwards each click on a setting item's arrow to the item's event listener
 * through onArrowClick.
 */
package app.setting.listeners;

import android.view.View;

import com.baijiayun.brtcui.widget.setting.SettingItemModel;

public final class ArrowClickListener implements View.OnClickListener {
    public final SettingItemModel model;

    public ArrowClickListener(SettingItemModel model) {
        this.model = model;
    }

    @Override
    public final void onClick(View v) {
        model.eventListener.onArrowClick();
    }
}
