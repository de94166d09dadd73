/*
 * Drives the resend countdown on the login screen: each tick writes the remaining seconds into
 * countdownText, and finishing swaps the send-code text back in.
 */
package app.ui.listener;

import android.os.CountDownTimer;
import android.view.View;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public class CodeCountDownTimer extends CountDownTimer {
    public final LoginActivity activity;

    public CodeCountDownTimer(LoginActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;

    }

    @Override
    public void onFinish() {
        activity.verificationText.setVisibility(View.VISIBLE);
        activity.countdownText.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounds up by adding one second: 58990 ms left shows "59s", and 400 ms left shows "1s".
        activity.countdownText.setText((millisUntilFinished / 1000 + 1) + "s");
    }
}
