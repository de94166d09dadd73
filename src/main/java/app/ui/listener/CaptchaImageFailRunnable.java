/*
 * Runnable that shows a long toast on the login activity with the last character of its text cut
 * off.
 */
package app.ui.listener;

import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class CaptchaImageFailRunnable implements Runnable {
    public final LoginActivity activity;
    public final String text;

    @Override
    public final void run() {
        // text must not be empty, or substring gets an end index of -1 and throws; "abc1" shows as
        // "abc".
        Toast.makeText(activity, text.substring(0, text.length() - 1), Toast.LENGTH_LONG).show();
    }

    public CaptchaImageFailRunnable(LoginActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }
}
