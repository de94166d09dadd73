/*
 * Click listener that finishes the debug-config activity passed at construction, whichever view
 * was clicked, so it can be attached to any view that should close that screen.
 */
package app.calling.ui.handlers;

import android.view.View;

import com.baijiayun.brtcui.activity.SetDebugConfigActivity;

public final class FinishDebugConfigClickListener implements View.OnClickListener {
    public final SetDebugConfigActivity activity;

    public FinishDebugConfigClickListener(SetDebugConfigActivity setDebugConfigActivity) {
        this.activity = setDebugConfigActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
