/*
 * After a code is sent, toasts success, hides the send-code text, shows the countdown text and
 * starts a 59 second countdown.
 */
package app.ui.listener;

import android.view.View;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class StartCountdownRunnable implements Runnable {
    public final LoginActivity activity;

    public StartCountdownRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The visibility check keeps an already running countdown from being started again, so
        // repeated sends do not stack timers.
        if (activity.verificationText.getVisibility() != View.GONE) {
            Toast.makeText(activity, "验证码发送成功", Toast.LENGTH_SHORT).show();
            activity.verificationText.setVisibility(View.GONE);
            activity.countdownText.setVisibility(View.VISIBLE);
            // start returns the timer itself, so countDownTimer holds the running instance that
            // LoginSuccessRunnable cancels.
            activity.countDownTimer = new CodeCountDownTimer(activity,59000, 1000).start();
        }
    }
}
