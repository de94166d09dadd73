/*
 * Runnable that only shows a long toast with a fixed message on the calling activity; unlike the
 * kicked and dissolved tasks it leaves the activity open.
 */
package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class RoomFullToastTask implements Runnable {
    public final CallingNvMActivity owner;

    public RoomFullToastTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u623f\u95f4\u4eba\u6570\u5df2\u8fbe\u4e0a\u9650", Toast.LENGTH_LONG).show();
    }
}
