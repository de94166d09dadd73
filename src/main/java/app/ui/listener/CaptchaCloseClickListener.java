/*
 * Click handler that holds only the login screen; every tap resets that screen's login form, and
 * the tapped view is not looked at.
 */
package app.ui.listener;

import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

/**
 * The captcha panel's close control; calls resetLoginForm(false), unlike CaptchaPassedRunnable.
 */
public final class CaptchaCloseClickListener implements View.OnClickListener {
    public final LoginActivity activity;

    public CaptchaCloseClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.resetLoginForm(false);
    }
}
