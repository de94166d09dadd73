/*
 * Finishes a login on the UI thread: it toasts success, saves the phone number and token, opens
 * the main screen, stops the resend countdown and closes the login screen.
 */
package app.ui.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;
import org.jaltavia.brtc_android_demo.activity.MainActivity;

public final class LoginSuccessRunnable implements Runnable {
    public final LoginActivity activity;
    public final String token;

    public LoginSuccessRunnable(LoginActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    public void run() {
        Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();

        // 存储登录号码和token
        SharedPreferences preferences = activity.getSharedPreferences("brtc_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Ulogin", activity.phoneNumber);
        editor.putString("Utoken", token);
        // apply returns at once and writes the "Ulogin" and "Utoken" entries of "brtc_config" in
        // the background.
        editor.apply();


        // 进入下一页面
        activity.startActivity(new Intent(activity, MainActivity.class));

        // The null check covers a login with no countdown, and cancel keeps onTick and onFinish
        // from running on the finished screen.
        if(activity.countDownTimer != null){
            activity.countDownTimer.cancel();
        }

        activity.finish();
    }
}
