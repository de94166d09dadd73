/*
 * Handles the login reply, which arrives as a string whose last character is a status flag. It
 * hands the reply to LoginToastRunnable or LoginSuccessRunnable, posted to the UI thread.
 */
package app.ui.listener;

import app.ui.widget.ResultCallback;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class LoginCodeCallback implements ResultCallback {
    public final LoginActivity activity;

    @Override
    public final void accept(Object result) {
        String response = (String) result;

        // A "0" flag passes the whole string on; any other flag is stripped first, so "abc1"
        // becomes "abc". The response must not be empty.
        String status = response.substring(response.length() - 1);
        if(status.equals("0"))
        {
            activity.runOnUiThread(new LoginToastRunnable(activity, response));
        }else{
            String sub = response.substring(0, response.length() - 1);
            activity.runOnUiThread(new LoginSuccessRunnable(activity, sub));
        }

    }

    public LoginCodeCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
