/*
 * Locks the login form while the captcha is shown: adds the captcha view to picLayout and stops
 * the phone, code, verification and login controls from taking input.
 */
package app.ui.listener;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

//锁定视图
public final class LoginViewLockRunnable implements Runnable {
    public final LoginActivity activity;

    @Override
    public final void run() {
        // addView throws if captchaView already has a parent, so this must run only while it is
        // detached.
        activity.picLayout.addView(activity.captchaView);
        activity.phoneEdit.setEnabled(false);
        activity.codeEdit.setEnabled(false);
        activity.verificationText.setClickable(false);
        activity.loginButton.setEnabled(false);
    }

    public LoginViewLockRunnable(LoginActivity activity) {
        this.activity = activity;
    }
}
