/*
 * Shows a long toast on the login screen saying the captcha check failed; callers post it with
 * runOnUiThread.
 */
package app.ui.listener;

import android.widget.Toast;

public final class CaptchaFailRunnable implements Runnable {
    public final LoginHelper helper;

    public CaptchaFailRunnable(LoginHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        Toast.makeText(helper.activity, "图形验证失败", Toast.LENGTH_LONG).show();
    }
}
