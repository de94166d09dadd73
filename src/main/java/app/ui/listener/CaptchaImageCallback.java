/*
 * Turns a captcha reply string into a Bitmap and posts it to the login screen on the UI thread. If
 * the reply ends in "0", it posts a failure runnable carrying the whole reply instead.
 */
package app.ui.listener;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import app.ui.widget.ResultCallback;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class CaptchaImageCallback implements ResultCallback {
    public final LoginActivity activity;

    public CaptchaImageCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Object result) {
        final String responseString = (String) result;
        // 解析图片内容
        final String responseSubString = responseString.substring(responseString.length() - 1);
        if (responseSubString.equals("0")) {    // 获取失败
            activity.runOnUiThread(new CaptchaImageFailRunnable(activity, responseString));
            return;
        }

        // Drops the first 22 characters and the trailing status character before Base64 decoding;
        // a reply shorter than 23 characters makes substring throw.
        String pureBase64Encoded = responseString.substring(22, responseString.length() - 1);
        byte[] array = Base64.decode(pureBase64Encoded, Base64.DEFAULT);
        // decodeByteArray returns null for bytes it cannot read as an image, and that null is
        // passed on to CaptchaImageRunnable.
        Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

        // 显示图片
        activity.runOnUiThread(new CaptchaImageRunnable(activity, bitmap));
    }
}
