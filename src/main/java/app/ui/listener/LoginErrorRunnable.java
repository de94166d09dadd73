/*
 * Shows a long toast of the message minus its last character, which CaptchaCheckCallback uses as a
 * status code; an empty message makes substring throw.
 */
package app.ui.listener;

import android.widget.Toast;

public final class LoginErrorRunnable implements Runnable {
    public final LoginHelper helper;
    public final String message;

    public LoginErrorRunnable(LoginHelper helper, String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(helper.activity, message.substring(0, message.length() - 1), Toast.LENGTH_LONG).show();
    }
}
