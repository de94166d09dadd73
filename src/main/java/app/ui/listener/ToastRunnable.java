/*
 * Shows a short toast on the enter screen with the message as given, without trimming a status
 * character; callers post it with runOnUiThread.
 */
package app.ui.listener;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;

public final class ToastRunnable implements Runnable {
    public final EnterInitActivity activity;
    public final String message;

    public ToastRunnable(EnterInitActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
