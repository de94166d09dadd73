package app.calling.ui.handlers;

import com.baijiayun.brtcui.activity.CallingNvMActivity$1$2;

/**
 * Runnable that hands off to the back-press handling of the activity reached through
 * owner.this$1.this$0.
 */
public final class ActivityBackPressTask implements Runnable {
    public final CallingNvMActivity$1$2 owner;

    public ActivityBackPressTask(CallingNvMActivity$1$2 callback) {
        this.owner = callback;
    }

    @Override
    public final void run() {
        owner.this$1.this$0.onBackPressed();
    }
}
