package app.ui.listener;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * The login button first requests a captcha rather than logging in directly.
 */
public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCaptcha();
    }
}
