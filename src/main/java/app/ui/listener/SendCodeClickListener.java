package app.ui.listener;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * Send-code button; calls resetLoginForm(false), unlike ShowCaptchaRunnable.
 */
public final class SendCodeClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public SendCodeClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetLoginForm(false);
    }
}
