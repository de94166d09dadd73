/*
 * Handles the reply to an SMS code request, a string ending in a status flag. A "0" flag reports
 * failure. Otherwise the rest is read as a code: 200 starts the countdown, 2002 locks the form and
 * asks for a captcha, and any other code changes no view.
 */
package app.ui.listener;

import app.ui.widget.ResultCallback;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class SmsCodeCallback implements ResultCallback {
    public final LoginActivity activity;

    @Override
    public final void accept(Object result) {
        String response = (String) result;

        String status = response.substring(response.length() - 1);
        if(status.equals("0"))
        {
            activity.runOnUiThread(new LoginFailRunnable(activity, response));
        }else{
            // Example: "20021" gives code 2002, while "2000" ends in 0 and takes the failure
            // branch.
            String code = response.substring(0, response.length() - 1);
            if (code.equals("200"))
            {
                activity.runOnUiThread(new StartCountdownRunnable(activity));
            }else if(code.equals("2002"))
            {
                activity.runOnUiThread(new LoginViewLockRunnable(activity));
                activity.requestCaptcha();
            }
        }
        // Reset on every path, unknown codes included.
        activity.isSending = false;
    }

    public SmsCodeCallback(LoginActivity activity) {
        this.activity = activity;
    }
}
