package app.ui.listener;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * A tap on the captcha image asks for a new one.
 */
public final class CaptchaRefreshClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public CaptchaRefreshClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestCaptcha();
    }
}
