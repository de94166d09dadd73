/*
 * Click listener that finishes the in-room settings activity given at construction; the clicked
 * view is ignored, so any view using it closes that screen.
 */
package app.calling.ui.handlers;

import android.view.View;

import com.baijiayun.brtcui.activity.SetInRoomActivity;

public final class FinishInRoomClickListener implements View.OnClickListener {
    public final SetInRoomActivity activity;

    public FinishInRoomClickListener(SetInRoomActivity setInRoomActivity) {
        this.activity = setInRoomActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
