/*
 * Holds the login screen that the captcha callbacks and runnables reach through helper.activity to
 * show toasts and ask for captchas.
 */
package app.ui.listener;

import app.ui.widget.CaptchaInputLayout.InputCompleteListener;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public class LoginHelper implements InputCompleteListener {
    public final LoginActivity activity;

    public LoginHelper(LoginActivity activity) {
        this.activity = activity;
    }
}
