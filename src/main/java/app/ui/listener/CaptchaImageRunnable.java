/*
 * Shows a new captcha image and readies its input: focus moves to the captcha field, old text is
 * cleared, then the bitmap goes into the picture view. Because it touches views, it is posted with
 * runOnUiThread.
 */
package app.ui.listener;

import android.graphics.Bitmap;

import org.jaltavia.brtc_android_demo.activity.LoginActivity;

public final class CaptchaImageRunnable implements Runnable {
    public final LoginActivity activity;
    public final Bitmap bitmap;

    public CaptchaImageRunnable(LoginActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        activity.captchaView.getEditText().requestFocus();
        activity.captchaView.getEditText().setText("");
        activity.captchaView.getPicView().setImageBitmap(bitmap);
    }
}
