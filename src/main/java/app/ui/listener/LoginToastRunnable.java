/*
 * Shows a long toast on the login screen with the message's final character removed, the same trim
 * the login fail and error runnables apply; an empty message makes substring throw.
 */
package app.ui.listener;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class LoginToastRunnable implements Runnable {
    public final LoginActivity activity;
    public final String message;

    public LoginToastRunnable(LoginActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message.substring(0, message.length() - 1), Toast.LENGTH_LONG).show();
    }
}
