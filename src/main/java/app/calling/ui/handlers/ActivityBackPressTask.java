package app.calling.ui.handlers;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

/**
 * Runnable that hands off to the back-press handling of the activity.
 */
public final class ActivityBackPressTask implements Runnable {
    public final CallingNvMActivity owner;

    public ActivityBackPressTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.onBackPressed();
    }
}
