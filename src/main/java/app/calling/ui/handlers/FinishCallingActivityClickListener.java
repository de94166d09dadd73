/*
 * Click listener that closes the calling activity given to its constructor; which view was clicked
 * is ignored, so any view it is attached to finishes that activity.
 */
package app.calling.ui.handlers;

import android.view.View;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class FinishCallingActivityClickListener implements View.OnClickListener {
    public final CallingNvMActivity activity;

    public FinishCallingActivityClickListener(CallingNvMActivity callingActivity) {
        this.activity = callingActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
